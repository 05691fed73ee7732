package me.brilano.dto.constants;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * This class is used to transform the enum type OperatingSystem into the int value for database and back for Java usage.
 *
**/

@Converter
public class OperatingSystemDBConverter implements AttributeConverter<OperatingSystem, Integer> {
    @Override
    public Integer convertToDatabaseColumn(OperatingSystem attribute) {
        // A null attribute throws NullPointerException.
        return attribute.getIntValue();
    }

    @Override
    public OperatingSystem convertToEntityAttribute(Integer dbData) {
        // A null column throws on unboxing, and an unknown number gives null.
        return OperatingSystem.getOperatingSystemByIntValue(dbData);
    }
}
