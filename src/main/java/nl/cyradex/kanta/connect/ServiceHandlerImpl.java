/*
 * Turns service events into stored KantaService state and settles the handler and callback that
 * ServiceManager keeps for each service id. A scan creates or reuses the service, marks it
 * SCANNED, attaches its query channel and stores its flags. State updates and deactivation store
 * the HTML and finish the callback, with a boolean telling the two apart. Errors and flag failures
 * both go through disconnectService, which removes the handler and the callback with true.
 */
package nl.cyradex.kanta.connect;

import java.sql.SQLException;
import java.util.UUID;

import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.ServiceManager;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.KantaService;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.model.ServiceParticipantFlag;
import nl.cyradex.kanta.model.ServiceState;
import nl.cyradex.kanta.model.kantaconnect.TransientService;
import nl.cyradex.kanta.model.service.ServiceHook;
import nl.cyradex.kanta.model.service.ServiceProperty;

public class ServiceHandlerImpl implements ServiceHandler {
	private final boolean enabled;
	private static final String logTag = "KANTA " + ServiceHandlerImpl.class.getSimpleName();

	public ServiceHandlerImpl() {
		this.enabled = true;
	}

	@Override
	public void handleServiceScanned(final TransientService transientService) {
		KantaService service = ServiceManager.getInstance().getService(transientService.getServiceId());
		if (service == null) {
			Participant participant = Participant.fromTransientParticipant(transientService.getTransientParticipant());
			service = new KantaService(participant);
		}
		service.setServiceDescription(transientService.getServiceDescription());
		service.setServiceIdentifier(transientService.getServiceIdentifier());
		service.setServiceState(ServiceState.SCANNED);
		service.setParticipantType(ParticipantType.SERVICE);
		service.setRemoved(false);

		final Channel queryChannel = ChannelManager.getInstance().getChannelById(transientService.getQueryChannelId());
		if (queryChannel != null) {
			service.setQueryChannel(queryChannel);
			ServiceManager.getInstance().saveService(service);
		} else {
			onServiceError(transientService.getServiceId(),
					new KantaException("QueryChannel not known when service was received"));
			return;
		}
		// Flags are written after saveService because each flag row points at the saved service as
		// its participant.
		createServiceFlags(transientService, service);
		ParticipantManager.getInstance().setParticipantBlocked(service.getParticipantId(), false);
		ServiceManager.getInstance().removeHandler(transientService.getServiceId(), false);
	}

	/**
	 * Properties and hooks become the same kind of ServiceParticipantFlag row, each typed by its
	 * flag's type. An SQLException part-way keeps the rows already created, marks the service
	 * FAILED and disconnects it. handleServiceScanned still unblocks the participant and removes
	 * the handler afterwards.
	 */
	private void createServiceFlags(final TransientService transientService, KantaService service) {
		try {
			for (final ServiceProperty flag : transientService.getProperties()) {
				ServiceParticipantFlag flagObject = new ServiceParticipantFlag();
				flagObject.setParticipant(service);
				flagObject.setServiceFlag(flag.getServiceFlag());
				flagObject.setServiceFlagType(flag.getServiceFlag().getType());
				DatabaseHelper.getInstance().getServiceParticipantFlagDao().create(flagObject);
			}
			for (final ServiceHook flag : transientService.getHooks()) {
				ServiceParticipantFlag flagObject = new ServiceParticipantFlag();
				flagObject.setParticipant(service);
				flagObject.setServiceFlag(flag.getServiceFlag());
				flagObject.setServiceFlagType(flag.getServiceFlag().getType());
				DatabaseHelper.getInstance().getServiceParticipantFlagDao().create(flagObject);
			}
			service.setServiceDescription(transientService.getServiceDescription());
			ParticipantManager.getInstance().updateParticipant(service);
		} catch (SQLException e) {
			ServiceManager.getInstance().updateServiceState(ServiceState.FAILED, service);
			ErrorLogger.logError(logTag, "Exception while creating ServiceParticipantFlags", e);
			disconnectService(transientService.getServiceId());
		}
	}

	@Override
	public void updateServiceState(UUID serviceId, final String html) {
		ServiceManager.getInstance().updateHtmlInfo(serviceId, html);
		ServiceManager.getInstance().finishCallback(serviceId, false, html);
	}

	@Override
	public void deactivateService(UUID serviceId, String html) {
		ServiceManager.getInstance().updateHtmlInfo(serviceId, html);
		ServiceManager.getInstance().finishCallback(serviceId, true, html);
	}

	@Override
	public void onServiceError(UUID serviceId, final KantaException ex) {
		ErrorLogger.logError(logTag, "Error while connecting to service", ex);
		disconnectService(serviceId);
	}

	private void disconnectService(UUID serviceId) {
		ServiceManager.getInstance().removeHandler(serviceId, true);
		ServiceManager.getInstance().removeCallback(serviceId, true);
	}
}
