/*
 * Keeps the current user's meta channel in step with three preference flags. removeMetaChannel
 * acts only when a rebuild is pending. A channel the user has not left is left first, and its
 * replacement waits for a local broadcast confirming the leave. An already-left channel is
 * replaced at once. Replacement clears the removal flag, drops and saves the user's channel
 * reference, then requests a new META channel. addParticipantsToMetaChannel adds every active
 * participant to a given channel and clears the remaining flags once ChannelManager reports back.
 */
package nl.cyradex.kanta.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.enums.ChannelType;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.SynchronizationManager;
import nl.cyradex.kanta.services.callbacks.ChannelCallback;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.Participant;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class MetaChannelManager {

	private static final String TAG = MetaChannelManager.class.getCanonicalName();

	/**
	 * Injected when built as an AndroidAnnotations bean; a subclass may assign it instead, but it
	 * must be set before any public method runs.
	 */
	@Pref
	KantaPreferencesHelper prefs;

	public void removeMetaChannel() {
		if (isMetaChannelPending()) {
			Participant currentUser = ParticipantManager.getInstance().getCurrentUser();
			Channel metaChannel = currentUser.getMetaChannel();

			Log.i(TAG, "Removing existing MetaChannel");
			if (!metaChannel.isHasLeft()) {
				leaveMetaChannel(metaChannel, currentUser);
			} else {
				resetMetaChannel(currentUser);
			}
		}
	}

	private boolean isMetaChannelPending() {
		if (prefs.getMetaChannelShouldBeRemoved().get() || prefs.getContactsShouldBeAddedToMetaChannel().get()
				|| prefs.getFixMetaChannelAfterContactReset().get()) {

			Channel metaChannel = ParticipantManager.getInstance().getCurrentUser().getMetaChannel();
			// With any flag set, a rebuild is pending only if a channel exists and it is not
			// META-typed, or the contact-reset flag forces it. Example: a META channel with only
			// the removal flag set is not pending, so the removal and add-contacts flags are
			// cleared and the fix flag is left untouched.
			if (metaChannel != null && (!ChannelType.META.equals(metaChannel.getChannelType()) || prefs.getFixMetaChannelAfterContactReset().get())) {
				return true;
			} else {
				prefs.getMetaChannelShouldBeRemoved().put(false);
				prefs.getContactsShouldBeAddedToMetaChannel().put(false);
			}
		}
		return false;
	}

	private void leaveMetaChannel(Channel metaChannel, Participant currentUser) {
		// Register LeftChannelReceiver for MetaChannel
		LeftChannelReceiver leftChannelReceiver = new LeftChannelReceiver(metaChannel.getChannelId(), currentUser);
		final Context context = KantaApplication.getInstance().getApplicationContext();
		// The receiver is registered before the leave request so the confirmation broadcast is
		// caught whenever it arrives.
		LocalBroadcastManager.getInstance(context).registerReceiver(leftChannelReceiver, new IntentFilter("participant.current.left.channel.action"));
		ChannelManager.getInstance().removeOrLeaveChannel(currentUser.getMetaChannel().getChannelId(), false);
	}

	private void resetMetaChannel(Participant currentUser) {
		// Only the removal flag is cleared here; the add-contacts flag stays set, so
		// addParticipantsToMetaChannel can still act on the new channel.
		prefs.getMetaChannelShouldBeRemoved().put(false);
		// Reset reference to MetaChannel
		currentUser.setMetaChannel(null);
		ParticipantManager.getInstance().updateParticipant(currentUser);
		// Create a new MetaChannel
		createMetaChannel(currentUser);
	}

	private void createMetaChannel(Participant currentUser) {
		try {
			// The new channel contains only the current user; a failure is logged, not rethrown,
			// leaving the user's reference null.
			ConnectServiceProvider.getConnectService().createChannel(
					new UUID[] { currentUser.getParticipantId() }, false, ChannelType.META.toString(), null);
		} catch (KantaException e) {
			ErrorLogger.logError(TAG, "Error creating new metaChannel", e);
		}
	}

	public void addParticipantsToMetaChannel(final UUID channelId) {
		if (prefs.getContactsShouldBeAddedToMetaChannel().get()) {
			Log.i(TAG, "Adding participants to newly created metaChannel");
			List<Participant> activeParticipants = ParticipantManager.getInstance().getActiveParticipants();
			Collection<UUID> UUIDs = Collections2.transform(activeParticipants, new Function<Participant, UUID>() {
				public UUID apply(Participant participant) {
					return participant.getParticipantId();
				}
			});
			ArrayList<UUID> activeParticipantUUIDs = new ArrayList<UUID>(UUIDs);

			ChannelCallback addParticipantCallback = new ChannelCallback() {
				@Override
				public void handleChannel(Channel channel) {
					Log.d(TAG, "All contacts added to metaChannel");
					prefs.getContactsShouldBeAddedToMetaChannel().put(false);
					prefs.getFixMetaChannelAfterContactReset().put(false);
					SynchronizationManager.getInstance().resetChannelsSync();
					SynchronizationManager.getInstance().resetBlockMessagesSync();
				}
			};
			// The callback is keyed by the channel id and registered before the add call. Flags
			// are cleared and channel and message syncs reset only when it fires, so a failed add
			// leaves the flag set.
			addParticipantCallback.setCallbackId(channelId);
			ChannelManager.getInstance().registerCallback(addParticipantCallback);
			ChannelManager.getInstance().addParticipants(activeParticipantUUIDs, channelId);
		}
	}

	/**
	 * Waits for the leave broadcast of one channel, then resets the meta channel for the stored
	 * participant and unregisters itself; broadcasts for other channels keep it registered.
	 */
	private class LeftChannelReceiver extends BroadcastReceiver {

		private UUID channelId;
		private Participant participant;

		public LeftChannelReceiver(UUID channelId, Participant participant) {
			this.channelId = channelId;
			this.participant = participant;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			UUID incomingChannelId = (UUID) intent.getSerializableExtra("participant.channel.intent.key");
			if (incomingChannelId.equals(channelId)) {
				Log.i(TAG, "MetaChannel removed");
				resetMetaChannel(participant);
				LocalBroadcastManager.getInstance(KantaApplication.getInstance().getApplicationContext()).unregisterReceiver(this);
			}
		}
	}
}
