package me.brilano.dto.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * This enum represent the components in the Data Center Visualization tree.
 *
 *
**/
public enum DataCenterComponent {
    /**
     * Enumerations with the given intValue & componentName:
     * 1 -> DATA_CENTER
     * 2 -> ROW
     * 3 -> RACK
     * 4 -> HRU
     * 5 -> CHASSIS
     * 6 -> SERVER
     * 7 -> ALARM
     * 8 -> CPU
     * 9 -> SDC
     * 10 -> USER
     * 11 -> GPU
     */
    DATA_CENTER(1, "DATA_CENTER"),
    ROW(2, "ROW"),
    RACK(3, "RACK"),
    HRU(4, "HRU"),
    CHASSIS(5, "CHASSIS"),
    SERVER(6, "SERVER"),
    ALARM(7, "ALARM"),
    CPU(8, "CPU"),
    SDC(9, "SDC"),
    /**
     * The name is "User", not upper case like the others, so getComponentName() does not always
     * equal name().
     */
    USER(10, "User"),
    GPU(11, "GPU");

    /**
     * Persisted through DataCenterComponentDBConverter, so the numbers 1 to 11 must stay stable
     * and unique.
     */
    private final int intValue;
    private final String componentName;

    /**
     * Static initializer. Creating the Map<Integer, DataCenterComponent> BY_INT_VALUE
     * contains the enumeration instance per its int value.
     */
    private final static Map<Integer, DataCenterComponent> BY_INT_VALUE;

    static {
        // Filled once at class load. A duplicate intValue would silently replace the earlier
        // constant.
        BY_INT_VALUE = new HashMap<>();
        for (DataCenterComponent dataCenterComponent : values()) {
            BY_INT_VALUE.put(dataCenterComponent.intValue, dataCenterComponent);
        }
    }

    /**
     * Private constructor for enumerations.
     *
     * @param intValue The int value of the enumeration
     * @param componentName The name of the enumeration
     */
    DataCenterComponent(int intValue, String componentName) {
        this.componentName = componentName;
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
    public String getComponentName() {
        return componentName;
    }

    /**
     * Get the component associated with the provided int value.
     *
     * @param intValue The int value of the enumeration we would like to get
     *
     * @return The enumeration we would like to get.
     */
    public static DataCenterComponent getDataCenterComponentByIntValue(int intValue) {
        // Returns null for values outside 1 to 11.
        return BY_INT_VALUE.get(intValue);
    }
}
