/*
 * Posted by DelayedReadReceiver; it asks the BLE manager to read the UID characteristic, skipping
 * when no manager exists.
 */
package com.mc.mibandfree;

class DelayedReadTask implements Runnable {
    final DelayedReadReceiver receiver;

    DelayedReadTask(DelayedReadReceiver r) {
        this.receiver = r;
    }

    @Override
    public void run() {
        if (receiver.service.bleManager != null) {
            receiver.service.bleManager.readXiaomiUid();
        }
    }
}
