package nl.cyradex.kanta.manager;

import java.util.UUID;

import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.model.json.service.ServiceMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

/**
 * Interface to process callbacks from the server
 */
public interface ServerCallback
{

	/**
	 * called when the participant for the current user have been updated
	 *
	 * @param currentUserParticipantId participant id of the current user
	 */
	public void onParticipantUpdated(UUID currentUserParticipantId);

	/**
	 * called whenever an incoming message for a channel is received
	 *
	 * @param channelId          id of the channel the message has been sent to
	 * @param incomingServerDate the date the hub has received the message
	 * @param transientChannel   the channel as represented on the server
	 */
	public void onChannelMessage(UUID channelId, String incomingServerDate, TransientChannel transientChannel, TransientParticipant senderTransientParticipant);

	/**
	 * Delivers the error for the message with the given id. Unlike the other callbacks, it carries
	 * no channel or participant.
	 */
	public void onError(UUID messageId, KantaException error);

	/**
	 * called whenever it was determined that a participant has been blocked
	 *
	 * @param currentUsersId the participantId of the participant
	 * @param isBlocked      the status of blocked
	 */
	public void onBlockChanged(UUID currentUsersId, boolean isBlocked);

	/**
	 * called whenever a connect-participant is registered
	 */
	public boolean onServiceMessage(ServiceMessage serviceMessage, UUID participantId);
}
