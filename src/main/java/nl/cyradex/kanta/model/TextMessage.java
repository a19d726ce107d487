package nl.cyradex.kanta.model;

/**
 * Message whose type is fixed to TEXT_MESSAGE.
 */
public class TextMessage extends Message
{

	public TextMessage()
	{
		super(MessageType.TEXT_MESSAGE);
	}

}
