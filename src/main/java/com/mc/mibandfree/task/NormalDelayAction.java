/*
 * A sleep subtype that task code can recognise by its type.
 */
package com.mc.mibandfree.task;

public class NormalDelayAction extends SleepAction {
	public NormalDelayAction(long delayMillis) {
		super(delayMillis);
	}
}
