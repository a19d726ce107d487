/*
 * Processes an incoming channel description (an invite) on a worker thread. It verifies the
 * CMS-signed invite against the initiator's certificate, builds a TransientChannel whose key is
 * decrypted for the local participant, loads participants and hands everything to the message
 * handler. The handler's result is acknowledged through AckSender, while a failed signature check
 * sends a NackMessage instead. For channels that are not join-only, participants the meta channel
 * has no channel for yet are added to it. An optional signed channel context is decrypted with the
 * channel key, so the key must be set before that step.
 */
package nl.cyradex.kanta.tasks;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.KantaClientSettings;
import nl.cyradex.kanta.KantaConfig;
import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.connect.AckSender;
import nl.cyradex.kanta.connect.MetaChannelProvider;
import nl.cyradex.kanta.connection.AckAware;
import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.enums.ChannelType;
import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.model.NackMessage;
import nl.cyradex.kanta.model.json.ChannelContextContents;
import nl.cyradex.kanta.model.json.ChannelDescriptionBody;
import nl.cyradex.kanta.model.json.ChannelParticipants;
import nl.cyradex.kanta.model.json.SignedChannelContextContents;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientChannelInvite;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.util.AppLogger;

import org.spongycastle.cms.CMSSignedData;

public class ChannelInviteHandler implements Runnable {

    private KantaClient service;
    private ChannelDescriptionBody description;
    private CryptoHelper cryptoHelper;
    private KantaClientSettings context;
    private TransientParticipant localParticipant;

    /**
     * The local participant is resolved once, here. run() dereferences it, so the id must exist in
     * the participant repository.
     */
    public ChannelInviteHandler(KantaClientSettings context, KantaConfig config, ChannelDescriptionBody description,
                                KantaClient service, UUID localParticipantId) {
        this.service = service;
        this.description = description;
        this.cryptoHelper = new CryptoHelper(config.getPlatformCode());
        this.context = context;
        this.localParticipant = this.context.getParticipantRepository().getParticipant(localParticipantId);
    }

    @Override
    public void run() {
        // An already known channel with this id marks the invite as a repeat, and its stored keys
        // are reused instead of being decrypted again.
        final TransientChannel repeatChannel = context.getMessageHandler().getChannel(description.getId());
        final AckSender ackSender = new AckSender(service);
        final CMSSignedData signed = cryptoHelper.parseSignedData(description.getSignedChannelInvite());

        // The signed content carries its own description: visibility, type and initiator are read
        // from this signed copy, while the id, start date and participant list come from the outer
        // description.
        ChannelDescriptionBody descriptionBody = JsonUtil.fromJsonBytes((byte[]) signed.getSignedContent().getContent(),
                ChannelDescriptionBody.class);

        byte[] certificate = getInitiatorCertificate(descriptionBody);

        // A missing certificate or a signature that does not verify stops processing before any
        // channel state is built, and sends a NackMessage for this channel id.
        if (certificate == null || !cryptoHelper.verifySignature(signed, certificate)) {
            AppLogger.error("Could not validate signature or initiator not found, stop processing");
            NackMessage nc = new NackMessage("Could not validate signature or initiator not found, stop processing");
            ackSender.sendChannelDescriptionResponse(nc, description.getId());
            return;
        }

        final List<ChannelParticipants> lap = description.getParticipants();
        final TransientChannel channel = new TransientChannel();
        final List<TransientParticipant> participants = new ArrayList<>();

        channel.setChannelId(description.getId());
        channel.setVisible(descriptionBody.isVisible());
        channel.setStartDate(description.getStartDate());
        channel.setChannelType(descriptionBody.getChannelType());

        // Meta channels and invisible conversation channels are join-only. For these, participants
        // are loaded only when the local participant is the initiator, and the meta-channel update
        // is skipped. Example: an invisible CONVERSATION started by someone else gives joinOnly
        // true and joinNew false, so participants stays empty.
        final boolean joinOnly = ChannelType.META.toString().equals(channel.getChannelType()) ||
                (ChannelType.CONVERSATION.toString().equals(channel.getChannelType()) && !channel.isVisible());
        final boolean joinNew = joinOnly && descriptionBody.getInitiator().equals(localParticipant.getParticipantId());

        TransientChannelInvite transientChannelInvite = null;
        // For a repeat invite the stored key and encrypted key are copied first, so the loop below
        // decrypts only for a channel seen for the first time.
        if (repeatChannel != null) {
            channel.setChannelKey(repeatChannel.getChannelKey());
            channel.setEncryptedKey(repeatChannel.getEncryptedKey());
        }

        // Only the entry matching the local participant yields the invite record and the key. If
        // no entry matches, transientChannelInvite stays null and a new channel gets no key.
        for (ChannelParticipants participant : lap) {
            if (localParticipant.getParticipantId().equals(participant.getUserId())) {
                transientChannelInvite = new TransientChannelInvite();
                transientChannelInvite.setUserId(participant.getUserId());
                transientChannelInvite.setAdmissionTime(participant.getAdmissionTime());
                transientChannelInvite.setFlags(participant.getFlags());

                if (repeatChannel == null) {
                    // The participant's encrypted key is CMS-decrypted with the local user's
                    // private key, and the encrypted form is stored alongside it.
                    channel.setChannelKey(cryptoHelper.decryptCms(
                            participant.getEncryptedKey(), localParticipant.getParticipantKeys().getUserPrivateKey()));
                    channel.setEncryptedKey(participant.getEncryptedKey());
                }
            }

            // If any participant cannot be loaded, the whole invite is abandoned without sending
            // an acknowledgement or a nack.
            if (!joinOnly || joinNew) {
                try {
                    participants.add(service.getStoredParticipant(participant.getUserId()));
                } catch (KantaException e) {
                    AppLogger.errorWithException("Error retrieving participant", e);
                    return;
                }
            }
        }

        if (!joinOnly) {
            addNewParticipants(participants);
        }

        // The initiator passed on holds only its id and the certificate that verified the invite.
        TransientParticipant initiator = new TransientParticipant();
        initiator.setCertificate(certificate);
        initiator.setParticipantId(descriptionBody.getInitiator());

        // Decoding needs the channel key set above. A context whose signature does not verify
        // becomes null rather than stopping the invite.
        if (description.getSignedChannelContext() != null) {
            channel.setChannelContext(decodeChannelContext(description.getSignedChannelContext(), channel.getChannelKey()));
        }

        AckAware ackAware = context.getMessageHandler().handleChannelInvite(channel, participants, initiator, transientChannelInvite);

        // Callbacks waiting on this channel id are completed before the acknowledgement is sent.
        this.service.getCallbacks().complete(channel.getChannelId());

        ackSender.sendChannelDescriptionResponse(ackAware, channel.getChannelId());
    }

    /**
     * Prefers the certificate of a participant already in the repository and asks the client only
     * when the initiator is not stored there. A null result is treated by run() as a validation
     * failure.
     */
    private byte[] getInitiatorCertificate(ChannelDescriptionBody descriptionBody) {
        return context.getParticipantRepository().getParticipant(descriptionBody.getInitiator()) != null ?
                context.getParticipantRepository().getParticipant(descriptionBody.getInitiator()).getCertificate() :
                service.getCertificate(descriptionBody.getInitiator());
    }


    /**
     * Keeps only loaded participants for whom the meta channel handler has no channel yet,
     * collects their ids with a Guava transform, and makes one addParticipants call, or none when
     * the list is empty. Without a meta channel the step is only logged.
     */
    private void addNewParticipants(List<TransientParticipant> participants) {
        MetaChannelProvider metaChannelHandler = context.getMetaChannelHandler();
        TransientChannel metaChannel = metaChannelHandler.getMetaChannel();
        if (metaChannel != null) {
            List<TransientParticipant> newParticipants = new ArrayList<>();
            for (TransientParticipant participant : participants) {
                if (!metaChannelHandler.hasChannel(participant.getParticipantId())) {
                    newParticipants.add(participant);
                }
            }

            UUID[] participantIds = FluentIterable.from(newParticipants).transform(new Function<TransientParticipant, UUID>() {
                @Override
                public UUID apply(final TransientParticipant input) {
                    return input.getParticipantId();
                }
            }).toArray(UUID.class);

            if (newParticipants.size() > 0) {
                service.addParticipants(metaChannel, participantIds, false);
            }
        } else {
            AppLogger.error("Metachannel is null while trying to check if any new participants should be added to the metachannel. \n This can happen in the first synchronization with multidevice or while making the metachannel initially");
        }
    }


    /**
     * Parses the signed context, verifies it with the initiator certificate fetched from the
     * client, then AES-decrypts the encrypted context using its IV and the given channel key.
     * Returns null when the signature does not verify.
     */
    private ChannelContextContents decodeChannelContext(String signedChannelContext, byte[] key) {
        final CMSSignedData signed = cryptoHelper.parseSignedData(signedChannelContext);
        final SignedChannelContextContents descriptionBody = JsonUtil.fromJsonBytes((byte[]) signed.getSignedContent().getContent(),
                SignedChannelContextContents.class);

        ChannelContextContents ccc = null;
        if (!cryptoHelper.verifySignature(signed, this.service.getCertificate(descriptionBody.getInitiator()))) {
            AppLogger.errorWithException("KANTA-CONNECT", new Throwable("Channel context signature invalid! Stopped processing channel context"));
        } else {
            final byte[] decryptedContext = cryptoHelper.aesDecrypt(descriptionBody.getEncryptedContext(), descriptionBody.getIv(), key);
            ccc = JsonUtil.fromJsonBytes(decryptedContext, ChannelContextContents.class);
        }

        return ccc;
    }
}
