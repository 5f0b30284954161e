/*
 * Spring-registered description of the lens Solr core. It lists which public field names map to
 * which lens document fields and what value type each field carries. It also marks the core as
 * site-scoped, synchronized and tied to the LENS content type, so shared core-handling code can
 * treat lenses like any other content core.
 */
package com.elverel.domain.solr.content.lenses.core;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.content.lenses.schema.LensDocumentFields;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class LensCoreProperties extends CoreProperties {
    /**
     * Fixed table of the fourteen public fields exposed for lenses; the public names CREATED_AT
     * and UPDATED_AT map to the CREATED_TIME and MODIFIED_TIME document fields. Document fields
     * absent here, such as TAGS, LUID and SITE_ID, get no public mapping. Arrays.asList gives a
     * fixed-size list, so adding or removing entries at runtime throws
     * UnsupportedOperationException.
     */
    private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(
            new DocumentFieldProperty(PublicField.CONTAINER_NAME, LensDocumentFields.CONTAINER_NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.CREATED_AT, LensDocumentFields.CREATED_TIME, DocumentFieldType.Date, false),
            new DocumentFieldProperty(PublicField.DESCRIPTION, LensDocumentFields.DESCRIPTION, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.ID, LensDocumentFields.ID, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.NAME, LensDocumentFields.NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.OWNER_DOMAIN, LensDocumentFields.OWNER_DOMAIN, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.OWNER_EMAIL, LensDocumentFields.OWNER_EMAIL, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.OWNER_ID, LensDocumentFields.OWNER_ID, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.OWNER_NAME, LensDocumentFields.OWNER_NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.PROJECT_ID, LensDocumentFields.PROJECT_ID, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.PROJECT_NAME, LensDocumentFields.PROJECT_NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.UPDATED_AT, LensDocumentFields.MODIFIED_TIME, DocumentFieldType.Date, false),
            new DocumentFieldProperty(PublicField.DATASOURCE_ID, LensDocumentFields.DATASOURCE_ID, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.REPOSITORY_URL, LensDocumentFields.REPOSITORY_URL, DocumentFieldType.String, false)
    );

    @Override
    public Collection<DocumentFieldProperty> getAllProperties() {
        // The same static list is returned on every call, so all callers share one instance.
        return PROPERTIES;
    }

    @Override
    public Core getSolrCore() {
        // Must match the core the indexer writes to; LensIndexer.getCore also returns Core.LENS.
        return Core.LENS;
    }

    @Override
    public boolean isSiteScoped() {
        // Lens documents belong to one site each, which matches the site-scoped indexer and the
        // SITE_ID field they carry.
        return true;
    }

    @Override
    public boolean requiresSynchronization() {
        return true;
    }

    @Override
    public Optional<ContentType> getContentType() {
        // Always present for lenses, so callers never get an empty Optional from this class.
        return Optional.of(ContentType.LENS);
    }


}
