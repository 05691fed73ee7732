/*
 * Alarm severity levels, each with an int code from 0 to 4, a display name and a key. A lookup map
 * built at class load turns stored codes back into constants for SeverityDBConverter. With
 * Jackson's OBJECT shape, each constant serializes as an object of its getter properties rather
 * than as a bare name, which is how getSeverities produces its JSON list.
 */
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
 * Severity: Severity enum -> this dto contains an enum of the Severity
 *
**/

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum Severity {

    /**
     * Enumerations with the given intValue, severityName & key:
     * OK -> Ok -> 0
     * WARNING -> Warning -> 1
     * MINOR -> Minor -> 2
     * MAJOR -> Major -> 3
     * CRITICAL -> Critical -> 4
     */
    OK(0, "Ok", "OK"),
    WARNING(1, "Warning", "WARNING"),
    MINOR(2, "Minor", "MINOR"),
    MAJOR(3, "Major", "MAJOR"),
    CRITICAL(4, "Critical", "CRITICAL");

    private final static Logger logger = LoggerFactory.getLogger(Severity.class);

    private final int intValue;
    private final String severityName;
    private final String key;

    // initializer. creating map for int, severity
    private final static Map<Integer, Severity> BY_INT_VALUE;

    static {
        // The map is filled in a static block because it runs after all constants are constructed,
        // while static fields are still unset inside the enum constructor; a duplicate code would
        // overwrite the earlier entry.
        BY_INT_VALUE = new HashMap<>();
        for (Severity severity : values()) {
            BY_INT_VALUE.put(severity.intValue, severity);
        }
    }

    // private constructor for enumerations
    private Severity(int intValue, String severityName, String key) {
        this.severityName = severityName;
        this.intValue = intValue;
        this.key = key;
    }

    public int getIntValue() {
        return intValue;
    }

    public String getSeverityName() {
        return severityName;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns null for codes outside 0 to 4; a null Integer passed in is unboxed and throws
     * NullPointerException.
     */
    public static Severity getSeverityByIntValue(int intValue) {
        return BY_INT_VALUE.get(intValue);
    }

    /**
     * Produces a JSON array whose elements carry intValue, severityName and key, e.g. for MAJOR 3,
     * "Major", "MAJOR"; callers must handle null, returned after logging a serialization failure.
     */
    public static String getSeverities() {
        try {
            return new ObjectMapper().writeValueAsString(BY_INT_VALUE.values());
        } catch (JsonProcessingException e) {
            logger.error("Can't parse Alarms Severities list from enum");
            return null;
        }
    }

    @Override
    public String toString() {
        // Example: MAJOR gives Severity[intValue=3, severityName='Major', key='MAJOR'].
        return new StringJoiner(", ", Severity.class.getSimpleName() + "[", "]")
                .add("intValue=" + intValue)
                .add("severityName='" + severityName + "'")
                .add("key='" + key + "'")
                .toString();
    }
}
