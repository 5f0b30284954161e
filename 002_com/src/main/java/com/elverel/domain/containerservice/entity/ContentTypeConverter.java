package com.elverel.domain.containerservice.entity;

import com.elverel.domain.containerservice.ContentType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Maps ContentType to and from its dbName string for the content_type column.
 */
@Converter
public class ContentTypeConverter implements AttributeConverter<ContentType, String> {

    /**
     * Converts the provided ContentType enum into its corresponding dbName string.
     * This is the value put into the database when a ContentType is saved.
     * @param attribute the ContentType enum
     * @return the dbName string for the ContentType enum.
     * */
    @Override
    public String convertToDatabaseColumn(ContentType attribute) {
        // Throws NullPointerException if attribute is null.
        return attribute.getDbName();
    }

    /**
     * Creates the ContentType that corresponds to the dbData string that Hibernate reads from the database.
     * @param dbData the ContentType's dbName read from the database.
     * @return the ContentType enum that corresponds to the dbData string.
     */
    @Override
    public ContentType convertToEntityAttribute(String dbData) {
        // Must invert getDbName so stored rows read back as the same ContentType.
        return ContentType.fromString(dbData);
    }
}
