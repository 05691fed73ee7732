package me.brilano.dto.constants;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * This class is used to transform the enum type CommunicationStatus into the int value for database and back for Java usage.
 *
**/

@Converter
public class CommunicationStatusDBConverter implements AttributeConverter<CommunicationStatus, Integer> {
    @Override
    public Integer convertToDatabaseColumn(CommunicationStatus attribute) {
        // A null attribute throws NullPointerException.
        return attribute.getIntValue();
    }

    @Override
    public CommunicationStatus convertToEntityAttribute(Integer dbData) {
        // A null column throws on unboxing, and an unknown number gives null.
        return CommunicationStatus.getCommunicationStatusByIntValue(dbData);
    }
}
