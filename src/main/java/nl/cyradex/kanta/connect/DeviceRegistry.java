/*
 * Declares device bookkeeping for multi-device sessions: updating context, checking registration
 * by socket session, and removal.
 */
package nl.cyradex.kanta.connect;

import java.util.UUID;

import nl.cyradex.kanta.model.multidevice.MultiDeviceContext;

public interface DeviceRegistry {
	public void updateDeviceContext(final MultiDeviceContext devicecontext);

	public boolean isDeviceRegistered(final String socketSessionId);

	public void removeDevice(UUID socketSessionId);
}
