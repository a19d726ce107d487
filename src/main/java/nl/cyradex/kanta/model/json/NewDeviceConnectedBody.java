/*
 * Message body for newDeviceConnected, holding only the user-device UUID.
 */
package nl.cyradex.kanta.model.json;

import java.util.UUID;

public class NewDeviceConnectedBody extends MessageBody {
    private UUID userDeviceId;

    public UUID getUserDeviceId() {
        return userDeviceId;
    }

    public void setUserDeviceId(UUID userDeviceId) {
        this.userDeviceId = userDeviceId;
    }
}
