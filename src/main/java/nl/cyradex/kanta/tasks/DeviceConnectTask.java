/*
 * Runnable that, when run, calls KantaClient.connectDevice with the user id, connect secret and
 * keys captured at construction. The fields are final, so a given task always issues the same
 * request.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.model.KantaConnectKeys;

public class DeviceConnectTask implements Runnable {

    private final KantaClient service;
    private final UUID userId;
    private final String connectSecret;
    private final KantaConnectKeys keys;

    public DeviceConnectTask(KantaClient service, UUID userId, String connectSecret, KantaConnectKeys keys) {
        this.service = service;
        this.userId = userId;
        this.connectSecret = connectSecret;
        this.keys = keys;
    }

    @Override
    public void run() {
        service.connectDevice(userId, connectSecret, keys);
    }
}
