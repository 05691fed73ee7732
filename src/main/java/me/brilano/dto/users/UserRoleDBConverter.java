/*
 * Stores each UserRoles constant in a string column as its dbValue and maps stored strings back
 * through the enum's lookup table.
 */
package me.brilano.dto.users;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Converter for Users Roles
 */
@Converter
public class UserRoleDBConverter implements AttributeConverter<UserRoles, String> {

    @Override
    public String convertToDatabaseColumn(UserRoles attribute) {
        return attribute.getDbValue();
    }

    @Override
    public UserRoles convertToEntityAttribute(String dbData) {
        // A string matching no dbValue yields null.
        return UserRoles.getUserRolesByDbValue(dbData);
    }
}
