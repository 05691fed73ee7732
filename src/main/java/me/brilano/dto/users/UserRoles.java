/*
 * Defines the user roles, each carrying a database value, a short role name and a key, with a
 * lookup from database value to constant and a JSON listing of every role. With the OBJECT shape,
 * Jackson writes each constant as an object built from its getters instead of its bare name, and
 * that is what getRoles returns.
 */
package me.brilano.dto.users;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum UserRoles {

    ROLE_ADMIN("ROLE_ADMIN", "ADMIN", "ROLE_ADMIN"),
    ROLE_USER("ROLE_USER", "USER", "ROLE_USER");

    private static final Logger logger = LoggerFactory.getLogger(UserRoles.class);
    private final String dbValue;
    private final String role;
    private final String key;

    UserRoles(String dbValue, String role, String key) {
        this.dbValue = dbValue;
        this.role = role;
        this.key = key;
    }

    public String getDbValue() {
        return dbValue;
    }

    public String getRole() {
        return role;
    }

    public String getKey() {
        return key;
    }

    private static final Map<String, UserRoles> BY_DB_VALUE = new HashMap<>();

    static {
        // Enum constants exist before this static block runs, so values() already returns both of
        // them here.
        for (UserRoles userRoles : UserRoles.values()) {
            BY_DB_VALUE.put(userRoles.dbValue, userRoles);
        }
    }

    /**
     * Returns null for any string that is not a dbValue, null included.
     */
    public static UserRoles getUserRolesByDbValue(String dbValue) {
        return BY_DB_VALUE.get(dbValue);
    }

    public static String getRoles() {
        try {
            // Array order follows HashMap iteration, not declaration order.
            return new ObjectMapper().writeValueAsString(BY_DB_VALUE.values());
        } catch (JsonProcessingException e) {
            logger.error("Can't parse Users Roles list from enum");
            return null;
        }
    }

    @Override
    public String toString() {
        // key is left out of the text, e.g. UserRoles[dbValue='ROLE_USER', role='USER'].
        return new StringJoiner(", ", UserRoles.class.getSimpleName() + "[", "]")
                .add("dbValue='" + dbValue + "'")
                .add("role='" + role + "'")
                .toString();
    }
}
