/*
 * Defers one call on a KantaClient. The arguments are fixed when the object is built, so whichever
 * thread runs it later uses those values, not any the caller holds by then.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;

import nl.cyradex.kanta.KantaClient;

/**
 * Passes service id and flag to notifyDeviceFlag when run.
 */
public class ConnectServiceMessage implements Runnable {

	private KantaClient service;
	private UUID serviceId;
	private boolean flag;

	public ConnectServiceMessage(KantaClient service, UUID serviceId, boolean flag) {
		this.service = service;
		this.serviceId = serviceId;
		this.flag = flag;
	}

	@Override
	public void run() {
		service.notifyDeviceFlag(serviceId, flag);
	}

}
