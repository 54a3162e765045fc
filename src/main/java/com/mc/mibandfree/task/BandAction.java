/*
 * One step of a band notification, run in order; execute may block.
 */
package com.mc.mibandfree.task;

public interface BandAction {

	public void execute();

}
