/*
 * Address-book message holding the results of a user search: the participants found and a resultOf
 * string, with getters only.
 */
package nl.cyradex.kanta.model.messages;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;

import nl.cyradex.kanta.model.AddressBookParticipant;
import nl.cyradex.kanta.model.KantaService;

public class SearchUsersResultMessage extends AddressBookMessage {

    /**
     * Jackson skips this field, so a parsed message has no address book until code calls
     * setAddressBook on it.
     */
    @JsonIgnore
    private KantaService addressBook;

    private String resultOf;
    private ArrayList<AddressBookParticipant> results;

    public ArrayList<AddressBookParticipant> getResults() {
        return results;
    }

    public String getResultOf() {
        return resultOf;
    }

    public KantaService getAddressBook() {
        return addressBook;
    }

    public void setAddressBook(KantaService addressBook) {
        this.addressBook = addressBook;
    }

}
