package nl.cyradex.kanta.manager;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.callback.Refreshable;
import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.model.messages.ServiceSubscriptionUpdateMessage;

/**
 * Eagerly created singleton. It sets a sender's participant type from the service subscriptions
 * that sender shares with this user.
 */
public class SubscriptionUpdateHandler
{
	private final static String TAG = "KANTA " + SubscriptionUpdateHandler.class.getSimpleName();

	private static SubscriptionUpdateHandler instance = new SubscriptionUpdateHandler();

	private HashMap<UUID, Refreshable> callbacks = new HashMap<>();

	private SubscriptionUpdateHandler()
	{

	}

	public static SubscriptionUpdateHandler getInstance()
	{
		return instance;
	}

	public void handleIncomingMessage(Message m)
	{
		// Messages sent by the current user are not processed.
		if (!m.getParticipant().getParticipantId().equals(ParticipantManager.getInstance().getCurrentUser().getParticipantId()))
		{
			processSubscriptionUpdate(m);
		}
	}

	/**
	 * resets the subscriptions and sends them to other participants.
	 */
	public void resetSubscriptions()
	{
		// Order: publish our own subscriptions, switch the current user to
		// LOCAL_ADDRESSBOOK_PARTICIPANT, then re-run the stored updates from other participants.
		MessageManager.getInstance().sendServiceSubscription();
		ParticipantManager.getInstance().changeParticipantType(ParticipantManager.getInstance().getCurrentUser(), ParticipantType.LOCAL_ADDRESSBOOK_PARTICIPANT);
		//check all local participants if there are matching services.
		SubscriptionUpdateHandler.getInstance().checkLocalParticipants();
	}

	/**
	 * Process a subscription-update message
	 *
	 * @param m the subscription update message
	 */
	private void processSubscriptionUpdate(Message m)
	{
		ServiceSubscriptionUpdateMessage serviceSubscriptionUpdateMessage = JsonUtil.fromJson(m.getTextMessage(), ServiceSubscriptionUpdateMessage.class);
		// Messages that do not parse to a subscription update are skipped, and the waiting
		// callback is not fired.
		if (serviceSubscriptionUpdateMessage != null)
		{
			Log.d("KANTA", "Handling serviceDescriptionMessage: " + m.getTextMessage() + " from :" + m.getParticipant().getParticipantId());
			handleServiceMatch(serviceSubscriptionUpdateMessage.getServiceSubscriptionIds(), m.getParticipant());
			// The respondent's callback fires once, after the type change is stored.
			unregisterCallback(m.getParticipant().getParticipantId());
		}
	}

	/**
	 * Handle incoming service-subscription request:
	 * as soon as a match is found, promote the sender;
	 * otherwise an undefined sender becomes a normal participant.
	 *
	 * @param sentServices the services the sender is subscribed to
	 * @param sender       the participant that sent the subscriptions
	 */
	private void handleServiceMatch(List<UUID> sentServices, Participant sender)
	{
		@SuppressWarnings("unchecked")
		List<UUID> servicesToMatch = ServiceRequestManager.getInstance().getAllAddressBookIds();

		// check mutual services
		if (!Collections.disjoint(servicesToMatch, sentServices))
		{
			Log.d("KANTA", "Mutual services found");
			promoteParticipant(sender);
		}
		else
		{
			// Without a match, only UNDEFINED becomes NORMAL; every other type keeps its type.
			if (sender.getParticipantType() == ParticipantType.UNDEFINED)
			{
				ParticipantManager.getInstance().changeParticipantType(sender, ParticipantType.NORMAL);
			}
		}
	}

	/**
	 * promote a participant to the next level
	 *
	 * @param sender the participant to promote
	 */
	private void promoteParticipant(Participant sender)
	{
		// UNDEFINED becomes ADDRESSBOOK_PARTICIPANT and NORMAL becomes
		// LOCAL_ADDRESSBOOK_PARTICIPANT. Other types are left as they are.
		if (sender.getParticipantType() == ParticipantType.UNDEFINED)
		{
			ParticipantManager.getInstance().changeParticipantType(sender, ParticipantType.ADDRESSBOOK_PARTICIPANT);
		}
		else if (sender.getParticipantType() == ParticipantType.NORMAL)
		{
			ParticipantManager.getInstance().changeParticipantType(sender, ParticipantType.LOCAL_ADDRESSBOOK_PARTICIPANT);
		}
	}


	/**
	 * re-evaluates the latest subscription update messages of local participants for matching services
	 */
	private void checkLocalParticipants()
	{
		Log.d(TAG, "Checking local participants for matching services");
		List<Message> subscriptionUpdates = MessageManager.getInstance().getLatestSubscriptionMessages();

		Log.d(TAG, "Found a total of " + subscriptionUpdates.size() + " subscriptionUpdates");
		// There is no sender check here, unlike handleIncomingMessage.
		for (Message m : subscriptionUpdates)
		{
			processSubscriptionUpdate(m);
		}
	}

	public void registerCallback(Refreshable callback, UUID respondentId)
	{
		// One callback per respondent; a new registration replaces the old one without firing it.
		callbacks.put(respondentId, callback);
	}

	private void unregisterCallback(UUID respondentId)
	{
		Refreshable callback = callbacks.remove(respondentId);
		if (callback != null)
		{
			callback.onRefresh();
		}
	}

}
