/*
 * Message preset to METADATA_MESSAGE by its constructor.
 */
package nl.cyradex.kanta.model;

public class MetadataMessage extends Message {

	public MetadataMessage() {
		super(MessageType.METADATA_MESSAGE);
	}
}
