/*
 * Lets JPA store each AuthorityType attribute as an Integer column through the enum's own
 * toInteger and fromInteger.
 */
package com.fr.decision.authority.entity.converter;

import com.fr.decision.authority.base.constant.type.authority.AuthorityType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a {@link AuthorityType} as its integer.
 */
@Converter
public class AuthorityTypeConverter implements AttributeConverter<AuthorityType, Integer> {

    @Override
    public Integer convertToDatabaseColumn(AuthorityType attribute) {
        // Null maps to null, so toInteger is never called on a missing value.
        return attribute == null ? null : attribute.toInteger();
    }

    @Override
    public AuthorityType convertToEntityAttribute(Integer dbData) {
        // Null reads back as null; any other number goes to fromInteger.
        return dbData == null ? null : AuthorityType.fromInteger(dbData);
    }
}
