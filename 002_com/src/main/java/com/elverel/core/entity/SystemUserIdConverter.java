/*
 * JPA converter that stores a SystemUserId as its integer value and rebuilds it when read.
 */
package com.elverel.core.entity;

import com.elverel.domain.user.SystemUserId;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/** Stores a {@link SystemUserId} as its integer value. */
@Converter
public class SystemUserIdConverter implements AttributeConverter<SystemUserId, Integer>
{
    @Override
    public Integer convertToDatabaseColumn(SystemUserId attribute)
    {
        // A null attribute becomes a SQL NULL column value instead of being unwrapped.
        return attribute == null ? null : attribute.unsafeToInt();
    }

    @Override
    public SystemUserId convertToEntityAttribute(Integer dbData)
    {
        // A NULL column reads back as a null attribute.
        return dbData == null ? null : SystemUserId.unsafeFromInt(dbData.intValue());
    }
}
