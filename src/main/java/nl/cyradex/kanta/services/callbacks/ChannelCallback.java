/*
 * Callback for delivering a Channel, tagged with an optional UUID that can be given at
 * construction or set later; the no-argument form leaves it null.
 */
package nl.cyradex.kanta.services.callbacks;

import java.util.UUID;

import nl.cyradex.kanta.model.Channel;

public abstract class ChannelCallback
{
    private UUID callbackId;

    public UUID getCallbackId()
    {
        return callbackId;
    }

    public void setCallbackId(UUID callbackId)
    {
        this.callbackId = callbackId;
    }

    public ChannelCallback(UUID callbackId)
    {
        this.callbackId = callbackId;
    }

    public ChannelCallback()
    {
    }

    public abstract void handleChannel(Channel channel);
}
