/*
 * Runnable that calls KantaClient.createMetaChannelIfMissing, so the check can run off the
 * caller's thread.
 */
package nl.cyradex.kanta.tasks;

import nl.cyradex.kanta.KantaClient;

public class ConnectTask implements Runnable {
	
	private KantaClient service;

	public ConnectTask(KantaClient service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.createMetaChannelIfMissing();
	}

}
