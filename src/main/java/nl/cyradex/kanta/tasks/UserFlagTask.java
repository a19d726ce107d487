/*
 * Runnable that, when run, passes one user id and the captured flag to
 * KantaClient.modifyChannelNotifications.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;

import nl.cyradex.kanta.KantaClient;

public class UserFlagTask implements Runnable {

    private KantaClient service;
    private UUID userId;
    private boolean flag;

    public UserFlagTask(UUID userId, boolean flag, KantaClient service) {
        this.service = service;
        this.userId = userId;
        this.flag = flag;
    }

    @Override
    public void run() {
        service.modifyChannelNotifications(userId, flag);
    }

}
