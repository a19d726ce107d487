/*
 * Runnable that calls KantaClient.synchronizeUserRemovedFromChannel, so that synchronization can
 * be scheduled.
 */
package nl.cyradex.kanta.tasks;

import nl.cyradex.kanta.KantaClient;

public class SyncTask implements Runnable {
	private KantaClient service;

	public SyncTask(KantaClient service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.synchronizeUserRemovedFromChannel();
	}
}
