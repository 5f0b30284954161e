/*
 * Converts a recipient type to its integer id for storage and back through RecipientType.fromId.
 * The recipient entity applies it to its recipient_type column through @Convert.
 */
package com.elverel.domain.usernotifications.services.history.entity;

import com.elverel.domain.usernotifications.models.RecipientType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * A converter for {@link RecipientType} attributes when persisted to/from the database.
 */
@Converter
public class RecipientTypeConverter implements AttributeConverter<RecipientType, Integer> {

    @Override
    public Integer convertToDatabaseColumn(RecipientType recipientType) {
        return recipientType.getId();
    }

    @Override
    public RecipientType convertToEntityAttribute(Integer id) {
        return RecipientType.fromId(id);
    }
}
