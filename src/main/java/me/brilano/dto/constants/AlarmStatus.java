package me.brilano.dto.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * AlarmStatus: Alarm Status enum.
 *
**/

public enum AlarmStatus {
    /**
     * Enumerations with the given intValue & statusString:
     * 1 -> ON
     * 2 -> ACKNOWLEDGE
     * 3 -> OFF
     * 4 -> CLEAR
     */
    ON(1, "ON"),
    ACKNOWLEDGE(2, "ACKNOWLEDGE"),
    OFF(3, "OFF"),
    CLEAR(4, "CLEAR");

    /**
     * The int is the stored database value, so 1 to 4 must keep their meaning and stay unique
     * across constants.
     */
    private final int intValue;
    private final String status;

    /**
     * Static initializer. Creating the Map<Integer, AlarmStatus> BY_INT_VALUE
     * contains the enumeration instance per its int value.
     */
    private final static Map<Integer, AlarmStatus> BY_INT_VALUE;

    static {
        // Built once when the class loads. A duplicate intValue would silently replace the earlier
        // constant.
        BY_INT_VALUE = new HashMap<>();
        for (AlarmStatus alarmStatus : values()) {
            BY_INT_VALUE.put(alarmStatus.intValue, alarmStatus);
        }
    }

    /**
     * Private constructor for enumerations.
     *
     * @param intValue The int value of the enumeration
     * @param status The name of the enumeration
     */
    private AlarmStatus(int intValue, String status) {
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
    public static AlarmStatus getAlarmStatusByIntValue(int intValue) {
        // Returns null for any int outside 1 to 4.
        return BY_INT_VALUE.get( intValue );
    }
}
