/*
 * Routes each incoming JsonMessage to a handler chosen by its type and keeps two registries:
 * channel listeners and per-type channel message handlers. Most branches parse the JSON body and
 * hand the work to the client's executor; registered-user descriptions go to the service executor
 * instead. Mute flags, channel flags, scanning participants, device-connected notices and ACKs run
 * on the calling thread. Replies such as PONG and LOGIN go back through the client's messenger.
 * Signed leave, remove-user and failed-connect payloads are checked against the initiator's
 * certificate before any state changes.
 */
package nl.cyradex.kanta.connection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.KantaClientSettings;
import nl.cyradex.kanta.KantaConfig;
import nl.cyradex.kanta.connect.AckSender;
import nl.cyradex.kanta.connect.ParticipantProvider;
import nl.cyradex.kanta.handlers.FailedRequestResponseHandler;
import nl.cyradex.kanta.handlers.HtmlInfoHandler;
import nl.cyradex.kanta.handlers.ServicePropertiesHandler;
import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.model.KantaConnectKeys;
import nl.cyradex.kanta.model.json.AuthenticatedMessageBody;
import nl.cyradex.kanta.model.json.BlockParticipantDescriptionMessageBody;
import nl.cyradex.kanta.model.json.ChallengeMessageBody;
import nl.cyradex.kanta.model.json.ChannelDescriptionBody;
import nl.cyradex.kanta.model.json.ConnectDeviceFailedBody;
import nl.cyradex.kanta.model.json.IncorrectLoginMessageBody;
import nl.cyradex.kanta.model.json.JsonMessage;
import nl.cyradex.kanta.model.json.LeaveChannelMessageBody;
import nl.cyradex.kanta.model.json.LoginMessageBody;
import nl.cyradex.kanta.model.json.MessageType;
import nl.cyradex.kanta.model.json.MuteDeviceNotificationsFlagBody;
import nl.cyradex.kanta.model.json.RegisteredUserDescriptionBodyMessage;
import nl.cyradex.kanta.model.json.RemoveUserFromChannelDescriptionMessageBody;
import nl.cyradex.kanta.model.json.ScanningParticipantDescriptionBody;
import nl.cyradex.kanta.model.json.SignedRemoveUserFromChannelContents;
import nl.cyradex.kanta.model.json.channel.message.ModifiedChannelParticipantFlagsMessageBody;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.manager.ServerCallback;
import nl.cyradex.kanta.tasks.ChannelInviteHandler;
import nl.cyradex.kanta.tasks.ConnectDeviceTask;
import nl.cyradex.kanta.tasks.ConnectTask;
import nl.cyradex.kanta.tasks.DeviceConnectionTask;
import nl.cyradex.kanta.tasks.RegisteredUserDescriptionSender;
import nl.cyradex.kanta.util.AckListeners;
import nl.cyradex.kanta.util.AppLogger;

import org.spongycastle.cms.CMSSignedData;

public class MessageDispatcher {

	/**
	 * Guarded by the synchronized add, remove and broadcast methods, so the list does not change
	 * while it is being iterated.
	 */
	private List<ChannelListener> listeners = new ArrayList<ChannelListener>();
	private KantaClientSettings session;
	private KantaClient environment;
	/**
	 * Built from the platform code; it signs challenge answers and parses and verifies signed
	 * payloads.
	 */
	private CryptoHelper signer;
	private KantaConfig settings;
	/**
	 * Holds one handler per message type; registering another handler for the same type replaces
	 * the earlier one.
	 */
	private HashMap<MessageType, ChannelMessageHandler> handlersByType;
	/**
	 * Passed to each default channel message handler.
	 */
	private ServerCallback channelStore;

	public MessageDispatcher(KantaClientSettings session, KantaConfig settings, KantaClient environment, ServerCallback channelStore) {
		this.signer = new CryptoHelper(settings.getPlatformCode());
		this.environment = environment;
		this.session = session;
		this.settings = settings;
		this.handlersByType = new HashMap<MessageType, ChannelMessageHandler>();
		this.channelStore = channelStore;

		// Must come after channelStore is assigned, because the default handlers receive it in
		// their constructors; in a different order they would receive null.
		registerDefaultHandlers();

	}

	/**
	 * deviceId and keys are used only by the branches that need them. Because this is a switch on
	 * an enum, a message with a null type throws NullPointerException.
	 */
	public void dispatch(JsonMessage msg, UUID deviceId, KantaConnectKeys keys) {
		switch (msg.getType()) {
			case CHALLENGEMESSAGE:
				handleChallenge(msg, keys);
				break;
			case AUTHENTICATEDMESSAGE:
				handleAuthenticated(msg);
				break;
			case INCORRECT_LOGIN_MESSAGE:
				handleIncorrectLogin(msg);
				break;
			case PINGMESSAGE:
				handlePing();
				break;
			case CHANNELDESCRIPTION:
				handleChannelDescription(msg, deviceId);
				break;
			case SYNCCHANNELSCOMPLETED:
				handleSyncCompleted();
				break;
			case NEWCHANNELMESSAGE:
				handleNewChannelMessage(msg);
				break;
			case LEAVECHANNELMESSAGE:
				handleLeaveChannel(msg);
				break;
			case REGISTEREDUSERDESCRIPTION:
				handleRegisteredUser(msg);
				break;
			case BLOCKPARTICIPANTDESCRIPTION:
				handleBlockParticipant(msg);
				break;
			case SCANNINGPARTICIPANTDESCRIPTION:
				handleScanningParticipant(msg);
				break;
			case NEWDEVICECONNECTED:
				handleDeviceConnected();
				break;
			case REMOVEUSERFROMDESCRIPTION:
				handleRemoveUser(msg, deviceId);
				break;
			case MODIFIEDCHANNELPARTICIPANTFLAGS:
				handleModifiedChannelFlags(msg);
				break;
			case CONNECTDEVICEDESCRIPTION:
				handleConnectDevice(msg, keys);
				break;
			case USERKEYDESCRIPTION:
				handleUserKey(msg, keys);
				break;
			case ACK:
				AckListeners.handleAck(msg);
				break;
			case CONNECTDEVICEFAILEDDESCRIPTION:
				handleConnectDeviceFailed(msg);
				break;
			case MODIFIEDMUTEDEVICENOTIFICATIONSFLAG:
				handleMuteDeviceNotifications(msg);
				break;
			case UPDATED_USERINFO_MESSAGE:
				handleUpdatedUserInfo(msg);
				break;
			// Listed explicitly so this type is dropped without reaching the error log in the
			// default branch.
			case SYNCCHANNELCOMPLETED:
				break;
			default:
				// Unknown types are logged and dropped; nothing is sent back.
				AppLogger.error("No handler registered for message type " + msg.getType());
		}
	}

	private void handleMuteDeviceNotifications(final JsonMessage msg) {

		// A body that does not parse gives null, and then nothing is changed.
		MuteDeviceNotificationsFlagBody body = JsonUtil.fromJsonTree(msg.getBody(), MuteDeviceNotificationsFlagBody.class);

		if (body != null) {
			session.getMessageHandler().setConnected(Boolean.valueOf(body.getIsMuted()));
		}

	}

	private void handleModifiedChannelFlags(final JsonMessage msg) {
		// Runs on the calling thread; a null body is ignored.
		ModifiedChannelParticipantFlagsMessageBody body = JsonUtil.fromJsonTree(msg.getBody(), ModifiedChannelParticipantFlagsMessageBody.class);
		if (body != null) {
			session.getMessageHandler().handleMuteToggle(body.getChannelId(), body.getFlags());
		}
	}

	protected void handleNewChannelMessage(final JsonMessage msg) {
		// Uses the fully qualified name because this task class shares its simple name with the
		// ChannelMessageHandler interface in this package. This dispatcher is passed to the task.
		nl.cyradex.kanta.tasks.ChannelMessageHandler messageHandler = new nl.cyradex.kanta.tasks.ChannelMessageHandler(session, settings, this, msg, environment);
		environment.getExecutor().submit(messageHandler);
	}

	/**
	 * Synchronized with addListener and removeListener; listeners are called in the order they
	 * were added.
	 */
	public synchronized void broadcastToListeners(TransientMessage message, TransientChannel channel, TransientParticipant sender) {
		for (ChannelListener l : listeners) {
			l.onChannelMessage(message, channel, sender);
		}
	}

	private void handleChannelDescription(final JsonMessage msg, final UUID channelId) {
		final ChannelDescriptionBody body = JsonUtil.fromJsonTree(msg.getBody(), ChannelDescriptionBody.class);
		// The parsed description and the id go to a ChannelInviteHandler, which runs on the
		// executor.
		ChannelInviteHandler channelInviteTask = new ChannelInviteHandler(session, settings, body, environment, channelId);
		environment.getExecutor().submit(channelInviteTask);
	}

	private void handleSyncCompleted() {
		// When the server finishes syncing channels, a ConnectTask is started on the executor.
		environment.getExecutor().submit(new ConnectTask(environment));
	}

	private void handlePing() {
		environment.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				// The reply is a PONG with no body, sent off the calling thread.
				JsonMessage ret = new JsonMessage();
				ret.setType(MessageType.PONGMESSAGE);
				environment.getMessenger().onJsonMessage(ret);
			}
		});
	}

	private void handleChallenge(final JsonMessage msg, final KantaConnectKeys keys) {
		environment.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				ChallengeMessageBody body = JsonUtil.fromJsonTree(msg.getBody(), ChallengeMessageBody.class);
				// Signs the challenge content with the device's private key; the signature becomes
				// the login answer.
				byte[] responseData = signer.sign(body.getContent(), keys.getDeviceKey().getPrivate());
				JsonMessage ret = new JsonMessage();
				ret.setType(MessageType.LOGIN_MESSAGE);
				LoginMessageBody reqBody = new LoginMessageBody();
				reqBody.setAnswerChallenge(responseData);
				// The login reply declares protocol version 3.
				reqBody.setProtocolVersion(3);
				reqBody.setApiKey(session.getBaseUrl());
				ret.setBody(JsonUtil.toJsonTree(reqBody));
				environment.getMessenger().onJsonMessage(ret);
			}
		});
	}

	private void handleAuthenticated(final JsonMessage msg) {
		environment.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				// The messenger is reset before the session handler is told about the
				// authentication and its protocol message.
				environment.getMessenger().onReset();
				AuthenticatedMessageBody body = JsonUtil.fromJsonTree(msg.getBody(), AuthenticatedMessageBody.class);
				session.getMessageHandler().onAuthenticated(body.getProtocolMessage());
			}
		});
	}

	private void handleIncorrectLogin(final JsonMessage msg) {
		environment.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				IncorrectLoginMessageBody body = JsonUtil.fromJsonTree(msg.getBody(), IncorrectLoginMessageBody.class);
				// Logout happens only when the body parses.
				if (body != null) {
					session.getMessageHandler().onLogout(body.getProtocolMessage());
				}
			}
		});
	}

	private void handleLeaveChannel(final JsonMessage msg) {
		environment.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				AckSender ackSender = new AckSender(environment);
				LeaveChannelMessageBody body = JsonUtil.fromJsonTree(msg.getBody(), LeaveChannelMessageBody.class);
				TransientParticipant sender = getStore().getParticipant(body.getInitiator());
				CMSSignedData signed = signer.parseSignedData(body.getSignedMessage());
				// The null check comes first so getCertificate is never called on a missing
				// participant. An unknown initiator and a bad signature are treated the same way.
				if (sender == null || !signer.verifySignature(signed, sender.getCertificate())) {
					AppLogger.error("Could not validate signature");
					// Sends a negative response for the message id and returns before any
					// participant change is made.
					ackSender.sendUserRemovedNack(body.getMessageId(), "Could not validate signature");
					return;
				}
				// The value returned by handleParticipantLeft decides what response is sent for
				// the message id.
				ackSender.sendUserRemovedResponse(session.getMessageHandler().handleParticipantLeft(body.getChannelId(), body.getInitiator(), body.getDate(), body.getKeepVisible()), body.getMessageId());
			}
		});
	}

	private void handleRegisteredUser(final JsonMessage msg) {
		RegisteredUserDescriptionBodyMessage body = JsonUtil.fromJsonTree(msg.getBody(), RegisteredUserDescriptionBodyMessage.class);
		RegisteredUserDescriptionSender handler = new RegisteredUserDescriptionSender(body, environment);
		// Runs on the service executor rather than the main executor that the other handlers use.
		environment.getServiceExecutor().submit(handler);
	}

	private void handleScanningParticipant(JsonMessage msg) {
		ScanningParticipantDescriptionBody body = JsonUtil.fromJsonTree(msg.getBody(), ScanningParticipantDescriptionBody.class);
		session.getMessageHandler().showScanningParticipant(body.getScanningParticipant());
	}

	private void handleBlockParticipant(JsonMessage msg) {
		final JsonMessage message = msg;
		environment.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				// Parsed inside the task, so the calling thread does no JSON work.
				BlockParticipantDescriptionMessageBody block = JsonUtil.fromJsonTree(message.getBody(), BlockParticipantDescriptionMessageBody.class);
				if (block != null) {
					AckAware success = session.getMessageHandler().blockParticipant(block);
					AckSender ackSender = new AckSender(environment);
					// The AckAware returned by blockParticipant is passed with the message id to
					// build the response.
					ackSender.sendBlockParticipantResponse(success, block.getMessageId());
				} else {
					// No response is sent when the body does not parse.
					AppLogger.error("No blockDescriptionBody");
				}
			}
		});
	}

	private void handleDeviceConnected() {
		// Only logs the notice; no state changes.
		AppLogger.info("Device connected");
	}

	private void handleConnectDevice(final JsonMessage msg, final KantaConnectKeys keys) {
		// Connecting a device needs the local keys, so they are handed to the task.
		ConnectDeviceTask connectTask = new ConnectDeviceTask(session, settings, msg, keys, environment);
		environment.getExecutor().submit(connectTask);
	}

	private void handleUserKey(final JsonMessage msg, final KantaConnectKeys keys) {
		// The user-key description is processed by a DeviceConnectionTask using the same session,
		// settings and keys.
		DeviceConnectionTask userKeyTask = new DeviceConnectionTask(session, settings, msg, keys, environment);
		environment.getExecutor().submit(userKeyTask);
	}

	private void handleConnectDeviceFailed(final JsonMessage msg) {
		environment.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				// The body is a text node holding signed data, and the JSON is read from the
				// signed content bytes.
				CMSSignedData signed = signer.parseSignedData(msg.getBody().asText());
				ConnectDeviceFailedBody body = JsonUtil.fromJsonBytes((byte[]) signed.getSignedContent().getContent(), ConnectDeviceFailedBody.class);
				if (body == null) {
					AppLogger.error("ConnectDeviceFailedBody is null");
				} else {
					// The certificate is looked up by the initiator named inside the signed
					// content.
					byte[] usedKey = environment.getDeviceRegistry().retrieveDeviceCertificate(body.getInitiator()).getBytes();
					if (!signer.verifySignature(signed, usedKey)) {
						AppLogger.error("Invalid signature for ConnectDeviceFailedBody for deviceId: " + body.getInitiator());
					} else {
						// The device is removed only after its signature checks out.
						session.getConnectionHandler().removeDevice(body.getInitiator());
					}
				}
			}
		});
	}

	/**
	 * Maps the message's content type to a MessageType and passes the message to that type's
	 * handler. If the content type matches no known type, or that type has no registered handler,
	 * it returns false; otherwise it returns the handler's own result.
	 */
	public boolean handleChannelMessage(TransientMessage message, TransientParticipant sender, UUID channelId) {

		MessageType messageType = MessageType.getByIdentifier(message.getContentType());

		if (messageType != null) {
			ChannelMessageHandler messageHandler = handlersByType.get(messageType);
			if (messageHandler != null) {
				AppLogger.info("ChannelmessageHandler registerd for messageType: " + messageType.getIdentifier());
				return messageHandler.handle(message, sender, channelId);
			}
		}
		return false;
	}

	private void handleUpdatedUserInfo(final JsonMessage msg) {
		environment.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				session.getMessageHandler().onUserInfoUpdated();
			}
		});
	}

	public void registerChannelMessageHandler(ChannelMessageHandler handler) {
		// The type is read once, at registration time.
		handlersByType.put(handler.getMessageType(), handler);
	}

	private void handleRemoveUser(final JsonMessage msg, final UUID deviceId) {
		environment.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				RemoveUserFromChannelDescriptionMessageBody removeUserFromChannelDescriptionMessageBody = JsonUtil
						.fromJsonTree(msg.getBody(), RemoveUserFromChannelDescriptionMessageBody.class);
				CMSSignedData signed = signer.parseSignedData(removeUserFromChannelDescriptionMessageBody.getSignedMessage());
				// The initiator, channel and user are read from the signed contents, not the outer
				// body, so only signed values are used.
				SignedRemoveUserFromChannelContents contents = JsonUtil.fromJsonBytes((byte[]) signed.getSignedContent().getContent(), SignedRemoveUserFromChannelContents.class);
				TransientParticipant sender = getStore().getParticipant(contents.getInitiator());
				// An unknown initiator and a failed signature both stop here with only a log
				// entry.
				if (sender == null || !signer.verifySignature(signed, sender.getCertificate())) {
					AppLogger.error("Could not validate signature of remove from channel");
				} else {
					// Removals initiated by the given participant itself are skipped.
					if (!sender.getParticipantId().equals(deviceId)) {
						session.getMessageHandler().onChannelEvent(contents.getChannelId(), contents.getInitiator(), contents.getUserId());
					}
				}
			}
		});
	}

	public synchronized void addListener(ChannelListener listener) {
		// Duplicates are not checked, so a listener added twice is called twice per broadcast.
		listeners.add(listener);
	}

	public synchronized void removeListener(ChannelListener listener) {
		// Removes one occurrence of the listener.
		listeners.remove(listener);
	}

	private ParticipantProvider getStore() {
		// Participants are looked up from the session's repository on every call.
		return session.getParticipantRepository();
	}

	private void registerDefaultHandlers() {

		// Each default handler shares channelStore; if two of them report the same message type,
		// the one registered later wins.
		ServicePropertiesHandler servicePropertiesHandler = new ServicePropertiesHandler(channelStore);
		registerChannelMessageHandler(servicePropertiesHandler);

		HtmlInfoHandler htmlInfoHandler = new HtmlInfoHandler(channelStore);
		registerChannelMessageHandler(htmlInfoHandler);

		FailedRequestResponseHandler failedRequestResponseHandler = new FailedRequestResponseHandler(channelStore);
		registerChannelMessageHandler(failedRequestResponseHandler);
	}

}
