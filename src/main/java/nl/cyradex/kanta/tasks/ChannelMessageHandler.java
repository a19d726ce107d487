/*
 * Handles one incoming channel message. The JSON body is mapped to a ChannelMessageBody, its
 * channel is looked up, and the content is AES-decrypted with that channel's key into a
 * TransientMessage. The dispatcher then decides whether the message is discarded; if it is not, a
 * participant handler or the channel handler produces the result that is acknowledged. After
 * handleMessage returns, the message is broadcast to listeners and its callback is completed,
 * whether or not it was discarded.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.KantaClientSettings;
import nl.cyradex.kanta.KantaConfig;
import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.connection.AckAware;
import nl.cyradex.kanta.connection.MessageDispatcher;
import nl.cyradex.kanta.connect.AckSender;
import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.model.json.JsonMessage;
import nl.cyradex.kanta.model.json.channel.message.ChannelMessageBody;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.util.AppLogger;

public class ChannelMessageHandler implements Runnable {

    private JsonMessage message;
    private MessageDispatcher messageProcessor;
    private KantaClient service;
    private KantaClientSettings context;
    private CryptoHelper cryptoHelper;

    public ChannelMessageHandler(KantaClientSettings context, KantaConfig config, MessageDispatcher messageProcessor,
                                 JsonMessage message, KantaClient service) {
        this.message = message;
        this.messageProcessor = messageProcessor;
        this.service = service;
        this.context = context;
        this.cryptoHelper = new CryptoHelper(config.getPlatformCode());
    }

    @Override
    public void run() {
        final ChannelMessageBody body = JsonUtil.fromJsonTree(message.getBody(), ChannelMessageBody.class);

        final TransientChannel transientChannel = this.context.getMessageHandler().getChannel(body.getChannel());

        // Without a stored channel there is no key to decrypt with, so the message is dropped
        // without an acknowledgement.
        if (transientChannel != null) {
            final TransientMessage transientMessage = new TransientMessage();

            transientMessage.setMessageId(body.getUuid());
            transientMessage.setAdmissionTime(body.getAdmissionTime());
            transientMessage.setConstructionTime(body.getConstructionTime());
            transientMessage.setContentType(body.getContentType());

            try {
                // A KantaException from any step in this block is logged and ends processing; the
                // steps after the one that threw, including broadcast and callback completion, do
                // not run.
                final TransientParticipant participant = service.getStoredParticipant(body.getUserId());

                transientMessage.setContent(cryptoHelper.aesDecrypt(body.getContent(), body.getIv(), transientChannel.getChannelKey()));

                handleMessage(body, transientChannel, transientMessage, participant);

                messageProcessor.broadcastToListeners(transientMessage, transientChannel, participant);

                this.service.getCallbacks().complete(transientMessage.getMessageId());
            } catch (KantaException e) {
                AppLogger.errorWithException("Error retrieving participant", e);
            }
        } else {
            AppLogger.debug("Message received for unknown channel: ignoring");
        }
    }

    /**
     * Public so it can be driven with a message that is already decrypted. An acknowledgement is
     * sent only when the dispatcher does not ask for a discard.
     */
    public void handleMessage(ChannelMessageBody messageBody, TransientChannel transientChannel,
                              TransientMessage transientMessage, TransientParticipant participant) {
        if (!shouldDiscard(transientChannel, transientMessage, participant)) {
            AckAware channelResult = buildResult(messageBody, transientChannel, transientMessage, participant);
            sendResult(channelResult, messageBody.getUuid());
        }
    }

    private void sendResult(AckAware channelResult, UUID uuid) {
        new AckSender(this.service).sendNewChannelMessageResponse(channelResult, uuid);
    }

    /**
     * The dispatcher's return value is read as the discard decision: true suppresses building and
     * sending a result.
     */
    private boolean shouldDiscard (TransientChannel transientChannel, TransientMessage transientMessage, TransientParticipant participant) {
        return messageProcessor.handleChannelMessage(transientMessage, participant, transientChannel.getChannelId());
    }

    /**
     * A configured participant handler takes precedence and also receives the raw message body.
     * Otherwise the context's channel handler builds the result.
     */
    private AckAware buildResult(ChannelMessageBody messageBody, TransientChannel transientChannel,
                                 TransientMessage transientMessage, TransientParticipant participant) {

        nl.cyradex.kanta.connect.ChannelMessageHandler participantHandler = this.context.getParticipantHandler();

        return participantHandler != null
                ? participantHandler.receiveChannelMessage(transientMessage, transientChannel, participant, messageBody)
                : this.context.getChannelHandler().receiveMessage(transientMessage, transientChannel, participant);
    }

}
