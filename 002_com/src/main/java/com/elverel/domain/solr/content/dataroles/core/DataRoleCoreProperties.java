/*
 * Describes the data-role Solr core to the shared CoreProperties contract. It states which public
 * field names map to which document fields and with what value type, and which core holds the
 * data. It also records that the core is site scoped, needs synchronization and carries DATAROLE
 * content. Being a Spring component, it is created once and injected wherever CoreProperties beans
 * are collected.
 */
package com.elverel.domain.solr.content.dataroles.core;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.content.dataroles.schema.DataRoleDocumentFields;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class DataRoleCoreProperties extends CoreProperties{

    /**
     * Each entry pairs a public field name with its data-role document field and declared value
     * type, and every entry passes false as the last flag. Only the twelve fields listed here are
     * exposed. Fields such as LUID, TAGS or SITE_ID, which other classes read, are not part of
     * this mapping. The list is fixed-size, and getAllProperties hands out this one shared
     * instance, so callers must not modify it.
     */
    private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(
            new DocumentFieldProperty(PublicField.CONTAINER_NAME, DataRoleDocumentFields.CONTAINER_NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.CREATED_AT, DataRoleDocumentFields.CREATED_TIME, DocumentFieldType.Date, false),
            new DocumentFieldProperty(PublicField.DESCRIPTION, DataRoleDocumentFields.DESCRIPTION, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.ID, DataRoleDocumentFields.ID, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.NAME, DataRoleDocumentFields.NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.OWNER_DOMAIN, DataRoleDocumentFields.OWNER_DOMAIN, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.OWNER_EMAIL, DataRoleDocumentFields.OWNER_EMAIL, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.OWNER_ID, DataRoleDocumentFields.OWNER_ID, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.OWNER_NAME, DataRoleDocumentFields.OWNER_NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.PROJECT_ID, DataRoleDocumentFields.PROJECT_ID, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.PROJECT_NAME, DataRoleDocumentFields.PROJECT_NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.UPDATED_AT, DataRoleDocumentFields.MODIFIED_TIME, DocumentFieldType.Date, false));

    @Override public Collection<DocumentFieldProperty> getAllProperties() {
        return PROPERTIES;
    }

    @Override public Core getSolrCore() {
        // Must name the same core as DataRoleIndexer.getCore, so that properties and indexing
        // refer to one Solr core.
        return Core.DATA_ROLE;
    }

    @Override public boolean isSiteScoped() {
        // True here matches DataRoleIndexer, which extends SiteScopedDocumentIndexer and indexes
        // one site at a time.
        return true;
    }

    @Override public boolean requiresSynchronization() {
        return true;
    }

    @Override
    public Optional<ContentType> getContentType() {
        // Optional.of, never empty, ties this core to the DATAROLE content type that DataRole and
        // the indexer also use.
        return Optional.of(ContentType.DATAROLE);
    }
}
