/*
 * Process-local broadcast hub built on LocalBroadcastManager. Senders and receivers meet on an
 * action string made from a channel id and a message type, so a receiver hears only one type of
 * message for one channel. A single shared instance is created lazily under a lock.
 */
package nl.cyradex.kanta.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.UUID;

import nl.cyradex.kanta.model.MessageType;

public class BroadcastRegistry {

	public enum EventScope {
		CHANNEL
	}

	public enum ChangeType {
		INSERT,
		UPDATE,
		DELETE
	}

	private static final String SERVICE_ACTION = "nl.topicus.kanta.service";

	/**
	 * Guards lazy creation, so concurrent first callers all get the same instance.
	 */
	private static Object LOCK = new Object();
	private static BroadcastRegistry instance;

	private LocalBroadcastManager localBroadcastManager;

	private BroadcastRegistry(Context context) {
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
	}

	/**
	 * Only the context from the first call is used; contexts passed in later calls are ignored.
	 */
	public static BroadcastRegistry getInstance(Context context) {
		synchronized (LOCK) {
			if (instance == null) {
				instance = new BroadcastRegistry(context);
			}
			return instance;
		}
	}

	public void registerReceiver(BroadcastReceiver receiver, UUID channelId, MessageType messageType) {
		IntentFilter messageFilter = new IntentFilter();

		// The filter holds one exact action with no wildcard, so a receiver must be registered
		// separately for each channel and type it wants.
		messageFilter.addAction(action(channelId, messageType));
		localBroadcastManager.registerReceiver(receiver, messageFilter);
	}

	/**
	 * Tells the receivers registered for this channel and message type that such a message came in.
	 */
	public void sendBroadcast(UUID channelId, MessageType messageType) {
		localBroadcastManager.sendBroadcast(new Intent(action(channelId, messageType)));
	}

	// For example: "nl.topicus.kanta.service.new." + messageType + ".message.for.channel." +
	// channelId; receivers and senders both build it here.
	private static String action(UUID channelId, MessageType messageType) {
		return SERVICE_ACTION + ".new." + messageType + ".message.for.channel." + channelId;
	}
}
