/*
 * Holds how one entity field is described: its name, its Java type and an optional function that
 * turns an incoming string value into the stored value. The fields are set once in the constructor
 * and exposed only through the IFieldInfo getters, so an instance is fixed once built.
 */
package com.elverel.domain.common.jpa;

import java.util.function.Function;

/**
 * Basic implementation for {@link IFieldInfo}. Allows mapping fields for different types/classes.
 */
public class FieldInfo implements IFieldInfo
{
    private final String m_entityFieldName;
    private final Class<?> m_entityFieldType;
    /**
     * Null when the two-argument constructor is used, so callers of getEntityFieldMapper must
     * handle a missing mapper.
     */
    private final Function<String, ?> m_entityFieldMapper;

    public FieldInfo(String entityFieldName, Class<?> entityFieldType)
    {
        // Delegates with a null mapper, meaning no string conversion is supplied for this field.
        this(entityFieldName, entityFieldType, null);
    }

    public FieldInfo(String entityFieldName, Class<?> entityFieldType, Function<String, ?> entityFieldMapper)
    {
        m_entityFieldName = entityFieldName;
        m_entityFieldType = entityFieldType;
        m_entityFieldMapper = entityFieldMapper;
    }

    @Override
    public String getEntityFieldName()
    {
        return m_entityFieldName;
    }

    @Override
    public Class<?> getEntityFieldType()
    {
        return m_entityFieldType;
    }

    @Override
    public Function<String, ?> getEntityFieldMapper()
    {
        return m_entityFieldMapper;
    }
}
