/*
 * Holds this installation's id and the user participant for multi-device linking.
 * DeviceConnectionTask reads the device private key from this user, then fills in the user's keys
 * and profile and copies the installation id onto it.
 */
package nl.cyradex.kanta.model.multidevice;

import java.util.UUID;

import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public class MultiDeviceContext {

    private UUID installationId;
    private TransientParticipant user;

    public UUID getInstallationId() {
        return installationId;
    }

    public void setInstallationId(UUID installationId) {
        this.installationId = installationId;
    }

    public TransientParticipant getUser() {
        return user;
    }

    public void setUser(TransientParticipant user) {
        this.user = user;
    }

}
