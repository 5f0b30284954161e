/*
 * Describes the Solr project core to the shared CoreProperties machinery. It states which public
 * fields map to which document fields and value types, and which core holds the documents. It also
 * reports that projects are site scoped, require synchronization and carry the PROJECT content
 * type. It is registered as a Spring component, so it is picked up by whatever consumes
 * CoreProperties beans.
 */
package com.elverel.domain.solr.content.projects.core;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.content.projects.schema.ProjectDocumentFields;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class ProjectCoreProperties extends CoreProperties
{
    /**
     * Built once, this links each PublicField to its document field and type; note that UPDATED_AT
     * reads the MODIFIED_TIME field and CREATED_AT reads CREATED_TIME. Arrays.asList gives a
     * fixed-size list, so adding an entry means editing this declaration. Every entry passes false
     * as its last argument.
     */
    private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(
        new DocumentFieldProperty(PublicField.CONTAINER_NAME, ProjectDocumentFields.CONTAINER_NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.CREATED_AT, ProjectDocumentFields.CREATED_TIME, DocumentFieldType.Date, false),
        new DocumentFieldProperty(PublicField.DESCRIPTION, ProjectDocumentFields.DESCRIPTION, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.ID, ProjectDocumentFields.ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.LUID, ProjectDocumentFields.LUID, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.NAME, ProjectDocumentFields.NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.OWNER_DOMAIN, ProjectDocumentFields.OWNER_DOMAIN, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.OWNER_EMAIL, ProjectDocumentFields.OWNER_EMAIL, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.OWNER_ID, ProjectDocumentFields.OWNER_ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.OWNER_NAME, ProjectDocumentFields.OWNER_NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.PARENT_PROJECT_ID, ProjectDocumentFields.PARENT_PROJECT_ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.PARENT_PROJECT_LUID, ProjectDocumentFields.PARENT_PROJECT_LUID, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.CONTROLLING_PERMISSIONS_PROJECT_ID, ProjectDocumentFields.CONTROLLING_PERMISSIONS_PROJECT_ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.CONTROLLING_PERMISSIONS_PROJECT_LUID, ProjectDocumentFields.CONTROLLING_PERMISSIONS_PROJECT_LUID, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.PROJECT_ID, ProjectDocumentFields.PROJECT_ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.TOP_LEVEL_PROJECT, ProjectDocumentFields.TOP_LEVEL_PROJECT, DocumentFieldType.Boolean, false),
        new DocumentFieldProperty(PublicField.UPDATED_AT, ProjectDocumentFields.MODIFIED_TIME, DocumentFieldType.Date, false)
    );

    /**
     * Returns the same shared list on every call, so callers must not try to change it.
     */
    @Override
    public Collection<DocumentFieldProperty> getAllProperties()
    {
        return PROPERTIES;
    }

    @Override
    public Core getSolrCore()
    {
        return Core.PROJECT;
    }

    /**
     * This and the constant answers below describe the project core and do not depend on any
     * state.
     */
    @Override
    public boolean isSiteScoped()
    {
        return true;
    }

    @Override
    public boolean requiresSynchronization()
    {
        return true;
    }

    /**
     * Wrapped in Optional.of, so this core always reports a content type.
     */
    @Override
    public Optional<ContentType> getContentType()
    {
        return Optional.of(ContentType.PROJECT);
    }
}
