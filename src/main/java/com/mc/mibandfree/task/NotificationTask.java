package com.mc.mibandfree.task;

import com.mc.mibandfree.model.Application;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds one notification's action list and the repeat counters that decide when it stops. The
 * action list is edited in place, so the caller's list changes too.
 */
public class NotificationTask {
	private Application application;
	private Date createdAt;
	private Date lastRunAt;
	private int vibrateRemaining;
	private int flashRemaining;
	private boolean completed;
	private Boolean ended;
	private List<BandAction> actions;

	public NotificationTask(Application application, List<BandAction> actions) {
		this.vibrateRemaining = 0;
		this.flashRemaining = 0;
		this.completed = false;
		this.ended = null;
		this.application = application;
		this.actions = actions;
		this.createdAt = new Date();
	}

	
	/**
	 * Removes all flash actions and the sleeps directly after the first vibration.
	 */
	private void removeFlashActions() {
		// Matches are collected first because removing while iterating would throw
		// ConcurrentModificationException.
		ArrayList<BandAction> temporaryActions = new ArrayList<BandAction>();
		
		for(BandAction action : this.actions) {
			if (action instanceof FlashColorAction) {
				temporaryActions.add(action);
			}
		}
		
		// Remove all flash actions
		this.actions.removeAll(temporaryActions);
		
		temporaryActions = new ArrayList<BandAction>();
		boolean foundVibrate = false;
		
		// Only the sleeps right after the first vibration are collected; the first non-sleep after
		// it ends the scan.
		for(BandAction action : this.actions) {
			if (foundVibrate) {
				if (action instanceof SleepAction) {
					temporaryActions.add(action);
				} else {
					break;
				}
			} 

			if (action instanceof VibrateAction) {
				foundVibrate = true;
			}
		}
		
		// Remove the sleeps directly after the first vibration
		this.actions.removeAll(temporaryActions);
	}
	
	public List<BandAction> getActions() { return actions; }
	
	public void setVibrateRemaining(int vibrateRemaining) { this.vibrateRemaining = vibrateRemaining; }
	public void setLastRunAt(Date lastRunAt) { this.lastRunAt = lastRunAt; }
	public void setCompleted(boolean completed) { this.completed = completed; }
	public String getPackageName() { return this.application.getmPackageName(); }

	public void setFlashRemaining(int flashRemaining) { this.flashRemaining = flashRemaining; }
	
	public Date getCreatedAt() { return this.createdAt; }
	public Date getLastRunAt() { return this.lastRunAt; }
	
	public int getVibrateRemaining() { return this.vibrateRemaining; }
	public int getFlashRemaining() { return this.flashRemaining; }
	
	/**
	 * Decrements the number of vibrations remaining and returns the new value
	 * @return The number of remaining vibrations.
	 */
	public int consumeVibrateRepeat() {
		// Never goes below zero, so calling it again at zero still returns 0.
		this.vibrateRemaining--;

		if (this.vibrateRemaining < 0) {
			this.vibrateRemaining = 0;
		}
		
		return this.vibrateRemaining;
	}
	
	public int consumeFlashRepeat() {
		this.flashRemaining--;

		if (this.flashRemaining < 0) {
			this.flashRemaining = 0;
		}
		
		return this.flashRemaining;
	}
	
	public Application getApplication() { return this.application; }
	public boolean isCompleted() { return this.completed; }
	
	public int getRemindInterval() {
		return this.application.getmRemindInterval();
	}
	
	/**
	 * Removes all vibrations and then the sleeps at the start
	 * of the remaining actions.
	 */
	public void removeVibrateActions() {
		// Phase One: remove vibrations
		ArrayList<BandAction> temporaryActions = new ArrayList<BandAction>();
		
		// Matches are collected first so the list is not changed while iterating it.
		for(BandAction action : this.actions) {
			if (action instanceof VibrateAction) {
				temporaryActions.add(action);
			}
		}
		
		// Remove all vibrations
		this.actions.removeAll(temporaryActions);
		
		
		// Phase Two: remove sleeps
		temporaryActions = new ArrayList<BandAction>();
		
		// Only the sleeps at the very start are removed, so the list does not begin with a wait.
		for(BandAction action : this.actions) {
			if (action instanceof SleepAction) {
				temporaryActions.add(action);
			} else {
				break;
			}
		}
		
		// Remove the leading sleeps
		this.actions.removeAll(temporaryActions);
		
		this.ended = false;
	}
	
	/**
	 * Verifies applications mode to remove any unneeded actions.
	 * Determines vibrations remaining and flash remaining to decide
	 * when to mark the task as completed.
	 */
	public void prepareActions() {

		// Remove first sleep if it's still there
		if (this.actions.get(0) instanceof NormalDelayAction) {
			// Throws on an empty list because get(0) has no guard.
			this.actions.remove(0);
		}
		
		// consumeVibrateRepeat only runs in MODE_FIXED because || and && short-circuit. Each call
		// uses up one repeat, e.g. 3 remaining gives 2, 1, then 0, and removal happens on the
		// third call.
		boolean cancelVibrations = (this.application.getVibrateMode() == Application.MODE_FIXED && consumeVibrateRepeat() == 0) ||
				this.application.getVibrateMode() == Application.MODE_NEVER ||
				this.application.getVibrateMode() == Application.MODE_FIRST_ONLY;
		
		if (cancelVibrations) {
			removeVibrateActions();
		}
		
		// Flash repeats are used up the same way, only in MODE_FIXED.
		boolean cancelFlashColor = (this.application.getFlashMode() == Application.MODE_FIXED && consumeFlashRepeat() == 0) ||
				this.application.getFlashMode() == Application.MODE_NEVER ||
				this.application.getFlashMode() == Application.MODE_FIRST_ONLY;
		
		if (cancelFlashColor) {
			removeFlashActions();
		}
		
		// Mark as completed
		if ((this.application.getVibrateMode() != Application.MODE_FIXED) &&
		    (this.application.getFlashMode() != Application.MODE_FIXED)) {
			setCompleted(true);
		}
	}
	
	public boolean isEmpty() {
		return this.actions.size() == 0;
	}

	/**
	 * True if no action will attempt to write to a characteristic.
	 */
	public boolean hasNoWriteActions() {
		for(BandAction action : this.actions) {
			if (action instanceof CharacteristicWriteAction) {
				return false;
			}
		}
		
		return true;
	}
}
