package me.brilano.dto.constants;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AlarmActionType: Alarm Action Types -> this dto is an enum for the action types.
 *
**/
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum AlarmActionType {

    /**
     * Enumerations with the given intValue, type & key:
     * SEND_SMS   -> Send SMS
     * SEND_EMAIL -> Send Email
     */
    SEND_SMS(1, "Send SMS", "SEND_SMS"),
    SEND_EMAIL(2, "Send Email", "SEND_EMAIL");

    private final static Logger logger = LoggerFactory.getLogger(AlarmActionType.class);

    /**
     * intValue is what AlarmActionTypeDBConverter stores, so existing numbers must not change and
     * must stay unique. A duplicate would overwrite the earlier entry in BY_INT_VALUE.
     */
    private final int intValue;
    private final String actionType;
    private final String key;

    /**
     * Static initializer. Creating the Map<Integer, AlarmActionType> BY_INT_VALUE
     * contains the enumeration instance per its int value.
     */
    private final static Map<Integer, AlarmActionType> BY_INT_VALUE;

    static {
        // Filled once when the class loads, after all constants exist. Nothing else writes to it.
        BY_INT_VALUE = new HashMap<>();
        for (AlarmActionType alarmActionType : values()) {
            BY_INT_VALUE.put(alarmActionType.intValue, alarmActionType);
        }
    }

    /**
     * Private constructor for enumerations.
     *
     * @param intValue The int value of the enumeration
     * @param actionType The name of the enumeration
     * @param key The key of the enumeration
     */
    private AlarmActionType(int intValue, String actionType, String key) {
        this.actionType = actionType;
        this.intValue = intValue;
        this.key = key;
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
     * Getter for the actionType.
     *
     * @return The action type
     */
    public String getActionType() {
        return actionType;
    }

    /**
     * Get the action type associated with the provided int value.
     *
     * @param intValue The int value of the enumeration we would like to get
     *
     * @return The enumeration we would like to get.
     */
    public static AlarmActionType getAlarmActionTypeByIntValue(int intValue) {
        // Returns null for an int with no matching constant.
        return BY_INT_VALUE.get( intValue );
    }

    /**
     * Getter for the key.
     *
     * @return The key
     */
    public String getKey() {
        return key;
    }

    /**
     * Serializes the alarm action types held in BY_INT_VALUE to JSON.
     *
     * @return JSON list of action types, or null if serialization fails.
     */
    public static String getActions() {
        try {
            // The OBJECT shape makes each entry serialize with its getter properties rather than
            // its name. The order follows HashMap iteration, not declaration order.
            return new ObjectMapper().writeValueAsString(BY_INT_VALUE.values());
        } catch (JsonProcessingException e) {
            logger.error("Can't parse Actions list from enum");
            // Callers get null instead of an exception when serialization fails.
            return null;
        }
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", AlarmActionType.class.getSimpleName() + "[", "]")
                .add("intValue=" + intValue)
                .add("actionType='" + actionType + "'")
                .add("key='" + key + "'")
                .toString();
    }
}
