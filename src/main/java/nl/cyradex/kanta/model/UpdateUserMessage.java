package nl.cyradex.kanta.model;

import java.io.Serializable;

/**
 * Message whose type is fixed to UPDATE_USERINFO_MESSAGE and which is marked Serializable.
 */
public class UpdateUserMessage extends Message implements Serializable
{
	public UpdateUserMessage()
	{
		super (MessageType.UPDATE_USERINFO_MESSAGE);
	}
}
