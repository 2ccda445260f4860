/*
 * Lets JPA store each AuthorityValue attribute as an Integer column through the enum's toInteger
 * and fromInteger.
 */
package com.fr.decision.authority.entity.converter;

import com.fr.decision.authority.base.constant.AuthorityValue;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a {@link AuthorityValue} as its integer.
 */
@Converter
public class AuthorityValueConverter implements AttributeConverter<AuthorityValue, Integer> {

    @Override
    public Integer convertToDatabaseColumn(AuthorityValue attribute) {
        // A null attribute becomes a null column without calling toInteger.
        return attribute == null ? null : attribute.toInteger();
    }

    @Override
    public AuthorityValue convertToEntityAttribute(Integer dbData) {
        // Null reads back as null; any other number is handed to fromInteger.
        return dbData == null ? null : AuthorityValue.fromInteger(dbData);
    }
}
