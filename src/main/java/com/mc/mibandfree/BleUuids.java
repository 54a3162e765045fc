/*
 * Holds the GATT UUIDs for the band: one service and its characteristics. Each is a 16-bit short
 * ID placed into the standard Bluetooth base UUID. BleCommunicationManager looks up every
 * characteristic it uses inside miliServiceUuid.
 */
package com.mc.mibandfree;

import java.util.UUID;

public class BleUuids {

    /**
     * getMiliService fetches this service from the GATT, rediscovering once after 3 s; if it is
     * still absent, findCharacteristic returns null.
     */
    public static final UUID miliServiceUuid = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FEE0"));

    public static final UUID characteristicFF01 = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF01"));
    public static final UUID characteristicFF02 = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF02"));
    public static final UUID characteristicFF03 = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF03"));
    /**
     * initDevice writes the 20-byte user info packet here, and readXiaomiUid reads it back.
     * onCharacteristicRead stores the result when it differs from a freshly computed packet.
     */
    public static final UUID xiaomiUidUuid = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF04"));

    /**
     * sendSetupSequence writes its three control commands to this characteristic, with pauses
     * between them.
     */
    public static final UUID controlUuid = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF05"));

    public static final UUID characteristicFF06 = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF06"));
    public static final UUID characteristicFF07 = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF07"));
    public static final UUID characteristicFF08 = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF08"));
    public static final UUID setupUuid = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF09"));
    public static final UUID characteristicFF0A = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF0A"));
    public static final UUID characteristicFF0B = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF0B"));

    /**
     * readBattery reads this characteristic, and onCharacteristicRead broadcasts value[0] as the
     * level.
     */
    public static final UUID batteryUuid = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF0C"));
    public static final UUID characteristicFF0D = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF0D"));
    public static final UUID characteristicFF0E = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF0E"));
    public static final UUID characteristicFF0F = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF0F"));
}
