package me.brilano.dto.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * This enum represent the operatingSystem in the Data Center Visualization tree.
 *
 *
**/

public enum OperatingSystem {
    /**
     * Enumerations with the given intValue & operatingSystem:
     * 1 -> WINDOWS
     * 2 -> LINUX
     */
    WINDOWS(1, "WINDOWS"),
    LINUX(2, "LINUX");

    /**
     * Stored by OperatingSystemDBConverter, so 1 and 2 must stay stable and unique.
     */
    private final int intValue;
    private final String operatingSystem;

    /**
     * Static initializer. Creating the Map<Integer, OperatingSystem> BY_INT_VALUE
     * contains the enumeration instance per its int value.
     */
    private final static Map<Integer, OperatingSystem> BY_INT_VALUE;

    static {
        // Built once at class load. A duplicate intValue would overwrite the earlier entry.
        BY_INT_VALUE = new HashMap<>();
        for (OperatingSystem operatingSystem : values()) {
            BY_INT_VALUE.put(operatingSystem.intValue, operatingSystem);
        }
    }

    /**
     * Private constructor for enumerations.
     *
     * @param intValue The integer value for the operating system.
     * @param operatingSystem The name of the enumeration.
     */
    OperatingSystem(int intValue, String operatingSystem) {
        // The parameter shadows the field, so "this." is required here.
        this.operatingSystem = operatingSystem;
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
    public String getOperatingSystem() {
        return operatingSystem;
    }

    /**
     * Get the operating system associated with the provided int value.
     *
     * @param intValue The int value of the enumeration we would like to get
     *
     * @return The enumeration we would like to get.
     */
    public static OperatingSystem getOperatingSystemByIntValue(int intValue) {
        // Returns null for any int other than 1 or 2.
        return BY_INT_VALUE.get(intValue);
    }
}
