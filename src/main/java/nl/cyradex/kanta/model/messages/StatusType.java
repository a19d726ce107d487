/*
 * Two-value availability status whose JSON form is the capitalized display string, read back
 * case-insensitively.
 */
package nl.cyradex.kanta.model.messages;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum StatusType {

    UNAVAILABLE("Unavailable"), AVAILABLE("Available");

    private String statusType;

    StatusType(final String statusType) {
        this.statusType = statusType;
    }

    @JsonValue
    public String getStringValue() {
        return statusType;
    }

    /**
     * Jackson builds the constant from JSON through this method: "available" and "AVAILABLE" both
     * give AVAILABLE, while unknown text or null gives null.
     */
    @JsonCreator
    public static StatusType getStatusType(final String input) {
        for (StatusType each : StatusType.values()) {
            if (each.statusType.equalsIgnoreCase(input)) {
                return each;
            }
        }
        return null;
    }

    /**
     * Compares against AVAILABLE's string, so AVAILABLE yields UNAVAILABLE and UNAVAILABLE yields
     * AVAILABLE.
     */
    public StatusType getOppositeStatus() {
        return statusType.equals(AVAILABLE.getStringValue()) ? UNAVAILABLE : AVAILABLE;
    }

}
