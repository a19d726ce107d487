/*
 * Address-book message with no fields of its own beyond the inherited messageId.
 */
package nl.cyradex.kanta.model.messages;

public class StatusLocationUpdateResultMessage extends AddressBookMessage {
}
