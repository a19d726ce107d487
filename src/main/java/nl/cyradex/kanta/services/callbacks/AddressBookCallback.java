/*
 * Receives address-book results, either as a parsed AddressBookMessage or as a plain string.
 */
package nl.cyradex.kanta.services.callbacks;

import nl.cyradex.kanta.model.messages.AddressBookMessage;

public abstract class AddressBookCallback
{
    public abstract void handleAddressBookMessage(AddressBookMessage addressBookMessage);
    public abstract void handleString(String string);
}
