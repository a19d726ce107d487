package nl.cyradex.kanta.model.messages;

import java.util.List;
import java.util.UUID;

/**
 * A user's business card: status, location name, full-size photo (absent unless asked for) and the ids of the
 * services the user is subscribed to.
 */
public class BusinesscardResultMessage extends AddressBookMessage {

    /**
     * No setters: callers only read these.
     */
    private StatusType status;
    private String location;
    private byte[] fullSize;
    private List<UUID> serviceIds;

    public StatusType getStatus() {
        return status;
    }

    public String getLocation() {
        return location;
    }

    public byte[] getFullSize() {
        return fullSize;
    }

    public List<UUID> getServiceIds() {
        return serviceIds;
    }

}
