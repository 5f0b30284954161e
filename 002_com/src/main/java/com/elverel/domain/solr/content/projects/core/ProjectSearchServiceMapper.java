/*
 * Presents one project's Solr input document through the ISearchableProject view, reading every
 * value from the wrapped document each time a getter is called. The object keeps only a reference
 * to the document and caches nothing, so changes made to that document later show up in later
 * calls. Most getters read through the field descriptor's own typed getter. The id, owner id, site
 * id and checksum fields go through ContentServiceMapperUtil instead, which returns them as Long
 * or String.
 */
package com.elverel.domain.solr.content.projects.core;

import com.vallalor.voltron.types.ISearchableProject;
import com.elverel.domain.solr.ISearchableContentMapper;
import com.elverel.domain.solr.content.ContentServiceMapperUtil;
import com.elverel.domain.solr.content.projects.schema.ProjectDocumentFields;
import com.elverel.domain.solr.schema.BaseDocumentFields;

import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.solr.common.SolrInputDocument;

public class ProjectSearchServiceMapper implements ISearchableProject, ISearchableContentMapper {
    /**
     * The only state. It is set once in the constructor; every getter reads it and none writes to
     * it.
     */
    private SolrInputDocument m_doc;

    public ProjectSearchServiceMapper(SolrInputDocument document) {
        m_doc = document;
    }

    @Override
    public String getContainerName() {
        return ProjectDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getControlledPermissionsEnabled() {
        return ProjectDocumentFields.CONTROLLED_PERMISSIONS_ENABLED.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getControllingPermissionsProjectId() {
        // Read through ContentServiceMapperUtil rather than the field's own getter, so the
        // interface can expose it as a Long.
        return ContentServiceMapperUtil.getLongFromInt(m_doc, ProjectDocumentFields.CONTROLLING_PERMISSIONS_PROJECT_ID);
    }

    @Override
    public String getControllingPermissionsProjectLuid() {
        return ProjectDocumentFields.CONTROLLING_PERMISSIONS_PROJECT_LUID.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getNestedProjectsPermissionsIncluded() {
        return ProjectDocumentFields.NESTED_PROJECTS_PERMISSIONS_INCLUDED.getFieldValueFromDocument(m_doc);
    }

    @Override
    public OffsetDateTime getCreatedTime() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, ProjectDocumentFields.CREATED_TIME);
    }

    @Override
    public String getDescription() {
        return ProjectDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getFavoritesTotal() {
        // Read directly as a Long. The document creator writes this field only when a favorites
        // count exists, so the value may be absent.
        return ProjectDocumentFields.FAVORITES_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, ProjectDocumentFields.ID);
    }

    @Override
    public String getLuid() {
        return ProjectDocumentFields.LUID.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getSiteLuid() {
        return ProjectDocumentFields.SITE_LUID.getFieldValueFromDocument(m_doc);
    }

    @Override
    public OffsetDateTime getModifiedTime() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, ProjectDocumentFields.MODIFIED_TIME);
    }

    @Override
    public String getOwnerAlias() {
        return ProjectDocumentFields.OWNER_ALIAS.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getOwnerDomain() {
        return ProjectDocumentFields.OWNER_DOMAIN.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getOwnerEmail() {
        return ProjectDocumentFields.OWNER_EMAIL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getOwnerId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, ProjectDocumentFields.OWNER_ID);
    }

    @Override
    public String getOwnerName() {
        return ProjectDocumentFields.OWNER_NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getParentProjectId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, ProjectDocumentFields.PARENT_PROJECT_ID);
    }

    @Override
    public String getParentProjectLuid() {
        return ProjectDocumentFields.PARENT_PROJECT_LUID.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getTopLevelProject() {
        // The stored flag is returned as written by the creator, not recomputed from whether a
        // parent id is present.
        return ProjectDocumentFields.TOP_LEVEL_PROJECT.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getTitle() {
        // The title is the project NAME field; no separate title field is read.
        return ProjectDocumentFields.NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getSiteId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, ProjectDocumentFields.SITE_ID);
    }

    @Override
    public String getSyncToken() {
        // The sync token is the CHECKSUM field, converted to a String by the util.
        return ContentServiceMapperUtil.getStringFromInt(m_doc, ProjectDocumentFields.CHECKSUM);
    }

    @Override
    public String getContentType() {
        // A fixed value; the document is not consulted.
        return "project";
    }

    @Override
    public Long getContentTypeOrder() {
        // Always null, so projects carry no content type order.
        return null;
    }

    @Override
    public Set<Long> getAllOwners() {
        // Typed as a set of Integer fields. Only OWNER_ID is added here, so the result holds at
        // most the single owner id, as a Long.
        final Set<BaseDocumentFields.DocumentField<Integer>> ownerFields = new HashSet<>();
        Collections.addAll(ownerFields, ProjectDocumentFields.OWNER_ID);
        // The util gathers the values of all listed fields into one set, so two fields holding the
        // same id would yield a single entry.
        return ContentServiceMapperUtil.integerFieldsToSingleSet(m_doc, ownerFields);
    }

}
