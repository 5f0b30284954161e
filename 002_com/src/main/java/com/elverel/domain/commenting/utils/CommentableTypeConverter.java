/*
 * Lets JPA store a CommentableType in a string column, writing getName and reading through
 * fromString. Both sides must use the same string for each constant, or values will not
 * round-trip.
 */
package com.elverel.domain.commenting.utils;

import com.elverel.domain.commenting.CommentableType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter
public class CommentableTypeConverter implements AttributeConverter<CommentableType, String> {

    @Override
    public String convertToDatabaseColumn(CommentableType commentableType) {
        return commentableType.getName();
    }

    @Override
    public CommentableType convertToEntityAttribute(String commentableTypeName) {
        return CommentableType.fromString(commentableTypeName);
    }
}
