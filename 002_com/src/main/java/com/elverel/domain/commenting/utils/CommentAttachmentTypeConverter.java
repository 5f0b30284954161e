/*
 * Lets JPA store a CommentAttachmentType in a string column, using getDbString when writing and
 * fromDbString when reading. The two mappings must agree so that a stored value reads back as the
 * same constant.
 */
package com.elverel.domain.commenting.utils;

import com.elverel.domain.commenting.CommentAttachmentType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter
public class CommentAttachmentTypeConverter
        implements AttributeConverter<CommentAttachmentType, String> {

    @Override
    public String convertToDatabaseColumn(CommentAttachmentType commentAttachmentType) {
        return commentAttachmentType.getDbString();
    }

    @Override
    public CommentAttachmentType convertToEntityAttribute(String commentAttachmentTypeName) {
        return CommentAttachmentType.fromDbString(commentAttachmentTypeName);
    }
}
