/*
 * Adapts a SolrInputDocument built for a data role to the searchable data-role shape the content
 * service consumes. Each value is read from the document only when its getter is called. Text
 * fields are read directly through DataRoleDocumentFields. Dates, integer IDs and the checksum go
 * through ContentServiceMapperUtil, which turns them into OffsetDateTime, Long and String values.
 * A few getters return constants rather than document data.
 */
package com.elverel.domain.solr.content.dataroles.core;

import com.vallalor.voltron.types.ISearchableDataRole;
import com.elverel.domain.solr.ISearchableContentMapper;
import com.elverel.domain.solr.content.ContentServiceMapperUtil;
import com.elverel.domain.solr.content.dataroles.schema.DataRoleDocumentFields;
import com.elverel.domain.solr.schema.BaseDocumentFields;

import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.solr.common.SolrInputDocument;

public class DataRoleSearchServiceMapper implements ISearchableDataRole, ISearchableContentMapper {

    /**
     * Set only by the constructor, so one mapper always reflects a single document.
     */
    private SolrInputDocument m_doc;

    public DataRoleSearchServiceMapper(SolrInputDocument document) {
        m_doc = document;
    }

    public String getContainerName() {
        return DataRoleDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_doc);
    }

    public OffsetDateTime getCreatedTime() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, DataRoleDocumentFields.CREATED_TIME);
    }

    public String getDescription() {
        return DataRoleDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_doc);
    }

    public Long getFavoritesTotal() {
        return DataRoleDocumentFields.FAVORITES_TOTAL.getFieldValueFromDocument(m_doc);
    }

    public Long getId() {
        // The integer document ID is widened to Long through the util, as are the owner, project
        // and site IDs below.
        return ContentServiceMapperUtil.getLongFromInt(m_doc, DataRoleDocumentFields.ID);
    }

    public String getLuid() {
        return DataRoleDocumentFields.LUID.getFieldValueFromDocument(m_doc);
    }

    public String getSiteLuid() {
        return DataRoleDocumentFields.SITE_LUID.getFieldValueFromDocument(m_doc);
    }

    public OffsetDateTime getModifiedTime() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, DataRoleDocumentFields.MODIFIED_TIME);
    }

    public String getOwnerAlias() {
        return DataRoleDocumentFields.OWNER_ALIAS.getFieldValueFromDocument(m_doc);
    }

    public String getOwnerDomain() {
        return DataRoleDocumentFields.OWNER_DOMAIN.getFieldValueFromDocument(m_doc);
    }

    public String getOwnerEmail() {
        return DataRoleDocumentFields.OWNER_EMAIL.getFieldValueFromDocument(m_doc);
    }

    public Long getOwnerId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, DataRoleDocumentFields.OWNER_ID);
    }

    public String getOwnerName() {
        return DataRoleDocumentFields.OWNER_NAME.getFieldValueFromDocument(m_doc);
    }

    public Long getParentProjectId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, DataRoleDocumentFields.PROJECT_ID);
    }

    public Long getProjectOwnerId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, DataRoleDocumentFields.PROJECT_OWNER_ID);
    }

    public String getTitle() {
        // The content service's title is taken from the document's NAME field.
        return DataRoleDocumentFields.NAME.getFieldValueFromDocument(m_doc);
    }

    public Long getSiteId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, DataRoleDocumentFields.SITE_ID);
    }

    public String getSyncToken() {
        // The integer checksum is rendered as text and serves as the sync token.
        return ContentServiceMapperUtil.getStringFromInt(m_doc, DataRoleDocumentFields.CHECKSUM);
    }

    public List<String> getTags() {
        // Uses the multi-value reader, so every stored tag is returned, not just one.
        return DataRoleDocumentFields.TAGS.getFieldValuesFromDocument(m_doc);
    }

    public String getContentType() {
        // This literal must match the "datarole" type name DataRoleIndexer uses when deleting from
        // the content service.
        return "datarole";
    }

    public Long getContentTypeOrder() {
        return null;
    }

    public Set<Long> getAllOwners() {
        // Combines the project owner and the role owner into one set. Because the result is a Set,
        // an owner who holds both roles appears once; for example, both fields holding 42 give
        // {42}.
        Set<BaseDocumentFields.DocumentField<Integer>> ownerFields = new HashSet<>();
        Collections.addAll(ownerFields, DataRoleDocumentFields.PROJECT_OWNER_ID, DataRoleDocumentFields.OWNER_ID);
        return ContentServiceMapperUtil.integerFieldsToSingleSet(m_doc, ownerFields);
    }
}
