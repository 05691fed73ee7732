package me.brilano.dto.constants;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * This class is used to transform the enum type AlarmStatus into the int value for database and back for Java usage.
 *
**/

@Converter
public class AlarmStatusDBConverter implements AttributeConverter<AlarmStatus, Integer> {
    @Override
    public Integer convertToDatabaseColumn(AlarmStatus attribute) {
        // A null attribute throws NullPointerException.
        return attribute.getIntValue();
    }

    @Override
    public AlarmStatus convertToEntityAttribute(Integer dbData) {
        // Unboxing a null column throws, and numbers without a status give null.
        return AlarmStatus.getAlarmStatusByIntValue(dbData);
    }
}
