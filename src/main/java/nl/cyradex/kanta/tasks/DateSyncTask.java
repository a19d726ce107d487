/*
 * Runnable that holds a date and calls KantaClient.synchronizeChannels with it when run.
 */
package nl.cyradex.kanta.tasks;

import java.util.Date;

import nl.cyradex.kanta.KantaClient;

public class DateSyncTask implements Runnable {

	private KantaClient service;
	private Date date;
	
	public DateSyncTask(KantaClient service, Date date) {
		this.service = service;
		this.date = date;
	}

	@Override
	public void run() {
		service.synchronizeChannels(date);
	}

}
