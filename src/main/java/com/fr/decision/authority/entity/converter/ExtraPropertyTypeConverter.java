/*
 * Lets JPA store each ExtraPropertyType attribute as an Integer column through the enum's
 * toInteger and fromInteger.
 */
package com.fr.decision.authority.entity.converter;

import com.fr.decision.authority.base.extra.type.ExtraPropertyType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a {@link ExtraPropertyType} as its integer.
 */
@Converter
public class ExtraPropertyTypeConverter implements AttributeConverter<ExtraPropertyType, Integer> {

    @Override
    public Integer convertToDatabaseColumn(ExtraPropertyType attribute) {
        // A null attribute becomes a null column, so toInteger is never called on null.
        return attribute == null ? null : attribute.toInteger();
    }

    @Override
    public ExtraPropertyType convertToEntityAttribute(Integer dbData) {
        // Null stays null; any other stored number is passed to fromInteger.
        return dbData == null ? null : ExtraPropertyType.fromInteger(dbData);
    }
}
