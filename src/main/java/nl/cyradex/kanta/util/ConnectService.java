package nl.cyradex.kanta.util;

import java.util.UUID;

import nl.cyradex.kanta.KantaConnectService;
import nl.cyradex.kanta.KantaException;

/**
 * Synchronization and participant requests for the managers. Each call goes to the connect
 * service the application is bound to at that moment.
 */
public class ConnectService
{
	private static ConnectService instance;

	public static ConnectService getInstance()
	{
		if (instance == null)
		{
			instance = new ConnectService();
		}
		return instance;
	}

	private KantaConnectService getService()
	{
		return ConnectServiceProvider.getConnectService();
	}

	/**
	 * Requests the descriptions of all channels of the user (synchronizeChannels).
	 */
	public void synchronizeChannels()
	{
		getService().synchronizeChannel();
	}

	/**
	 * Requests the block events for the user (synchronizeBlockParticipantMessages).
	 */
	public void synchronizeBlockMessages()
	{
		getService().synchronizeChannelsDefault();
	}

	/**
	 * Requests the removed-from-channel events (synchronizeUserRemovedFromChannelMessages).
	 */
	public void clearSynchronization()
	{
		getService().syncUserRemovedFromChannel();
	}

	/**
	 * Requests the messages of one channel; null filters ask for all of them.
	 */
	public void requestChannelMessages(UUID channelId, String contentType, Integer limit, String order)
	{
		getService().sendChannelUpdate(channelId, contentType, limit, order);
	}

	public void blockParticipant(UUID participantId, boolean block)
	{
		getService().blockParticipant(participantId, block);
	}

	public void retrieveParticipant(UUID participantId) throws KantaException
	{
		getService().getParticipant(participantId);
	}
}
