/*
 * JPA attribute converter that stores a MentionType as its database string through getDbString and
 * reads it back through MentionType.fromDbString, so entities keep the enum form.
 */
package com.elverel.domain.mentions.utils;

import com.elverel.domain.mentions.MentionType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter
public class MentionTypeConverter
        implements AttributeConverter<MentionType, String>
{
    @Override
    public String convertToDatabaseColumn(final MentionType attribute)
    {
        return attribute.getDbString();
    }

    @Override
    public MentionType convertToEntityAttribute(final String dbData)
    {
        return MentionType.fromDbString(dbData);
    }
}
