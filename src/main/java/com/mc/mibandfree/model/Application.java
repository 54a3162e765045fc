/*
 * Per-app notification settings: how the band vibrates and flashes, how often reminders repeat,
 * and the daily window in which reminders are allowed. isAllowedNow combines the always-remind
 * flag with isInPeriod, which compares only the hour and minute of the start, end and current
 * time. Counts written through setRepeat, setVibrateNumber, setVibrateRepeat and setFlashNumber
 * are clamped to at least 1.
 */
package com.mc.mibandfree.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Application implements Serializable {
	
	/**
	 * Mode values shared by vibrateMode and flashMode; MODE_UNDEFINED is the starting flash mode.
	 */
	public static final int MODE_UNDEFINED = -1;
	public static final int MODE_NEVER = 0;
	public static final int MODE_FIRST_ONLY = 1;
	public static final int MODE_FIXED = 2;
	public static final int MODE_ALWAYS = 3;

	/**
	 * Reminder interval set by the package-name constructors; the no-argument constructor leaves
	 * it at 0.
	 */
	public static final int DEFAULT_REMIND = 10;

	private String mPackageName;					//Example: "com.google.android.email"
	private String mAppName;
	
	private boolean mRemindAlways = true;
	private Calendar mStartPeriod;
	private Calendar mEndPeriod;

	private int mRemindInterval;
	private int vibrateMode = 1;
	private int vibrateRepeat;
	private int vibrateNumber = 1;
	private int flashNumber = 1;
	private int flashMode = MODE_UNDEFINED;
	private boolean repeatUntilRead = true;
	private int repeat = 10;
	private boolean disabled = false;
	private boolean ignoreRepeatedNotification;
	private int ignoreRepeatedNotificationTime;
	private int flashOFFDelay = 2000;
	private int initialDelay;
	
	private int mBandColour;

	/**
	 * Both calendars start from the current date and time, then get a default window of 08:00 to
	 * 23:00; leftover seconds do not matter because isInPeriod compares only hours and minutes.
	 */
	public Application(String packageName) {
		this.mPackageName = packageName;
		this.vibrateMode = 1;
		this.mRemindAlways = true;
		this.mRemindInterval = DEFAULT_REMIND;
		this.vibrateNumber = 1;
		this.flashNumber = 1;
		this.repeatUntilRead = true;
		this.repeat = 10;
		this.disabled = false;
		this.flashOFFDelay = 2000;
	    this.mStartPeriod = new GregorianCalendar();
	    this.mEndPeriod = new GregorianCalendar();
	    
	    this.mStartPeriod.set(Calendar.HOUR_OF_DAY, 8);
	    this.mStartPeriod.set(Calendar.MINUTE, 0);
	    this.mEndPeriod.set(Calendar.HOUR_OF_DAY, 23);
	    this.mEndPeriod.set(Calendar.MINUTE, 0);
	}
	
	public Application(String packageName, String appName) {
		this(packageName);
		this.mAppName = appName;
	}

	/**
	 * Leaves both period calendars null and the interval at 0, so isAllowedNow works here only
	 * while mRemindAlways stays true or after both periods are set.
	 */
	public Application() {
		this.mRemindAlways = true;
		this.vibrateMode = 1;
		this.vibrateNumber = 1;
		this.flashNumber = 1;
		this.repeatUntilRead = true;
		this.repeat = 10;
		this.disabled = false;
		this.flashOFFDelay = 2000;
	}
	
	/**
	 * Each time is formatted to HH:mm and parsed back, which drops the date so all three land on
	 * the same day. Both endpoints count as inside. A parse failure is printed and yields false.
	 */
	private static boolean isInPeriod(Date start, Date end) {
        boolean isInPeriod = false;
        try {
            DateFormat time = new SimpleDateFormat("HH:mm");
            final Date currentTime = time.parse(time.format(new Date()));
            final Date startTime = time.parse(time.format(start));
            final Date endTime = time.parse(time.format(end));
            
            // For a window past midnight, such as 22:00 to 06:00, end moves to 30:00 by adding
            // 86,400,000 ms. The times 03:00 and 12:00 are both before start, so they also move a
            // day ahead: 27:00 falls inside and 36:00 falls outside.
            if (endTime.before(startTime)) {
            	endTime.setTime(endTime.getTime() + (1000 * 60 * 60 * 24));
            	// A period past midnight also covers the early hours of the next day
            	if (currentTime.before(startTime)) {
            		currentTime.setTime(currentTime.getTime() + (1000 * 60 * 60 * 24));
            	}
            }
            
            isInPeriod = (currentTime.after(startTime) && currentTime.before(endTime)) || currentTime.equals(startTime) || currentTime.equals(endTime);

	} catch (ParseException e) {
            e.printStackTrace();
	}
        return isInPeriod;
    }
	
	public int getFlashMode() {
		return flashMode;
	}
	
	/**
	 * Repairs a stored value of zero or less to 1 and keeps the correction, so this getter can
	 * change state; getVibrateNumber does the same.
	 */
	public int getFlashNumber() {
		if (flashNumber <= 0) {
			flashNumber = 1;
		}
		return flashNumber;
	}
	
	public int getFlashOFFDelay() {
		return flashOFFDelay;
	}
	
	public int getIgnoreRepeatedNotificationTime() {
		return ignoreRepeatedNotificationTime;
	}

	public int getInitialDelay() { return this.initialDelay; }
	
	public int getRepeat() {
		return repeat;
	}

	public int getVibrateMode() {		
		return vibrateMode;
	}
	
	public int getVibrateNumber() {
		if (vibrateNumber < 1) {
			vibrateNumber = 1;
		}
		return vibrateNumber;
	}
	
	public int getVibrateRepeat() {
		return vibrateRepeat;
	}

	public String getmAppName() {
		return mAppName;
	}
	
	public int getmBandColour() {
		return mBandColour;
	}
	
	/**
	 * Returns a Date snapshot, whereas getmEndPeriodCalendar hands out the stored Calendar itself,
	 * so changes to that Calendar alter this window.
	 */
	public Date getmEndPeriod() {
		return mEndPeriod.getTime();
	}
	
	public Calendar getmEndPeriodCalendar() {
		return mEndPeriod;
	}
	
	public String getmPackageName() {
		return mPackageName;
	}
	
	public int getmRemindInterval() {
		return mRemindInterval;
	}
	
	public Date getmStartPeriod() {
		return mStartPeriod.getTime();
	}
	
	public Calendar getmStartPeriodCalendar() {
		return mStartPeriod;
	}
	
	
	/**
	 * The period check runs only when mRemindAlways is false, so null calendars are never read
	 * while reminders are always on.
	 */
	public boolean isAllowedNow() {
		return (mRemindAlways || isInPeriod(getmStartPeriod(), getmEndPeriod()));
	}
	
	public boolean isDisabled() {
		return disabled;
	}
	
	public boolean isIgnoreRepeatedNotification() {
		return ignoreRepeatedNotification;
	}
	
	public boolean isRepeatUntilRead() {
		return repeatUntilRead;
	}
	
	public boolean ismRemindAlways() {
		return mRemindAlways;
	}
	
	public void setDisabled(boolean state) {
		this.disabled = state;
	}
	
	public void setFlashMode(int flashMode) {
		this.flashMode = flashMode;
	}
	
	public void setFlashNumber(int flashNumber) {
		this.flashNumber = (flashNumber > 0) ? flashNumber : 1;
	}

	public void setFlashOFFDelay(int flashOFFDelay) {
		this.flashOFFDelay = flashOFFDelay;
	}
	
	public void setIgnoreRepeatedNotification(boolean ignoreRepeatedNotification) {
		this.ignoreRepeatedNotification = ignoreRepeatedNotification;
	}
	
	public void setIgnoreRepeatedNotificationTime(int ignoreRepeatedNotificationTime) {
		this.ignoreRepeatedNotificationTime = ignoreRepeatedNotificationTime;
	}

	public void setInitialDelay(int initialDelay) { this.initialDelay = initialDelay; }
	
	/**
	 * Zero or negative values become 1; getRepeat returns the stored value unchecked.
	 */
	public void setRepeat(int repeat) {
		this.repeat = (repeat > 0) ? repeat : 1;
	}
	
	public void setRepeatUntilRead(boolean repeatUntilRead) {
		this.repeatUntilRead = repeatUntilRead;
	}
	
	public void setVibrateMode(int vibrateMode) {		
		this.vibrateMode = vibrateMode;
	}
	
	public void setVibrateNumber(int vibrateNumber) {
		this.vibrateNumber = (vibrateNumber < 1) ? 1 : vibrateNumber;
	}
	
	/**
	 * Clamped like the other counts, but the field starts at 0 until this is called.
	 */
	public void setVibrateRepeat(int vibrateRepeat) {
		this.vibrateRepeat = (vibrateRepeat < 1) ? 1 : vibrateRepeat;
	}
	
	public void setmAppName(String mAppName) {
		this.mAppName = mAppName;
	}
	
	public void setmBandColour(int color) {
		this.mBandColour = color;
	}
	
	/**
	 * Keeps the caller's Calendar reference, so later edits to it move the window.
	 */
	public void setmEndPeriod(Calendar mEndPeriod) {
		this.mEndPeriod = mEndPeriod;
	}
	
	public void setmPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}
	
	public void setmRemindAlways(boolean mRemindAlways) {
		this.mRemindAlways = mRemindAlways;
	}
	
	public void setmRemindInterval(int mRemindInterval) {
		this.mRemindInterval = mRemindInterval;
	}
	

	public void setmStartPeriod(Calendar mStartPeriod) {
		this.mStartPeriod = mStartPeriod;
	}
}
