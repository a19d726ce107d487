/*
 * Keeps a process-wide map from message id to callback. A sender registers before sending and is
 * notified once the matching ack arrives; handleAck parses the ack body, removes the entry and
 * calls it.
 */
package nl.cyradex.kanta.util;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.model.json.AckMessageBody;
import nl.cyradex.kanta.model.json.JsonMessage;

public class AckListeners {
    public interface AckListener {
		public void onAck();
	}
	public static ConcurrentHashMap<UUID, AckListener> ackListeners = new ConcurrentHashMap<UUID, AckListener>();

	public static void handleAck(JsonMessage jsonMessage){
		AckMessageBody ackMessageBody = JsonUtil.fromJsonTree(jsonMessage.getBody(), AckMessageBody.class);
    	if (ackMessageBody != null) {
			// Removing the entry instead of reading it means each listener fires at most once, and
			// a later duplicate ack only logs.
			AckListener ackListener = ackListeners.remove(ackMessageBody.getMessageId());
			if (ackListener != null) {
				ackListener.onAck();
			}
			else {
				AppLogger.info("No AckListener found for messageId " + ackMessageBody.getMessageId());
			}
    	}
    	else{
    		AppLogger.error("AccMessageBody is null");
    	}
	}

	public static void register(UUID messageId, AckListener ackListener){
		ackListeners.put(messageId, ackListener);
	}

}
