/*
 * Describes the Content core to the CoreProperties machinery: which public fields map to which
 * content document fields and with what value type, which Solr core holds the documents, and that
 * the core is site scoped and needs no synchronization. Every answer is a constant, so the
 * component keeps no per-instance state and all instances report the same thing.
 */
package com.elverel.domain.solr.content;

import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.ContentDocumentFields;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.stereotype.Component;

/**
 * CoreProperties for the Content core.
 */
@Component
public class ContentCoreProperties extends CoreProperties {
    /**
     * Fourteen public-field-to-document-field mappings, each with its value type, and every entry
     * passes false as its last argument. Public and document names do not always match: CREATED_AT
     * maps to CREATED_TIME and UPDATED_AT to MODIFIED_TIME. TAGS is typed by its element, String,
     * while Content reads the same field as a collection of tags.
     */
    private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(
        new DocumentFieldProperty(
            PublicField.CONTENT_TYPE,
            ContentDocumentFields.CONTENT_TYPE,
            DocumentFieldType.String,
            false),
        new DocumentFieldProperty(
            PublicField.CONTENT_TYPE_ORDER,
            ContentDocumentFields.CONTENT_TYPE_ORDER,
            DocumentFieldType.Integer,
            false),
        new DocumentFieldProperty(
            PublicField.CREATED_AT,
            ContentDocumentFields.CREATED_TIME,
            DocumentFieldType.Date,
            false),
        new DocumentFieldProperty(
            PublicField.DESCRIPTION,
            ContentDocumentFields.DESCRIPTION,
            DocumentFieldType.String,
            false),
        new DocumentFieldProperty(
            PublicField.ID,
            ContentDocumentFields.ID,
            DocumentFieldType.Integer,
            false),
        new DocumentFieldProperty(
            PublicField.NAME,
            ContentDocumentFields.NAME,
            DocumentFieldType.String,
            false),
        new DocumentFieldProperty(
            PublicField.OWNER_DOMAIN,
            ContentDocumentFields.OWNER_DOMAIN,
            DocumentFieldType.String,
            false),
        new DocumentFieldProperty(
            PublicField.OWNER_EMAIL,
            ContentDocumentFields.OWNER_EMAIL,
            DocumentFieldType.String,
            false),
        new DocumentFieldProperty(
            PublicField.OWNER_ID,
            ContentDocumentFields.OWNER_ID,
            DocumentFieldType.Integer,
            false),
        new DocumentFieldProperty(
            PublicField.OWNER_NAME,
            ContentDocumentFields.OWNER_NAME,
            DocumentFieldType.String,
            false),
        new DocumentFieldProperty(
            PublicField.PROJECT_ID,
            ContentDocumentFields.PROJECT_ID,
            DocumentFieldType.Integer,
            false),
        new DocumentFieldProperty(
            PublicField.CONTAINER_NAME,
            ContentDocumentFields.CONTAINER_NAME,
            DocumentFieldType.String,
            false),
        new DocumentFieldProperty(
            PublicField.TAGS,
            ContentDocumentFields.TAGS,
            DocumentFieldType.String,
            false),
        new DocumentFieldProperty(
            PublicField.UPDATED_AT,
            ContentDocumentFields.MODIFIED_TIME,
            DocumentFieldType.Date,
            false));

    /**
     * Returns the shared static list itself on every call; Arrays.asList makes it fixed size, so
     * add or remove by a caller throws UnsupportedOperationException, while set would change the
     * mapping for every caller.
     */
    @Override
    public Collection<DocumentFieldProperty> getAllProperties() {
        return PROPERTIES;
    }

    /**
     * Content documents are read from and written to the CONTENT core.
     */
    @Override
    public Core getSolrCore() {
        return Core.CONTENT;
    }

    /**
     * Always true, so callers treat content documents as scoped to a site.
     */
    @Override
    public boolean isSiteScoped() {
        return true;
    }

    /**
     * Always false, so the content core is reported as not needing synchronization.
     */
    @Override
    public boolean requiresSynchronization() {
        return false;
    }
}
