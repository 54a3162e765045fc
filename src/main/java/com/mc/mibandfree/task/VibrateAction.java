/*
 * Write action with a fixed two-byte payload for the control characteristic.
 */
package com.mc.mibandfree.task;

import com.mc.mibandfree.BleUuids;

public class VibrateAction extends CharacteristicWriteAction {
	
	public VibrateAction() {
		super(BleUuids.controlUuid, new byte[]{8, 2});
	}
}
