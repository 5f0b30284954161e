/*
 * Describes the flow search core to the shared core machinery. A fixed table maps each public
 * field name to the flow document field that stores it and that field's type. The overrides name
 * the core and content type and report that the core is site scoped and needs synchronization. The
 * class holds no mutable state: the table is built once when the class loads and handed out as is.
 */
package com.elverel.domain.solr.content.flows.core;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.content.flows.schema.FlowDocumentFields;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class FlowCoreProperties extends CoreProperties {

    /**
     * Several public names differ from the stored field: DATASOURCE_ID reads
     * OUTPUT_DATASOURCE_IDS, UPDATED_AT reads MODIFIED_TIME, and HAS_ALERT reads HAS_ALERT_FLOW as
     * a String. The last constructor argument is false in all 17 entries. Arrays.asList gives a
     * fixed-size list, so add or remove on it throws UnsupportedOperationException.
     */
    private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(
        new DocumentFieldProperty(PublicField.CREATED_AT, FlowDocumentFields.CREATED_TIME, DocumentFieldType.Date, false),
        new DocumentFieldProperty(PublicField.DATASOURCE_ID, FlowDocumentFields.OUTPUT_DATASOURCE_IDS, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.DESCRIPTION, FlowDocumentFields.DESCRIPTION, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.HAS_ALERT, FlowDocumentFields.HAS_ALERT_FLOW, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.ALERT_CREATED_AT, FlowDocumentFields.ALERT_CREATED_AT, DocumentFieldType.Date, false),
        new DocumentFieldProperty(PublicField.ID, FlowDocumentFields.ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.NAME, FlowDocumentFields.NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.OWNER_DOMAIN, FlowDocumentFields.OWNER_DOMAIN, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.OWNER_EMAIL, FlowDocumentFields.OWNER_EMAIL, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.OWNER_ID, FlowDocumentFields.OWNER_ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.OWNER_NAME, FlowDocumentFields.OWNER_NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.CONTAINER_NAME, FlowDocumentFields.CONTAINER_NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.PROJECT_LUID, FlowDocumentFields.PROJECT_LUID, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.PROJECT_ID, FlowDocumentFields.PROJECT_ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.PROJECT_NAME, FlowDocumentFields.PROJECT_NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.TAGS, FlowDocumentFields.TAGS, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.UPDATED_AT, FlowDocumentFields.MODIFIED_TIME, DocumentFieldType.Date, false));

    @Override
    public Collection<DocumentFieldProperty> getAllProperties() {
        // Returns the shared static list itself, so every caller sees the same instance.
        return PROPERTIES;
    }

    @Override
    public Core getSolrCore() {
        return Core.FLOW;
    }

    @Override
    public boolean isSiteScoped() {
        return true;
    }

    @Override
    public boolean requiresSynchronization() {
        return true;
    }

    @Override
    public Optional<ContentType> getContentType() {
        // Always present for this core, even though the return type allows an empty value.
        return Optional.of(ContentType.FLOW);
    }
}
