/*
 * Action holding bytes for one characteristic. Its execute does nothing, so whoever runs it must
 * read getPayload and perform the write.
 */
package com.mc.mibandfree.task;

import java.util.UUID;

public abstract class CharacteristicWriteAction implements BandAction {

	protected final byte[] payload;
	protected final UUID characteristicUuid;
	
	public CharacteristicWriteAction(UUID characteristicUuid, byte[] payload) {
		this.characteristicUuid = characteristicUuid;
		this.payload = payload;
	}

	@Override
	public void execute() {
	}
	
	public byte[] getPayload() {
		return this.payload;
	}
}
