package com.elverel.domain.common.jpa;

/**
 * A mapping between a field name and the database field with types.
 */
public interface IFieldMapper
{
    /**
     * Resolves an incoming field name to its entity field name, type and mapper.
     */
    FieldInfo convert(String fieldName);
}
