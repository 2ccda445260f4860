/*
 * Lets JPA store each RoleType attribute as an Integer column through the enum's toInteger and
 * fromInteger.
 */
package com.fr.decision.authority.entity.converter;

import com.fr.decision.authority.base.constant.RoleType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a {@link RoleType} as its integer.
 */
@Converter
public class RoleTypeConverter implements AttributeConverter<RoleType, Integer> {

    @Override
    public Integer convertToDatabaseColumn(RoleType attribute) {
        // Null maps to null, so toInteger is never called on null.
        return attribute == null ? null : attribute.toInteger();
    }

    @Override
    public RoleType convertToEntityAttribute(Integer dbData) {
        // Null stays null; any other number goes to fromInteger.
        return dbData == null ? null : RoleType.fromInteger(dbData);
    }
}
