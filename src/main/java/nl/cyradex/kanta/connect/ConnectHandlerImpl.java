/*
 * Applies server events to the local ORMLite store through the singleton managers and reports
 * results to the UI as LocalBroadcastManager intents. A channel invite is looked up, then created
 * or updated. Its flags are applied and its participants merged, then a sync or update is
 * requested, the channel is handed to any waiting ChannelCallback, and the invite is acknowledged.
 * Block and leave events write through DAOs and answer with AckMessage, or with NackMessage when
 * the target is missing or the delete fails. As an AndroidAnnotations singleton bean, application
 * and utils must be injected before any method runs.
 */
package nl.cyradex.kanta.connect;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.connection.AckAware;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.enums.ChannelType;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.SynchronizationManager;
import nl.cyradex.kanta.services.callbacks.ChannelCallback;
import nl.cyradex.kanta.services.callbacks.ParticipantCallback;
import nl.cyradex.kanta.model.AckMessage;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.model.NackMessage;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantChannel;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.model.UserBlock;
import nl.cyradex.kanta.model.json.BlockParticipantDescriptionMessageBody;
import nl.cyradex.kanta.model.json.MessageType;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientChannelInvite;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.tasks.ChannelParticipantContext;
import nl.cyradex.kanta.util.ConnectServiceProvider;
import nl.cyradex.kanta.util.MetaChannelManager;
import nl.cyradex.kanta.util.UpdateDialog;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ConnectHandlerImpl implements ConnectHandler {
	/**
	 * Public mutable flag that showScanningParticipant reads; while it is false, scan
	 * notifications are only logged. This class never writes it.
	 */
	public static boolean scanning = false;
	private String logTag = "KANTA " + getClass().getSimpleName();
	/**
	 * Injected by AndroidAnnotations for the bean; ConnectHandlerSingleton assigns this field and
	 * utils by hand instead.
	 */
	@App
	KantaApplication application;
	@Bean
	MetaChannelManager utils;

	/**
	 * Marks the application connected, shows the update dialog in its logged-in form and
	 * broadcasts AUTHENTICATEDMESSAGE. onConnected is called only when a connect service exists
	 * and the application is not already connecting, so it is skipped while a connect is in
	 * progress.
	 */
	@Override
	public void onAuthenticated(final String usercode) {
		application.setConnected(true);
		UpdateDialog.show(usercode, true);
		final Context context = application.getApplicationContext();
		Intent intent = new Intent(MessageType.AUTHENTICATEDMESSAGE.toString());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		if (ConnectServiceProvider.getConnectService() != null) {
			if (ConnectServiceProvider.getConnectService() != null && !application.isConnecting()) {
				application.onConnected();
			}
		}
	}

	@Override
	public void onLogout(String usercode) {
		// Uses the same dialog as onAuthenticated, with false where login passes true.
		UpdateDialog.show(usercode, false);
	}

	@SuppressWarnings("static-access")
	@Override
	public AckAware handleChannelInvite(final TransientChannel responseChannel,
			final List<TransientParticipant> participants, final TransientParticipant inviter,
			final TransientChannelInvite channelInvite) {
		Channel channel = ChannelManager.getInstance().getChannelById(responseChannel.getChannelId());

		ChannelManager.getInstance().refreshChannel(channel);

		Participant current = ParticipantManager.getInstance().getCurrentUser();
		// A null lookup means the invite names a channel not stored yet, so a new row is built.
		// Otherwise the stored row is reactivated and its type is overwritten from the response.
		if (channel == null) {
			channel = createChannel(responseChannel, channelInvite,	inviter);
		} else { 
			updateChannel(channel, responseChannel);
		}
		// Flags are applied only once the channel exists in the store, because applyChannelFlags
		// persists through updateChannel.
		applyChannelFlags(channelInvite.getFlags(), channel);

		syncChannelParticipants(current, participants, channel);
		queryMetaChannel(channel, current, inviter);

		// Any callback registered for this channel id receives the fully populated channel; with
		// none, the invite is still acknowledged.
		ChannelCallback callback = ChannelManager.getInstance().takeCallback(channel.getChannelId());
		if (callback != null) {
			callback.handleChannel(channel);
		}
		return new AckMessage();
	}

	private void updateChannel(Channel channel, final TransientChannel responseChannel) {
		// Re-inviting a channel that was left or removed revives it by clearing both flags, which
		// markChannelLeft sets.
		if (channel.isRemoved() || channel.isHasLeft()) {
			channel.setHasLeft(false);
			channel.setRemoved(false);
		}
		ChannelType hiddenChannel = ChannelType.fromValue(responseChannel.getChannelType());
		channel.setChannelType(hiddenChannel);
		ChannelManager.getInstance().updateChannel(channel);
	}

	/**
	 * Seeds lastMessageDate with the invite's admission time. handleMetaChannel is called only
	 * from here, so meta channel setup happens only for a channel first seen through an invite.
	 */
	private Channel createChannel(final TransientChannel responseChannel, final TransientChannelInvite channelInvite, final TransientParticipant inviter) {
		ChannelType hiddenChannel = ChannelType.fromValue(responseChannel.getChannelType());

		final Channel channel = new Channel();
		channel.setChannelId(responseChannel.getChannelId());
		channel.setVisible(responseChannel.isVisible());
		channel.setChannelKey(responseChannel.getChannelKey());
		channel.setChannelType(hiddenChannel);
		channel.setLastMessageDate(channelInvite.getAdmissionTime());

		ChannelManager.getInstance().createChannel(channel);
		handleMetaChannel(channel, channelInvite, inviter);
		return channel;
	}

	private void handleMetaChannel(Channel channel, final TransientChannelInvite channelInvite, final TransientParticipant inviter) {
		// Acts only on a META channel whose inviter id equals the invite's user id. That channel
		// is stored as the current user's channel, a service subscription is sent and participants
		// are added to it.
		if (channel.getChannelType() == ChannelType.META && (inviter.getParticipantId().equals(channelInvite.getUserId()))) {
			ParticipantManager.getInstance().updateCurrentUserChannel(channel);
			MessageManager.getInstance().sendServiceSubscription();
			utils.addParticipantsToMetaChannel(channel.getChannelId());
		}
	}

	private void syncChannelParticipants(
			Participant currentUser,
			final List<TransientParticipant> participants, Channel channel) {
		// Participants are merged only for the current user's meta channel or for a visible
		// channel; for other hidden channels the incoming list is ignored. The null check covers a
		// user who has no meta channel yet.
		if (	    		
				(currentUser.getMetaChannel() != null && channel.getChannelId().equals(currentUser.getMetaChannel().getChannelId())) ||
				channel.isVisible()) {
			boolean updated = addMissingParticipants(participants, channel);
			if (updated) {
				ChannelManager.getInstance().updateChannel(channel);
			}
		}
	}

	/**
	 * A null list means no flags. Only READ_ONLY is acted on, and other names are ignored. The
	 * flag is only ever set here, never cleared, and updateChannel runs once for each matching
	 * entry.
	 */
	private void applyChannelFlags(final List<String> flags,	final Channel channel) {
		if (flags != null) {
			for (final String flag : flags) {
				if (Channel.ChannelFlag.channelFlagForFlagName(flag) == Channel.ChannelFlag.READ_ONLY) {
					channel.setReadOnly(true);
					ChannelManager.getInstance().updateChannel(channel);
				}
			}
		}
	}

	private void queryMetaChannel(final Channel channel,
			final Participant current, final TransientParticipant inviter) {
		// A hidden META channel invited by someone other than the current user triggers an update
		// request for that inviter's meta channel. Every other case, including the user's own meta
		// channel, requests a channel sync.
		if (!channel.isVisible() && channel.getChannelType() == ChannelType.META && !inviter.getParticipantId().equals(current.getParticipantId())) {
			Log.d(logTag, "Querying " + inviter.getParticipantId() + "'s metaChannel");
			SynchronizationManager.getInstance().requestChannelUpdates(channel);
		} else {
			SynchronizationManager.getInstance().requestChannelSync(channel);
		}
	}

	/**
	 * For each incoming participant, loads the stored Participant and scans the channel's links by
	 * participant id; links without a participant are logged and skipped. Each unmatched
	 * participant gets a new ParticipantChannel row. Example: incoming A and B with only A already
	 * linked creates one row for B and returns true, which makes syncChannelParticipants persist
	 * the channel.
	 */
	private boolean addMissingParticipants(List<TransientParticipant> participants, Channel channel) {
		boolean updated = false;
		for (TransientParticipant participant : participants) {
			Participant dbParticipant = ParticipantManager.getInstance().fetchParticipant(participant.getParticipantId());
			boolean found = false;
			for (ParticipantChannel channelParticipant : channel.getParticipants()) {
				if (channelParticipant.getParticipant() == null) {
					Log.e(ConnectHandlerImpl.class.getCanonicalName(), "ParticipantChannel has no participant for id: " + channelParticipant.getId());
				} else if (dbParticipant.getParticipantId().equals(channelParticipant.getParticipant().getParticipantId())) {
					found = true;
				}
			}
			if (!found) {
				ParticipantChannel newChannelparticipant = new ParticipantChannel();
				newChannelparticipant.setChannel(channel);
				newChannelparticipant.setParticipant(dbParticipant);
				ParticipantManager.getInstance().createParticipantChannel(newChannelparticipant);
				Log.d("KANTA-CONNECT", "Adding participant " + dbParticipant.getFirstName() + " to channel: " + channel.getChannelId());
				updated = true;
			}
		}
		return updated;
	}

	@Override
	public TransientChannel getChannel(final UUID channelId) {
		final Channel channel = ChannelManager.getInstance().getChannelById(channelId);
		if (channel == null) {
			return null;
		} else {
			final TransientChannel transientChannel = new TransientChannel();
			transientChannel.setChannelId(channelId);
			transientChannel.setVisible(channel.isVisible());
			transientChannel.setChannelKey(channel.getChannelKey());
			if (channel.getChannelType() != null)
				transientChannel.setChannelType(channel.getChannelType().toString());
			else
				transientChannel.setChannelType("");
			return transientChannel;
		}
	}

	@Override
	public void showScanningParticipant(final UUID participantId) {
		if (scanning == true) {
			// The intent is built before branching so that the deferred callback can send the same
			// intent with the participant id already attached.
			final Intent iClient = new Intent(MessageType.SCANNINGPARTICIPANTDESCRIPTION.toString());
			iClient.putExtra("scanning_participant_id", participantId);
			Participant participant = ParticipantManager.getInstance().getParticipant(participantId);
			if (participant != null) {
				Log.d("KANTA-CONNECT", "Sending scanningParticipant broadcast");
				LocalBroadcastManager.getInstance(application.getApplicationContext()).sendBroadcast(iClient);
				unblockParticipant(participant);
			} else {
				ParticipantManager.getInstance().registerObserver(new ParticipantCallback(participantId) {
					@Override
					public void handleParticipant(TransientParticipant transParticipant) {
						LocalBroadcastManager.getInstance(application.getApplicationContext()).sendBroadcast(iClient);
						Participant participant2 = ParticipantManager.getInstance().getParticipant(transParticipant.getParticipantId());
						unblockParticipant(participant2);
					}
				});
			}
		} else {
			Log.d("KANTA-CONNECT", "Connect fragment not visible");
		}
	}

	/**
	 * Sends the unblock to the server through the connect service before clearing the local flag.
	 * It then changes ADDRESSBOOK_PARTICIPANT to LOCAL_ADDRESSBOOK_PARTICIPANT and UNDEFINED to
	 * NORMAL, leaving other types alone. Participants stored by saveParticipant start as
	 * UNDEFINED, so a scan makes them NORMAL.
	 */
	private void unblockParticipant(Participant participant) {
		if (participant.isBlocked()) {
			ConnectServiceProvider.getConnectService().blockParticipant(participant.getParticipantId(),	false);

			participant.setIsBlocked(false);
			ParticipantManager.getInstance().updateParticipant(participant);
		}
		if (participant.getParticipantType() == ParticipantType.ADDRESSBOOK_PARTICIPANT) {
			ParticipantManager.getInstance().changeParticipantType(participant,
					ParticipantType.LOCAL_ADDRESSBOOK_PARTICIPANT);
		} else if (participant.getParticipantType() == ParticipantType.UNDEFINED) {
			ParticipantManager.getInstance().changeParticipantType(participant,
					ParticipantType.NORMAL);
		}
	}

	@Override
	public AckAware blockParticipant(final BlockParticipantDescriptionMessageBody descriptionBody) {
		Participant participant = ParticipantManager.getInstance().getParticipant(descriptionBody.getInitiator());
		if (participant != null) {
			ParticipantManager.getInstance().refreshParticipant(participant);
			try {
				UserBlock userBlock = new UserBlock();
				userBlock.setIsBlocked(descriptionBody.isBlocked());
				userBlock.setParticipant(participant);
				userBlock.setBlockDate(descriptionBody.getAdmissionTime());
				if (participant.getUserBlock() != null) {
					DatabaseHelper.getInstance().getUserBlockDao().refresh(participant.getUserBlock());
				}
				if (participant.getUserBlock() == null	|| participant.getUserBlock().getBlockDate().getTime() < descriptionBody.getAdmissionTime().getTime()) {
					DatabaseHelper.getInstance().getUserBlockDao().create(userBlock);
					participant.setUserBlock(userBlock);
				}
				ParticipantManager.getInstance().updateParticipant(participant);
			} catch (SQLException e) {
				ErrorLogger.logError("KANTA-CONNECT", e.getMessage(), e);
			}
			return new AckMessage();
		} else {
			Log.e("KANTA-CONNECT", "Participant to block not found");
			return new NackMessage("Participant to block not found");
		}
	}

	@Override
	public AckAware handleParticipantLeft(UUID channelId,
			UUID participantId, Date admissionTime, boolean hasLeft) {
		// The current user is compared by participant id, so this needs a current user to be
		// loaded.
		if (participantId.equals(ParticipantManager.getInstance().getCurrentUser().getParticipantId())) {
			return markChannelLeft(channelId, hasLeft);
		} else {
			return removeParticipantFromChannel(channelId, participantId, admissionTime);
		}
	}

	/**
	 * hasLeft true sets the channel's hasLeft flag and false sets removed. Either way the
	 * current-user-left broadcast goes out and the event is acknowledged. Both flags are cleared
	 * again by updateChannel when a later invite arrives.
	 */
	private AckAware markChannelLeft(final UUID channelId,
			final boolean hasLeft) {
		Channel channel = ChannelManager.getInstance().getChannelById(channelId);
		if (hasLeft) {
			channel.setHasLeft(true);
			ChannelManager.getInstance().updateChannel(channel);
		} else {
			channel.setRemoved(true);
			ChannelManager.getInstance().updateChannel(channel);
		}
		broadcastChannelAction("participant.current.left.channel.action", channelId);
		return new AckMessage();
	}	
	
	/**
	 * Deletes the link rows that match both participant id and channel id. The UI broadcast fires
	 * only when at least one row was removed, so a repeated leave is acknowledged without a
	 * broadcast. The channel is saved whether or not anything was deleted.
	 */
	private AckAware removeParticipantFromChannel(final UUID channelId, final UUID participantId,  Date admissionTime) {
		Dao<ParticipantChannel, Long> participantChannelDao;
		try {
			participantChannelDao = DatabaseHelper.getInstance().getParticipantChannelDao();
			DeleteBuilder<ParticipantChannel, Long> deleteBuilder = participantChannelDao.deleteBuilder();
			deleteBuilder.where().eq("participant_id", participantId).and().eq("channel_id", channelId);
			PreparedDelete<ParticipantChannel> ppdel = deleteBuilder.prepare();
			final int deleted = participantChannelDao.delete(ppdel);
			if (deleted > 0)
				broadcastChannelAction("participant.left.channel.action", channelId);

			ChannelManager channelManager = ChannelManager.getInstance();
			final Channel channel = channelManager.getChannelById(channelId);
			channelManager.updateChannel(channel);
			return new AckMessage();
		} catch (SQLException e) {
			ErrorLogger.logError(getClass().getCanonicalName(), "Error deleting participantChannel", e);
			return new NackMessage("Error deleting participantChannel");
		}
	}

	/**
	 * Every channel action broadcast carries the channel UUID under one shared extra key.
	 */
	private void broadcastChannelAction(final String action, final UUID channelId) {
		Intent intent = new Intent(action);
		intent.putExtra("participant.channel.intent.key", channelId);
		LocalBroadcastManager.getInstance(application.getApplicationContext()).sendBroadcast(intent);
	}

	@Override
	public List<ChannelParticipantContext> getRecentMessages() {
		List<ChannelParticipantContext> queueMessages = new ArrayList<ChannelParticipantContext>();
		try {
			// messages of the last two minutes not yet received from the server
			Dao<Message, UUID> msgDao = DatabaseHelper.getInstance().getMessageDao();
			// 2 * 60 * 1000 = 120000 ms; at a clock of 1000000 ms the cutoff is 880000 ms, and
			// only messages strictly after it match.
			long twoMinutesAgo = System.currentTimeMillis() - (2 * 60 * 1000);
			Date twoMinutes = new Date(twoMinutesAgo);

			QueryBuilder<Message, UUID> msgBuilder = msgDao.queryBuilder();
			msgBuilder.where().gt("date", twoMinutes).and().eq("isReceivedFromServer", false);
			List<Message> queuedMessages = msgDao.query(msgBuilder.prepare());
			for (final Message queuedMessage : queuedMessages) {
				if (queuedMessage.getChannel() == null) {
					Log.e(logTag, "UnsedMessage has no channel");
				} else {
					ChannelParticipantContext newMsg = new ChannelParticipantContext(queuedMessage.asTransientMessage(),
									queuedMessage.getParticipant().asTransientParticipant(),
									queuedMessage.getChannel().asTransientChannel());
					queueMessages.add(newMsg);
				}
			}
			final int messageCount = queuedMessages.size();
			Log.d("KANTA-CONNECT", "Filled queue with " + messageCount + " messages");
		} catch (SQLException e) {
			ErrorLogger.logError(getClass().getName(), "Error creating PreparedQuery for messages", e);
		}
		return queueMessages;
	}

	@Override
	public void handleMuteToggle(final UUID channelId, final String[] channelFlags) {
		Intent intent = new Intent("mute.toggle.action");
		intent.putExtra("mute.toggle.intent.key", channelId);
		LocalBroadcastManager.getInstance(application.getApplicationContext()).sendBroadcast(intent);
	}

	/**
	 * Does nothing here; the connected state is set through application.setConnected in
	 * onAuthenticated.
	 */
	@Override
	public void setConnected(final Boolean connected) {
	}

	@Override
	public void onSocketClosed() {
		LocalBroadcastManager.getInstance(application.getApplicationContext()).sendBroadcast(
				new Intent("socket.closed.broadcast.key"));
	}

	@Override
	public void onChannelEvent(UUID aggregateId, UUID msgId, UUID actorId) {
	}
	
	@Override
	public void onUserInfoUpdated() {
		LocalBroadcastManager.getInstance(application.getApplicationContext()).sendBroadcast(new Intent("kanta.updated.user.info"));		
	}

	@Override
	public void onDisconnected() {
		onSocketClosed();
	}

	@Override
	public void onSynchronizationCompleted() {
		Log.d(logTag, "Channel synchronization completed");
	}
}
