package nl.cyradex.kanta.model.messages;

import java.util.UUID;

import nl.cyradex.kanta.model.json.MessageBody;

/**
 * Asks the contact service for a user's business card, with or without the full-size photo.
 */
public class BusinesscardRequestMessageBody extends MessageBody {

    private UUID userId;
    private boolean fetchPhoto;

    public UUID getUserId() {
        return userId;
    }

    public void setUserId(UUID userId) {
        this.userId = userId;
    }

    public boolean isFetchPhoto() {
        return fetchPhoto;
    }

    public void setFetchPhoto(boolean fetchPhoto) {
        this.fetchPhoto = fetchPhoto;
    }

}
