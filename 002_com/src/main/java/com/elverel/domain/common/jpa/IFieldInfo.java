package com.elverel.domain.common.jpa;

import java.util.function.Function;

/**
 * Information about a field and its type.
 */
public interface IFieldInfo
{
    /**
     * The actual field name.
     */
    String getEntityFieldName();

    /**
     * The type of the field, for example Long.class, Date.class, etc.
     */
    Class<?> getEntityFieldType();

    /**
     * The mapper may convert from the incoming string field value to the actual database value.
     */
    Function<String, ?> getEntityFieldMapper();
}
