/*
 * Declares access to the meta channel in transient form and a check that a channel exists.
 */
package nl.cyradex.kanta.connect;

import java.util.UUID;

import nl.cyradex.kanta.model.kantaconnect.TransientChannel;

public interface MetaChannelProvider {
	TransientChannel getMetaChannel();

	boolean hasChannel(UUID channelId);
}
