package com.mc.mibandfree.model;

/**
 * The band as the overview knows it: its last battery reading in percent, 0 while unknown.
 */
public class MiBand {
    private int battery;

    public int getBattery() { return battery; }
    public void setBattery(int battery) { this.battery = battery; }
}
