/*
 * Checked error that BleCommunicationManager throws when no GATT connection can be made.
 */
package com.mc.mibandfree;

public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
