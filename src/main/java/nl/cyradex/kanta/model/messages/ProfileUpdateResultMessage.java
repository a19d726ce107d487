package nl.cyradex.kanta.model.messages;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to a profile update; only its type and message id are used, so other fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileUpdateResultMessage extends AddressBookMessage {
}
