/*
 * Lets JPA store each OperationType attribute as an Integer column through the enum's toInteger
 * and fromInteger.
 */
package com.fr.decision.authority.entity.converter;

import com.fr.decision.authority.base.constant.type.operation.OperationType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a {@link OperationType} as its integer.
 */
@Converter
public class OperationTypeConverter implements AttributeConverter<OperationType, Integer> {

    @Override
    public Integer convertToDatabaseColumn(OperationType attribute) {
        // A null attribute becomes a null column without calling toInteger.
        return attribute == null ? null : attribute.toInteger();
    }

    @Override
    public OperationType convertToEntityAttribute(Integer dbData) {
        // Null reads back as null; any other number is handed to fromInteger.
        return dbData == null ? null : OperationType.fromInteger(dbData);
    }
}
