package me.brilano.dto.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * This enum represent the communication status of components.
 *
**/

public enum CommunicationStatus {
    /**
     * Enumerations with the given intValue & statusString:
     * 1 -> Never - Never tried to communicate
     * 2 -> COMMUNICATION_PROBLEM - Cannot communicate
     * 3 -> OK
     */
    NEVER(1, "NEVER"),
    COMMUNICATION_PROBLEM(2, "COMMUNICATION_PROBLEM"),
    OK(3, "OK");

    /**
     * Stored by CommunicationStatusDBConverter, so the numbers 1 to 3 must stay stable and unique.
     */
    private final int intValue;
    private final String status;

    /**
     * Static initializer. Creating the Map<Integer, CommunicationStatus> BY_INT_VALUE
     * contains the enumeration instance per its int value.
     */
    private final static Map<Integer, CommunicationStatus> BY_INT_VALUE;

    static {
        // Built once at class load. A repeated intValue would overwrite the earlier entry.
        BY_INT_VALUE = new HashMap<>();
        for (CommunicationStatus communicationStatus : values()) {
            BY_INT_VALUE.put(communicationStatus.intValue, communicationStatus);
        }
    }

    /**
     * Enum constructors are implicitly private.
     */
    CommunicationStatus(int intValue, String status) {
        this.status = status;
        this.intValue = intValue;
    }

    /**
     * Getter for the intValue.
     *
     * @return The int value
     */
    public int getIntValue() {
        return intValue;
    }

    /**
     * Getter for the name.
     *
     * @return The name
     */
    public String getStatus() {
        return status;
    }

    /**
     * Get the status associated with the provided int value.
     *
     * @param intValue The int value of the enumeration we would like to get
     *
     * @return The enumeration we would like to get.
     */
    public static CommunicationStatus getCommunicationStatusByIntValue(int intValue) {
        // Returns null when no constant has this int, including 0.
        return BY_INT_VALUE.get(intValue);
    }
}
