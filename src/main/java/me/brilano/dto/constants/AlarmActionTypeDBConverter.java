package me.brilano.dto.constants;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * This class is used to transform the enum type AlarmActionType(intValue, actionType) into the int value for database and back for Java usage
 *
**/
@Converter
public class AlarmActionTypeDBConverter implements AttributeConverter<AlarmActionType, Integer> {
    @Override
    public Integer convertToDatabaseColumn(AlarmActionType attribute) {
        // A null attribute throws NullPointerException here.
        return attribute.getIntValue();
    }

    @Override
    public AlarmActionType convertToEntityAttribute(Integer dbData) {
        // A null column fails on unboxing, and an unknown number maps to null.
        return AlarmActionType.getAlarmActionTypeByIntValue(dbData);
    }
}
