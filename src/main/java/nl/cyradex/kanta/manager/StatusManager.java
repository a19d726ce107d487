package nl.cyradex.kanta.manager;

import nl.cyradex.kanta.model.messages.StatusType;

/**
 * Singleton holding the current user's availability in memory, as LocationManager holds the current location. Null
 * until first set.
 */
public class StatusManager {

    private static StatusManager INSTANCE;

    private StatusType status;

    private StatusManager() {

    }

    public static StatusManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StatusManager();
        }
        return INSTANCE;
    }

    public StatusType getStatus() {
        return status;
    }

    public void setStatus(StatusType status) {
        this.status = status;
    }
}
