/*
 * Write action carrying a flash-colour payload; it only marks the type.
 */
package com.mc.mibandfree.task;

import java.util.UUID;

public class FlashColorAction extends CharacteristicWriteAction {

	public FlashColorAction(UUID characteristicUuid, byte[] payload) {
		super(characteristicUuid, payload);
	}
}
