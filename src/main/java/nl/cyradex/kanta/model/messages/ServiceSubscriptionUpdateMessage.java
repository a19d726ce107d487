/*
 * Message body listing service subscription ids. The list is created empty at construction, so the
 * getter never returns null, and callers get the live list rather than a copy.
 */
package nl.cyradex.kanta.model.messages;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.model.json.MessageBody;

public class ServiceSubscriptionUpdateMessage extends MessageBody {

	private List<UUID> serviceSubscriptionIds = new ArrayList<UUID>();

	/**
	 * Replaces the contents rather than appending: for example, holding [a, b] and passing [c]
	 * leaves [c]. A null argument throws only after the clear, which leaves the list empty.
	 */
	public void addServiceSubscriptionIds(List<UUID> serviceSubscriptionIds) {
		this.serviceSubscriptionIds.clear();
		this.serviceSubscriptionIds.addAll(serviceSubscriptionIds);
	}

	public List<UUID> getServiceSubscriptionIds() {
		return serviceSubscriptionIds;
	}

}
