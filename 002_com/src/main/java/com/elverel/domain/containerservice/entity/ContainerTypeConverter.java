package com.elverel.domain.containerservice.entity;

import com.elverel.domain.containerservice.ContainerType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * The converter used by hibernate to convert a ContainerType entity into its database form
 * and vice-versa when the value is read from the database.
 */
@Converter
public class ContainerTypeConverter implements AttributeConverter<ContainerType, String> {

    /**
     * Converts the m_containerType listed in the ContainerEntity into the database column format specified by the @Column mapping.
     * The Container's type is converted into a string that is written to the database by calling the ContainerType's getDbName method.
     * @param attribute a ContainerType enum denoting the Container's type.
     * @return the string representation of a ContainerType enum as defined by ContainerType's dbName.
     */
    @Override
    public String convertToDatabaseColumn(ContainerType attribute) {
        // Throws NullPointerException if attribute is null, so a null container type cannot be
        // written through this path.
        return attribute.getDbName();
    }

    /**
     * Creates the ContainerType enum that corresponds to the dbData string that Hibernate reads from the database.
     * @param dbData the ContainerType enum's dbName read from the database.
     * @return the ContainerType enum that corresponds to the string.
     */
    @Override
    public ContainerType convertToEntityAttribute(String dbData) {
        // Must be the exact inverse of getDbName so that a stored value reads back as the same
        // ContainerType.
        return ContainerType.fromString(dbData);
    }
}
