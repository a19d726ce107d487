/*
 * Starts server synchronisation through ConnectService. Resetting channel or block-message sync
 * first stores a fresh SynchronizeDescriptionBody for that type, then starts the sync. It can also
 * request all messages of a channel, or only its newest user-info and subscription messages.
 * Per-type state counters sit in concurrent maps so other threads can read them.
 */
package nl.cyradex.kanta.manager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.MessageType;
import nl.cyradex.kanta.model.json.SynchronizeDescriptionBody;
import nl.cyradex.kanta.model.json.SynchronizeDescriptionBody.SynchronizationType;
import nl.cyradex.kanta.util.ConnectService;

public class SynchronizationManager
{
	public static final String LAST_BLOCK_SYNC_DATE_KEY = "last.block.sync.date";
	public static final String LAST_CHANNELS_SYNC_DATE_KEY = "last.channels.sync.date";

	/**
	 * Sent to the server as text through name(), for example "desc".
	 */
	private enum SortOrder
	{
		asc, desc
	}

	private static SynchronizationManager instance;

	/**
	 * State values for the counters; both start at SYNC_UNSET (-1).
	 */
	private static final int SYNC_UNSET = -1;
	private static final int SYNC_INITIAL = 0;

	private AtomicInteger channelsSyncState = new AtomicInteger(SYNC_UNSET);
	private AtomicInteger blockMessagesSyncState = new AtomicInteger(SYNC_UNSET);

	/**
	 * Holds the same AtomicInteger objects as the two fields, so a change through the map is
	 * visible through the field as well.
	 */
	private ConcurrentHashMap<SynchronizationType, AtomicInteger> syncCounters = new ConcurrentHashMap<>();
	private String tag = "KANTA " + getClass().getSimpleName();
	private ConcurrentHashMap<SynchronizationType, SynchronizeDescriptionBody> syncDescriptions = new ConcurrentHashMap<>();

	/**
	 * The constructor is public, so instances made outside getInstance get their own counters and
	 * descriptions.
	 */
	public SynchronizationManager()
	{
		syncCounters.put(SynchronizationType.CHANNELS, channelsSyncState);
		syncCounters.put(SynchronizationType.BLOCK_MESSAGES, blockMessagesSyncState);
	}

	public static SynchronizationManager getInstance()
	{

		if (instance == null)
		{
			instance = new SynchronizationManager();
		}
		return instance;
	}

	/**
	 * Stores a fresh CHANNELS description before starting, so the sync begins from an empty
	 * description.
	 */
	public void resetChannelsSync()
	{
		syncDescriptions.put(SynchronizationType.CHANNELS, new SynchronizeDescriptionBody());
		ConnectService.getInstance().synchronizeChannels();

	}

	public void resetBlockMessagesSync()
	{
		syncDescriptions.put(SynchronizationType.BLOCK_MESSAGES, new SynchronizeDescriptionBody());
		ConnectService.getInstance().synchronizeBlockMessages();

	}

	public void clearLocalSync()
	{
		ConnectService.getInstance().clearSynchronization();
	}

	/**
	 * The null arguments set no content-type, count or sort-order filter.
	 */
	public void requestChannelSync(Channel channel)
	{
		ConnectService.getInstance().requestChannelMessages(channel.getChannelId(), null, null, null);
	}

	/**
	 * Sends two requests, each asking for one message sorted newest first. Each uses the first
	 * content type of its MessageType, so together they fetch the newest user-info update and the
	 * newest subscription update.
	 */
	public void requestChannelUpdates(Channel channel)
	{
		ConnectService.getInstance().requestChannelMessages(channel.getChannelId(),
				(String) MessageType.UPDATE_USERINFO_MESSAGE.getContentTypes().get(0),
				1,
				SortOrder.desc.name());

		ConnectService.getInstance().requestChannelMessages(channel.getChannelId(),
				(String) MessageType.SERVICE_SUBSCRIPTION_UPDATE.getContentTypes().get(0),
				1,
				SortOrder.desc.name());
	}

}
