/*
 * Action that blocks the calling thread for a fixed number of milliseconds.
 */
package com.mc.mibandfree.task;

public class SleepAction implements BandAction {
	
	private final long delayMillis;
	
	public SleepAction(long delayMillis) {
		this.delayMillis = delayMillis;
	}
	
	private void sleep(long duration) {
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {
			// An interrupted sleep restarts for the full duration.
			sleep(duration);
		}
	}
	
	@Override
	public void execute() {
		sleep(this.delayMillis);
	}
}
