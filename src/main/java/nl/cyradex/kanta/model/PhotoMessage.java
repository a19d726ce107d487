/*
 * Message whose type is fixed to PHOTO_MESSAGE.
 */
package nl.cyradex.kanta.model;

public class PhotoMessage extends Message
{

	public PhotoMessage()
	{
		super(MessageType.PHOTO_MESSAGE);
	}
}
