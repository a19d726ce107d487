/*
 * Runnable that holds an update-user-info message body and passes it to KantaClient.updateUserInfo
 * when run.
 */
package nl.cyradex.kanta.tasks;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.model.json.channel.message.UpdateUserInfoMessageBody;

public class UpdateUserInfoTask implements Runnable {
	
	private KantaClient service;
	private UpdateUserInfoMessageBody body;

	public UpdateUserInfoTask(KantaClient service, UpdateUserInfoMessageBody body) {
		this.service = service;
		this.body = body;
	}

	@Override
	public void run() {
		service.updateUserInfo(body);
	}

}
