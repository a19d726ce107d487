/*
 * Runnable that holds an int and passes it to KantaClient.updateUnreadCount when run.
 */
package nl.cyradex.kanta.tasks;

import nl.cyradex.kanta.KantaClient;

public class ChannelIdTask implements Runnable {
	
	private KantaClient service;
	private int value;

	public ChannelIdTask(KantaClient service, int value) {
		this.service = service;
		this.value = value;
	}

	@Override
	public void run() {
		service.updateUnreadCount(value);
	}

}
