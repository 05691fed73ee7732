package me.brilano.dto.constants;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * This class is used to transform the enum type Severity(int, severityName) into the int value for database and back for Java usage
 *
**/

@Converter
public class SeverityDBConverter implements AttributeConverter<Severity, Integer> {
    @Override
    public Integer convertToDatabaseColumn(Severity attribute) {
        // A null attribute throws NullPointerException.
        return attribute.getIntValue();
    }

    @Override
    public Severity convertToEntityAttribute(Integer dbData) {
        // Unboxing a null column throws, and numbers outside 0 to 4 give null.
        return Severity.getSeverityByIntValue(dbData);
    }
}
