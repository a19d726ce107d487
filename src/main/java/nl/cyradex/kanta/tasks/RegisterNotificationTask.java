/*
 * Runnable that holds a notification registration body and passes it to
 * KantaClient.registerNotification when run.
 */
package nl.cyradex.kanta.tasks;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.model.json.RegisterNotificationBody;

public class RegisterNotificationTask implements Runnable {

	private final KantaClient service;
	private final RegisterNotificationBody body;
	
	
	public RegisterNotificationTask(RegisterNotificationBody body, KantaClient service) {
		this.service = service;
		this.body = body;
	}

	@Override
	public void run() {
		service.registerNotification(body);
	}

}
