/*
 * Request body carrying two ids, the user whose profile form is wanted and the address book to
 * ask, both null until set and sent as they stand.
 */
package nl.cyradex.kanta.model.messages;

import java.util.UUID;

import nl.cyradex.kanta.model.json.MessageBody;

/**
 * Asks an address book for a user's profile form.
 */
public class ProfileRequestMessageBody extends MessageBody {

    private UUID userId;
    private UUID addressBookId;

    public UUID getUserId() {
        return userId;
    }

    public void setUserId(UUID userId) {
        this.userId = userId;
    }

    public UUID getAddressBookId() {
        return addressBookId;
    }

    public void setAddressBookId(UUID addressBookId) {
        this.addressBookId = addressBookId;
    }

}
