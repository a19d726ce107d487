/*
 * Runnable that holds a channel id and a boolean flag and passes both to
 * KantaClient.blockParticipant when run.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;

import nl.cyradex.kanta.KantaClient;

public class ChannelFlagTask implements Runnable {
	
	private KantaClient service;
	private UUID channelId;
	private boolean flag;

	public ChannelFlagTask(KantaClient service, UUID channelId, boolean flag) {
		this.service = service;
		this.channelId = channelId;
		this.flag = flag;
	}

	@Override
	public void run() {
		service.blockParticipant(channelId, flag);
	}

}
