/*
 * Describes the flow draft search core to the shared core configuration: which Solr core it is,
 * which content type it holds, that it is site scoped and needs synchronization, and how each
 * public field name maps to a document field and its type. Callers read the mapping through
 * getAllProperties, which hands back one shared static list.
 */
package com.elverel.domain.solr.content.flowdrafts.core;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.content.flowdrafts.schema.FlowDraftDocumentFields;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class FlowDraftCoreProperties extends CoreProperties
{
    public Collection<DocumentFieldProperty> getAllProperties()
    {
        // Returns the same list instance on every call, so an element replaced through set is seen
        // by every caller.
        return PROPERTIES;
    }

    public Core getSolrCore()
    {
        return Core.FLOW_DRAFT;
    }

    public boolean isSiteScoped()
    {
        return true;
    }

    public boolean requiresSynchronization()
    {
        return true;
    }

    public Optional<ContentType> getContentType() {
        return Optional.of(ContentType.FLOW_DRAFT);
    }

    /**
     * Built once with Arrays.asList, so the list has a fixed size and any attempt to add or remove
     * entries throws UnsupportedOperationException. The two dates use different names on each
     * side: CREATED_AT reads CREATED_TIME and UPDATED_AT reads MODIFIED_TIME.
     */
    private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(
        new DocumentFieldProperty(PublicField.ID, FlowDraftDocumentFields.ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.LUID, FlowDraftDocumentFields.LUID, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.SITE_ID, FlowDraftDocumentFields.SITE_ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.OWNER_ID, FlowDraftDocumentFields.OWNER_ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.PROJECT_ID, FlowDraftDocumentFields.PROJECT_ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.NAME, FlowDraftDocumentFields.NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.OWNER_NAME, FlowDraftDocumentFields.OWNER_NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.CONTAINER_NAME, FlowDraftDocumentFields.CONTAINER_NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.CREATED_AT, FlowDraftDocumentFields.CREATED_TIME, DocumentFieldType.Date, false),
        new DocumentFieldProperty(PublicField.UPDATED_AT, FlowDraftDocumentFields.MODIFIED_TIME, DocumentFieldType.Date, false),
        new DocumentFieldProperty(PublicField.OWNER_DOMAIN, FlowDraftDocumentFields.OWNER_DOMAIN, DocumentFieldType.String, false));
}
