package me.brilano.dto.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * This enum represent the mode of the server in the Data Center Visualization tree.
 *
 *
**/


public enum Mode {
    /**
     * Enumerations with the given intValue & status:
     * 1 -> ZUTA_MODE
     * 2 -> STANDARD_MODE
     */
    ZUTA_MODE(1, "ZUTA_MODE"),
    STANDARD_MODE(2, "STANDARD_MODE");

    /**
     * Stored by ModeDBConverter, so 1 and 2 must stay stable and unique.
     */
    private final int intValue;
    private final String status;

    /**
     * Static initializer. Creating the Map<Integer, Mode> BY_INT_VALUE
     * contains the enumeration instance per its int value.
     */
    private final static Map<Integer, Mode> BY_INT_VALUE;

    static {
        // Built once at class load. A duplicate intValue would overwrite the earlier entry.
        BY_INT_VALUE = new HashMap<>();
        for (Mode mode : values()) {
            BY_INT_VALUE.put(mode.intValue, mode);
        }
    }

    /**
     * Private constructor for enumerations.
     *
     * @param intValue The integer value for the mode.
     * @param status The name of the enumeration.
     */
    Mode(int intValue, String status) {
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
     * Get the mode associated with the provided int value.
     *
     * @param intValue The int value of the enumeration we would like to get
     *
     * @return The enumeration we would like to get.
     */
    public static Mode getModeByIntValue(int intValue) {
        // Returns null for any int other than 1 or 2.
        return BY_INT_VALUE.get(intValue);
    }

}
