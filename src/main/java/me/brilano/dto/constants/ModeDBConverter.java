package me.brilano.dto.constants;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * This class is used to transform the enum type Mode into the int value for database and back for Java usage.
 *
**/

@Converter
public class ModeDBConverter implements AttributeConverter<Mode, Integer> {
    @Override
    public Integer convertToDatabaseColumn(Mode attribute) {
        // A null attribute throws NullPointerException.
        return attribute.getIntValue();
    }

    @Override
    public Mode convertToEntityAttribute(Integer dbData) {
        // Unboxing a null column throws, and unknown numbers give null.
        return Mode.getModeByIntValue(dbData);
    }
}
