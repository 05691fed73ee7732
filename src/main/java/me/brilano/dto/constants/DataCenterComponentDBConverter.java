package me.brilano.dto.constants;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * This class is used to transform the enum type DataCenterComponent into the int value for database and back for Java usage.
 *
**/

@Converter
public class DataCenterComponentDBConverter implements AttributeConverter<DataCenterComponent, Integer> {
    @Override
    public Integer convertToDatabaseColumn(DataCenterComponent attribute) {
        // A null attribute throws NullPointerException.
        return attribute.getIntValue();
    }

    @Override
    public DataCenterComponent convertToEntityAttribute(Integer dbData) {
        // A null column throws on unboxing, and an unknown number gives null.
        return DataCenterComponent.getDataCenterComponentByIntValue(dbData);
    }
}
