package nl.cyradex.kanta.model.messages;

/**
 * The current user's status and location name, sent to the contact service and echoed back in its reply.
 */
public class StatusLocationUpdateMessage extends AddressBookMessage {

    private StatusType status;
    private String location;

    public StatusType getStatus() {
        return status;
    }

    public void setStatus(StatusType status) {
        this.status = status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

}
