/*
 * Manages participants of type SERVICE: it queries and counts them by service flags, loads, saves
 * and soft-deletes them, and keeps two maps of pending callbacks keyed by UUID. The single
 * instance is built when the class loads and takes the participant and service-flag DAOs from
 * DatabaseHelper at that moment, so the helper must already be usable. Flag queries join
 * participants to their flag rows, and matches are wrapped as KantaService objects. Removal runs
 * through AsyncRunner: it marks the participant removed, resets it to SCANNED and updates the
 * stored row.
 */
package nl.cyradex.kanta.manager;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import nl.cyradex.kanta.callback.IdentifiedCallback;
import nl.cyradex.kanta.callback.StringCallback;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.enums.ServiceFlag;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.model.KantaService;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.model.ServiceParticipantFlag;
import nl.cyradex.kanta.model.ServiceState;
import nl.cyradex.kanta.util.AsyncRunner;

public class ServiceManager {
    public final static String LOG_TAG = "KANTA " + ServiceManager.class.getSimpleName();

    /**
     * Built during class initialization, so the constructor's DAO lookups run as soon as the class
     * is first used.
     */
    public static ServiceManager instance = new ServiceManager();
    private Dao<ServiceParticipantFlag, Long> serviceParticipantFlagDao;
    private Dao<Participant, UUID> participantDao;

    /**
     * Pending handlers keyed by the handler's own identifier; adding a second one with the same
     * identifier replaces the first.
     */
    private Map<UUID, IdentifiedCallback> handlers;

    private Map<UUID, StringCallback> callbacks;

    private ServiceManager() {
        serviceParticipantFlagDao = DatabaseHelper.getInstance().getServiceParticipantFlagDao();
        participantDao = DatabaseHelper.getInstance().getParticipantDao();
        handlers = new HashMap<>();
        callbacks = new HashMap<>();
    }

    public static ServiceManager getInstance() {
        return instance;
    }

    /**
     * Builds two queries: flag rows whose serviceFlag is in flagFilters, and participants that are
     * active, non-removed services, optionally limited to participantIds. Joining them keeps only
     * participants with a matching flag row, and grouping by serviceIdentifier gives one row per
     * service. Errors produce an empty list.
     */
    public List<KantaService> findServices(List<ServiceFlag> flagFilters, List<UUID> participantIds) {
        List<KantaService> dataSet = new ArrayList<>();

        try {
            QueryBuilder<ServiceParticipantFlag, Long> serviceParticipantFlagQuery = serviceParticipantFlagDao.queryBuilder();
            Where<ServiceParticipantFlag, Long> serviceParticipantFlagWhere = serviceParticipantFlagQuery.where();
            serviceParticipantFlagWhere.in("serviceFlag", flagFilters);

            QueryBuilder<Participant, UUID> participantQuery = participantDao.queryBuilder();
            Where<Participant, UUID> participantWhere = participantQuery.where();
            participantWhere.eq("participantType", ParticipantType.SERVICE);
            participantWhere.and().eq("serviceState", ServiceState.ACTIVE);
            participantWhere.and().eq("isRemoved", false);
            // Skipped for an empty list, so "no ids" means every service rather than none.
            if (participantIds.size() > 0) {
                participantWhere.and().in("_id", participantIds);
            }
            participantQuery.groupBy("serviceIdentifier");

            List<Participant> foundServices = participantQuery
                    .join(serviceParticipantFlagQuery)
                    .query();

            if (foundServices != null && foundServices.size() > 0) {
                for (Participant service : foundServices) {
                    dataSet.add(new KantaService(service));
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(LOG_TAG, "Error while executing service query", e);
        }

        return dataSet;
    }

    /**
     * Same as findServices with no restriction on participant ids.
     */
    public List<KantaService> findServicesByFlags(List<ServiceFlag> flagFilters) {
        return findServices(flagFilters, Collections.<UUID>emptyList());
    }

    /**
     * Returns non-removed, non-blocked services in no set order; on a failed query it returns
     * null, not an empty list.
     */
    public ArrayList<Participant> getServices() {
        ArrayList<Participant> contacts = null;

        try {
            contacts = (ArrayList<Participant>) this.participantDao.query(
                    participantDao.queryBuilder().where()
                    .eq("participantType", ParticipantType.SERVICE).and()
                    .eq("isRemoved", false).and()
                    .eq("isBlocked", false)
                    .prepare()
            );
        } catch (SQLException e) {
            ErrorLogger.logError(LOG_TAG, "Error querying all services", e);
        }

        return contacts;
    }

    /**
     * Uses the same flag join and grouping as findServices but filters only on participant type,
     * so inactive and removed services are counted too; on error it logs through Log and returns
     * 0.
     */
    public long countServices(List<ServiceFlag> flagFilters) {
        long result = 0;

        try {
            QueryBuilder<ServiceParticipantFlag, Long> serviceParticipantFlagQuery = serviceParticipantFlagDao.queryBuilder();
            Where<ServiceParticipantFlag, Long> serviceParticipantFlagWhere = serviceParticipantFlagQuery.where();
            serviceParticipantFlagWhere.in("serviceFlag", flagFilters);

            QueryBuilder<Participant, UUID> participantQuery = participantDao.queryBuilder();
            Where<Participant, UUID> participantWhere = participantQuery.where();
            participantWhere.eq("participantType", ParticipantType.SERVICE);
            participantQuery.groupBy("serviceIdentifier");

            final long count = participantQuery
                    .join(serviceParticipantFlagQuery)
                    .countOf();

            result = count;

        } catch (SQLException e) {
            Log.e(LOG_TAG, "Error while executing service query", e);
        }

        return result;
    }

    public void saveService(KantaService service) {
        try {
            participantDao.createOrUpdate(service);
        } catch (SQLException e) {
            ErrorLogger.logError("KANTA-CONNECT", "Could not create or update service", e);
        }
    }

    public KantaService getService(UUID serviceId) {
        try {
            Participant participant = participantDao.queryForId(serviceId);
            if (participant != null) {
                return new KantaService(participant);
            }
        } catch (SQLException e) {
            ErrorLogger.logError(LOG_TAG, "Error while retrieving addressBook", e);
        }
        return null;
    }

    /**
     * Returns at once while the work runs in the background; the service first leaves its query
     * channel, then is marked removed, reset to SCANNED and updated in place rather than deleted.
     */
    public void deleteService(final UUID serviceId) {
        AsyncRunner.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Participant service = participantDao.queryForId(serviceId);
                    removeQueryChannel(service);

                    service.setRemoved(true);
                    service.setServiceState(ServiceState.SCANNED);

                    participantDao.update(service);
                } catch (SQLException e) {
                    ErrorLogger.logError(LOG_TAG, "Error deleting service", e);
                }
            }
        });
    }

    /**
     * Does nothing when the service has no query channel.
     */
    private void removeQueryChannel(Participant service) {
        if (service.getQueryChannel() != null) {
            ChannelManager.getInstance().leaveChannel(service.getQueryChannel().getChannelId());
        }
    }

    /**
     * Changes the given object itself and then persists it with createOrUpdate.
     */
    public void updateServiceState(ServiceState newServiceState, KantaService kantaService) {
        kantaService.setServiceState(newServiceState);
        getInstance().saveService(kantaService);
    }

    /**
     * Stored under cb.getIdentifier(); a later removeHandler call with that identifier fires it.
     */
    public void addHandler(IdentifiedCallback cb) {
        handlers.put(cb.getIdentifier(), cb);
    }

    /**
     * An unknown identifier does nothing. Otherwise the handler is dropped and then run once:
     * handle() when success is false, execute() when true.
     */
    public void removeHandler(UUID identifier, boolean success) {
        final IdentifiedCallback cb = handlers.remove(identifier);
        if (cb != null) {
            if (!success) {
                cb.handle();
            } else {
                cb.execute();
            }
        }
    }

    public void addCallback(UUID identifier, StringCallback cb) {
        callbacks.put(identifier, cb);
    }

    /**
     * Passes a null message, so a call with success true ends in execute().
     */
    public void removeCallback(UUID identifier, boolean success) {
        finishCallback(identifier, success, null);
    }

    /**
     * The callback is removed before it runs, so it fires at most once. With success false it
     * calls handleSuccess(message); with success true, a non-null message goes to handleFailure
     * and a null one to execute().
     */
    public void finishCallback(UUID identifier, boolean success, String message) {
        final StringCallback cb = callbacks.remove(identifier);
        if (cb != null) {
            if (!success) {
                cb.handleSuccess(message);
            } else {
                if (message != null) {
                    cb.handleFailure(message);
                } else {
                    cb.execute();
                }
            }
        }
    }

    /**
     * Loads the service, changes it and saves it; for an unknown id the lookup returns null.
     */
    public void updateHtmlInfo(UUID serviceIdentifier, String htmlInfo) {
        KantaService service = getService(serviceIdentifier);
        service.setHtmlInfoMessage(htmlInfo);
        saveService(service);
    }

    /**
     * Like deleteService, this runs in the background and soft-deletes the service, but it does
     * not leave the query channel, and after saving it also marks the participant blocked through
     * ParticipantManager.
     */
    public void markServiceRemoved(final UUID serviceId) {
        AsyncRunner.submit(new Runnable() {
            @Override
            public void run() {
                KantaService service = getService(serviceId);
                service.setRemoved(true);
                service.setServiceState(ServiceState.SCANNED);
                saveService(service);
                ParticipantManager.getInstance().setParticipantBlocked(serviceId, true);
            }
        });
    }
}
