/*
 * Describes the favorite Solr core to the core framework. It supplies a fixed list of field
 * properties, each linking a public field name to a schema field and a value type, names
 * Core.FAVORITE as the core these apply to, and flags the core as site scoped and as needing
 * synchronization. Favorite reads the same schema fields when turning rows back into objects.
 */
package com.elverel.domain.solr.content.favorites.core;

import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.content.favorites.schema.FavoriteDocumentFields;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
public class FavoriteCoreProperties extends CoreProperties {

    /**
     * Each entry pairs a PublicField name with a FavoriteDocumentFields field and a
     * DocumentFieldType, and passes false as the last argument in every entry. Public and schema
     * names can differ: PROJECT_ID maps to PARENT_PROJECT_ID and TARGET_UPDATED_AT to
     * TARGET_MODIFIED_TIME. TARGET_TAGS and TARGET_PARENT_ID are listed here though Favorite has
     * no getter for them. Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException.
     */
    private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(
        new DocumentFieldProperty(PublicField.ID,                    FavoriteDocumentFields.ID,                     DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.OWNER_ID,              FavoriteDocumentFields.OWNER_ID,               DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.POSITION,              FavoriteDocumentFields.POSITION,               DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.PROJECT_ID,            FavoriteDocumentFields.PARENT_PROJECT_ID,      DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.PROJECT_NAME,          FavoriteDocumentFields.PARENT_PROJECT_NAME,    DocumentFieldType.String,  false),
        new DocumentFieldProperty(PublicField.SITE_ID,               FavoriteDocumentFields.SITE_ID,                DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.TARGET_TAGS,           FavoriteDocumentFields.TARGET_TAGS,            DocumentFieldType.String,  false),

        new DocumentFieldProperty(PublicField.TARGET_ID,             FavoriteDocumentFields.TARGET_ID,              DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.TARGET_NAME,           FavoriteDocumentFields.TARGET_NAME,            DocumentFieldType.String,  false),
        new DocumentFieldProperty(PublicField.TARGET_OWNER_ID,       FavoriteDocumentFields.TARGET_OWNER_ID,        DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.TARGET_OWNER_NAME,     FavoriteDocumentFields.TARGET_OWNER_NAME,      DocumentFieldType.String,  false),
        new DocumentFieldProperty(PublicField.TARGET_TYPE,           FavoriteDocumentFields.TARGET_TYPE,            DocumentFieldType.String,  false),
        new DocumentFieldProperty(PublicField.TARGET_UPDATED_AT,     FavoriteDocumentFields.TARGET_MODIFIED_TIME,   DocumentFieldType.Date,    false),
        new DocumentFieldProperty(PublicField.TARGET_PARENT_ID,      FavoriteDocumentFields.TARGET_PARENT_ID,       DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.DATE_ADDED,            FavoriteDocumentFields.DATE_ADDED,             DocumentFieldType.Date,    false)
    );

    @Override
    public Collection<DocumentFieldProperty> getAllProperties() {
        // Every call returns the same static list, so all instances and callers share one set of
        // properties.
        return PROPERTIES;
    }

    @Override
    public Core getSolrCore() {
        // Ties the property list above to the favorite core.
        return Core.FAVORITE;
    }

    @Override
    public boolean isSiteScoped() {
        // Always true; SITE_ID is among the listed properties.
        return true;
    }

    @Override
    public boolean requiresSynchronization() {
        // Always true, with no per-instance condition.
        return true;
    }
}
