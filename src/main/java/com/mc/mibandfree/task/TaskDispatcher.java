package com.mc.mibandfree.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.mc.mibandfree.BleCommunicationManager;
import com.mc.mibandfree.BleUtils;
import com.mc.mibandfree.BleUuids;
import com.mc.mibandfree.model.Application;
import com.mc.mibandfree.model.ApplicationCallIncoming;
import com.mc.mibandfree.model.ApplicationCallMissed;
import com.mc.mibandfree.model.UserPreferences;
import com.mc.mibandfree.receiver.RemindReceiver;

import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs queued notification tasks one at a time on its own thread and writes their payloads to the
 * band's control point.
 */
public class TaskDispatcher implements Runnable {
	private final LinkedBlockingQueue<NotificationTask> queue;
	private String TAG = getClass().getSimpleName();
    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;
    private BleCommunicationManager bandManager;
	private volatile boolean interrupted;
	private NotificationTask currentTask = null;
	private NotificationTask runningTask = null;

	
	public TaskDispatcher(BleCommunicationManager bandManager) {
		this.bandManager = bandManager;
		this.queue = new LinkedBlockingQueue<NotificationTask>();
		this.interrupted = false;
	}
	
	/**
	 * Returns the last processed task or null if there isn't one.
	 */
	public NotificationTask getCurrentTask() {
		return this.currentTask;
	}
	
	/**
	 * Adding an incomplete task cancels any pending reminder alarm and drops completed tasks still
	 * waiting, so they are not replayed.
	 */
	public void enqueue(NotificationTask newTask) {
		if (!newTask.isCompleted()) {
			cancelAlarm();

			for (NotificationTask oldTask : queue) {
				// If there are any completed tasks still in the queue, remove them
				if (oldTask.isCompleted()) {
					// LinkedBlockingQueue iterators are weakly consistent, so removing during this
					// loop does not throw.
					queue.remove(oldTask);
				}
			}
		}
		
		queue.add(newTask);
	}
	
	/**
	 * Resets the current task when the application is null, there is
	 * no current task, or the application's package matches that of
	 * the current task.
	 * @param application
	 */
	public void resetForApplication(Application application) {
		// A null application or no current task counts as a match, so the reset is unconditional
		// in those cases.
		boolean hasMatch = (application == null || this.currentTask == null || this.currentTask.getPackageName().equals(application.getmPackageName()));
				
		if (hasMatch) {
			// The run loop checks this flag after each action and stops the task partway through.
			this.interrupted = true;
			cancelAlarm();
			this.currentTask = null;
			this.runningTask = null;
		}
	}
	
	public void clearQueue() {
		this.queue.clear();
	}
	
	public void resendLastTask() {
		if (currentTask != null) {
			// Remove any actions that aren't necessary
			if (!currentTask.isCompleted()) {
				// This may consume a repeat and trim actions, so every call changes the task.
				this.currentTask.prepareActions();
				
				// Don't try to send an empty set of actions; nothing to do.
				if (this.currentTask.isEmpty()) {
					return;
				}
			}
			
			Log.d(TAG, "resendLastTask");

			// The task is only enqueued when the queue is empty, so resends never pile up behind
			// other work.
			if (this.queue.isEmpty()) {
				this.enqueue(this.currentTask);
			}
		}
	}

	public void cancelAlarm() {
		if (alarmManager != null && alarmIntent != null) {
			alarmManager.cancel(alarmIntent);
		}
	}
	
	/**
	 * Set the last task run time as far in the past as possible.
	 * This will allow the next task notification to run immediately.
	 */
	public void expireLastTask() {
		if (currentTask != null) {
			// Epoch time makes the two-second duplicate check in run always pass.
			currentTask.setLastRunAt(new Date(0));
		}
	}

	/**
	 * Broadcasts to RemindReceiver every interval seconds until cancelAlarm; an interval of 0 or
	 * less sets no alarm.
	 */
	private void setRecurringAlarm(Context context, int interval) {
		if (interval <= 0) {
			return;
		}
		long intervalMillis = interval * 1000L;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, RemindReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, intervalMillis, alarmIntent);
	}
	
	/**
	 * Get the task that is currently being prepared to run.
	 * It may not be currently writing to a characteristic
	 * but it has been assigned before the start of tasks.
	 */
	public NotificationTask getRunningTask() {
		return this.runningTask;
	}
	
	@Override
	public void run() {
		while (true) {
			PowerManager.WakeLock wakeLock = null;

			try {
				// Blocks until a task arrives; the loop never exits.
				NotificationTask task = this.queue.take();
				this.runningTask = task;
				
				// In mode 3 the task is taken from the queue and dropped.
				if (UserPreferences.getInstance().getMode() == 3) {
					Log.d(TAG, "silent mode");
					continue;
				}
				
				// Skip processing this task if it is the same
				// as the last send and was sent within the last
				// two seconds.
				if (this.currentTask != null && this.currentTask != task
						&& !task.getPackageName().equals(ApplicationCallIncoming.PACKAGE_NAME)
						&& !task.getPackageName().equals(ApplicationCallMissed.PACKAGE_NAME)
						&& this.currentTask.getPackageName().equals(task.getPackageName())
						&& (BleUtils.elapsedTime(this.currentTask.getLastRunAt(), new Date(), TimeUnit.SECONDS) < 2)
						&& !this.currentTask.isCompleted()
				) {
					Log.d(TAG, "break - same task");
					
					continue;
				}
				
				// Keep the CPU awake while the actions are sent
				PowerManager pm = (PowerManager)this.bandManager.getContext().getApplicationContext().getSystemService(Context.POWER_SERVICE);
			    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "QueueConsumer");
			    // The 60 second timeout frees the lock even if release below is never reached.
			    wakeLock.acquire(60 * 1000);

			    // Is the device actively being used before the initial connection?
			    boolean deviceUnlocked = BleUtils.isDeviceUnlocked(this.bandManager.getContext());
			    // Cleared here so an interrupt aimed at an earlier task does not stop this one.
			    this.interrupted = false;

			    List<BandAction> actions = task.getActions();
			    
				// Only initialize the device for a task that hasn't completed yet
				 if (!task.isCompleted()) {
					 this.bandManager.initDevice();
				 }
				 
				 
				 BluetoothGattCharacteristic char_control_point = this.bandManager.findCharacteristic(BleUuids.controlUuid);
				 
				 // Without the characteristic nothing can be written, so the task is dropped
				 // without being remembered as sent.
				 if (char_control_point == null) {
					 Log.d(TAG, "char_control_point NULL");
					 this.runningTask = null;
					 continue;
				 }
				 
				 boolean hasSleepAction = false;
				 
				 for(BandAction action : actions) {
				 	// Consecutive sleeps collapse into one, so only the first sleep after a write
				 	// actually waits.
				 	if (action instanceof SleepAction) {
				 		// Only sleep once between two writes
				 		if (!hasSleepAction) {
				 			action.execute();
				 		}
				 		
				 		hasSleepAction = true;
				 	} else if (action instanceof CharacteristicWriteAction
				 			// Mode 1 skips vibrations, mode 2 skips flashes
				 			&& (UserPreferences.getInstance().getMode() != 1 || !(action instanceof VibrateAction))
				 			&& (UserPreferences.getInstance().getMode() != 2 || !(action instanceof FlashColorAction))) {
				 		CharacteristicWriteAction writeAction = (CharacteristicWriteAction)action;
				 		
			 	    	try {
			 	    		char_control_point.setValue(writeAction.getPayload());

				 			this.bandManager.writeCharacteristic(char_control_point);
				 			
			 	    	} catch(Exception e) {
			 	    		Log.i(TAG, "Write failed");
			 	    	}
			 	    	
			 	    	hasSleepAction = false;
				 	}
				 	
					// Check if the task has been interrupted
					if (this.interrupted) {
						break;
					}
				 }

				 boolean writeDefaultValue = true;
				 
				 // An interrupted task is not remembered, so it cannot be resent.
				 if (!this.interrupted) {
					 // Remember the task and when it last ran
					 this.currentTask = task;
					 
					 this.currentTask.setLastRunAt(new Date());
					 
					// Only turn on the repeating alarm if the settings to not remind on screen on is disabled
					// or the device wasn't unlocked when attempting to notify.
					if (UserPreferences.getInstance().isRemindScreenOn() || !deviceUnlocked) {
						setRecurringAlarm(this.bandManager.getContext(), task.getRemindInterval());
						writeDefaultValue = false;
					} else {
						Log.d(TAG, "setRecurringAlarm skipped");
					}
				 }
			 	
				 if (writeDefaultValue) {
				 	int defaultColor = UserPreferences.getInstance().getmBandColourDefault();
				 	byte[] colorBytes = BleUtils.colorToBytes(defaultColor);
				 	// Byte 14 and a trailing 0 wrap the three colour bytes from the default band
				 	// colour.
				 	byte[] flashDisabled = new byte[]{14, colorBytes[0], colorBytes[1], colorBytes[2], 0};
					new SleepAction(UserPreferences.getInstance().getNormalDelay()).execute();
					
					try {
			 			char_control_point.setValue(new FlashColorAction(BleUuids.controlUuid, flashDisabled).getPayload());
			 			this.bandManager.writeCharacteristic(char_control_point);
			 	    } catch(Exception e) {
			 	    	Log.i(TAG, "Write failed");
			 	    }
				 }

				 this.runningTask = null;
			} catch (Exception e) {
				Log.w(TAG, e.toString());
			} finally {
				// Release the wake lock on every path, including the skip paths taken through
				// continue.
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
				
				// regardless of the result, clear the interrupted flag
				this.interrupted = false;
			}
		}
	}
}
