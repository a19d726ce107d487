/*
 * Declares callbacks for service lifecycle events: a scanned service, HTML state updates,
 * deactivation and errors, each keyed by service id.
 */
package nl.cyradex.kanta.connect;

import java.util.UUID;

import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.model.kantaconnect.TransientService;

public interface ServiceHandler {
	void onServiceError(UUID serviceId, final KantaException ex);

	void updateServiceState(UUID serviceId, String html);

	void handleServiceScanned(TransientService service);

	void deactivateService(UUID serviceId, String html);
}
