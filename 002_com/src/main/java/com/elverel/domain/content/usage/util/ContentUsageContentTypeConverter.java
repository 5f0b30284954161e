/*
 * Converts the usage entity's nested content type enum to the integer stored in the content_type
 * column and back, through getValue and of; null maps to null in both directions, and an unknown
 * integer throws IllegalArgumentException.
 */
package com.elverel.domain.content.usage.util;

import com.elverel.domain.content.usage.entity.ContentUsageEvent;

import javax.persistence.AttributeConverter;

public class ContentUsageContentTypeConverter implements AttributeConverter<ContentUsageEvent.ContentType, Integer>
{
    @Override
    public Integer convertToDatabaseColumn(ContentUsageEvent.ContentType contentType) {
        if (contentType == null)
            return null;

        return contentType.getValue();
    }

    @Override
    public ContentUsageEvent.ContentType convertToEntityAttribute(Integer dbData) {
        if (dbData == null)
            return null;

        return ContentUsageEvent.ContentType.of(dbData);
    }
}
