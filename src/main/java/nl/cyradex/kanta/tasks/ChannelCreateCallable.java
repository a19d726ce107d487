/*
 * Wraps one channel-creation request as a Callable so it can be handed to an executor. The
 * constructor captures every argument, and call() passes them unchanged to
 * KantaClient.createChannel, returning the new channel's UUID.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;
import java.util.concurrent.Callable;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.model.json.ChannelContextContents;

public class ChannelCreateCallable implements Callable<UUID> {

    private KantaClient service;
    private UUID[] userIds;
    private boolean visible;
    private String channelType;
    private boolean emitJoined;
    private ChannelContextContents channelContext;

    public ChannelCreateCallable(KantaClient service, UUID[] userIds, boolean visible, String channelType, boolean emitJoined, ChannelContextContents channelContext) {
        this.service = service;
        this.userIds = userIds;
        this.visible = visible;
        this.channelType = channelType;
        this.emitJoined = emitJoined;
        this.channelContext = channelContext;
    }

    @Override
    public UUID call() throws Exception {
        return createChannel();
    }

    /**
     * Runs the request on the calling thread, and any exception from the client propagates to the
     * caller or into the Future.
     */
    public UUID createChannel() throws Exception {
        return service.createChannel(userIds, visible, channelType, emitJoined, channelContext);
    }

}
