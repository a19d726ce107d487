/*
 * Callback tied to a message id fixed at construction, with execute supplying the action to run.
 */
package nl.cyradex.kanta.services.callbacks;

import java.util.UUID;

public abstract class IdentifiedCallback
{
    private UUID messageId;
    public IdentifiedCallback(UUID messageId)
    {
        this.messageId = messageId;
    }
    public UUID getMessageId()
    {
        return messageId;
    }
    
    public abstract void execute();
    
}
