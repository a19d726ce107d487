/*
 * Runnable that sets the client's device-notification mute state to the flag given at
 * construction.
 */
package nl.cyradex.kanta.tasks;

import nl.cyradex.kanta.KantaClient;

public class SyncFlagTask implements Runnable {

    private boolean flag;
    private KantaClient service;

    public SyncFlagTask(boolean flag, KantaClient service) {
        this.flag = flag;
        this.service = service;
    }

    @Override
    public void run() {
        service.setDeviceNotificationsMuted(flag);
    }

}
