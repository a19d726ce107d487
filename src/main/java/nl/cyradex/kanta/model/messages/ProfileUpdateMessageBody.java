/*
 * Message body that pairs an address-book id with a list of profile form answers. It extends
 * MessageBody directly rather than AddressBookMessage, so it gets no messageId field from that
 * class. The list is stored and returned as the same reference, without a copy.
 */
package nl.cyradex.kanta.model.messages;

import java.util.List;
import java.util.UUID;

import nl.cyradex.androidformulieren.form.ProfileFormAnswer;
import nl.cyradex.kanta.model.json.MessageBody;

public class ProfileUpdateMessageBody extends MessageBody {

    private UUID addressBookId;
    private List<ProfileFormAnswer> profileFormAnswers;

    public UUID getAddressBookId() {
        return addressBookId;
    }

    public void setAddressBookId(UUID addressBookId) {
        this.addressBookId = addressBookId;
    }

    public List<ProfileFormAnswer> getProfileFormAnswers() {
        return profileFormAnswers;
    }

    public void setProfileFormAnswers(List<ProfileFormAnswer> profileFormAnswers) {
        this.profileFormAnswers = profileFormAnswers;
    }

}
