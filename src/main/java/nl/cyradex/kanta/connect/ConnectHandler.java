/*
 * Declares the callbacks that a connection layer invokes on the app. They cover authentication,
 * logout, socket close and disconnect, channel invites, participant blocking and leaving, scan
 * notifications and user info updates. It also declares lookups for a stored channel and for
 * recent unsent messages. Handler methods return an AckAware, which the implementation shown fills
 * with an AckMessage or a NackMessage carrying a reason.
 */
package nl.cyradex.kanta.connect;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.connection.AckAware;
import nl.cyradex.kanta.model.json.BlockParticipantDescriptionMessageBody;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientChannelInvite;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.tasks.ChannelParticipantContext;

public interface ConnectHandler {
	void onAuthenticated(String usercode);

	void onChannelEvent(UUID aggregateId, UUID msgId, UUID messageReceipt);

	void handleMuteToggle(UUID aggregateId, String[] array);

	void onSocketClosed();

	void onDisconnected();

	/**
	 * Called once the channel synchronization after login has completed and the meta channel exists.
	 */
	void onSynchronizationCompleted();

	void onLogout(String usercode);

	// broadcasts
	void showScanningParticipant(UUID aggregateId);

	void onUserInfoUpdated();

	// handlers
	AckAware blockParticipant(BlockParticipantDescriptionMessageBody descriptionBody);

	/**
	 * In the implementation, the current user's own leave changes channel state, while anyone
	 * else's leave deletes that participant's link to the channel.
	 */
	AckAware handleParticipantLeft(UUID channelId, UUID participantId, Date admissionTime, boolean hasLeft);

	AckAware handleChannelInvite(TransientChannel channel, List<TransientParticipant> participants,
			TransientParticipant inviter, TransientChannelInvite invite);

	/**
	 * The implementation returns null when no channel with this id is stored.
	 */
	TransientChannel getChannel(UUID channelId);

	List<ChannelParticipantContext> getRecentMessages();

	void setConnected(Boolean connected);
}
