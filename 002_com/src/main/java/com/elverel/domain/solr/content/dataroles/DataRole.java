/*
 * Presents one Solr search result as a data-role content item. Each property is read on demand
 * from the wrapped SolrDocument through the matching DataRoleDocumentFields entry, instead of
 * being copied out when the object is built. The value types returned therefore depend on how the
 * document was indexed. The content type is the only value fixed in code.
 */
package com.elverel.domain.solr.content.dataroles;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.dataroles.model.FieldConcept;
import com.elverel.domain.content.dataroles.model.Value;
import com.elverel.domain.solr.content.dataroles.schema.DataRoleDocumentFields;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.solr.common.SolrDocument;

public class DataRole implements IDataRole, IContentItemWithProjectId {

    /**
     * The only state this class holds. It is read again on every getter call, so later changes to
     * the document show through, and nothing is cached.
     */
    private final SolrDocument m_document;

    public DataRole(SolrDocument document) {
        m_document = document;
    }

    @Override
    public int getId() {
        return DataRoleDocumentFields.ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getName() {
        return DataRoleDocumentFields.NAME.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getUpdatedAt() {
        return DataRoleDocumentFields.MODIFIED_TIME.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getOwnerId() {
        return DataRoleDocumentFields.OWNER_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getLuid() {
        return DataRoleDocumentFields.LUID.getFieldValueFromDocument(m_document);
    }

    @Override
    public ContentType getType() {
        // Fixed rather than read from the document, so a wrapper always reports DATAROLE whatever
        // the document holds.
        return ContentType.DATAROLE;
    }

    public String getContainerName() {
        return DataRoleDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getCreatedAt() {
        return DataRoleDocumentFields.CREATED_TIME.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getDescription() {
        return DataRoleDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_document);
    }

    /**
     * Reads the same PROJECT_ID field as getParentProjectIdLegacy, so the two methods return the
     * same value for a given document.
     */
    public Integer getParentProjectId() {
        return DataRoleDocumentFields.PROJECT_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public Integer getParentProjectIdLegacy() {
        return DataRoleDocumentFields.PROJECT_ID.getFieldValueFromDocument(m_document);
    }

    public Collection<String> getTags() {
        // Returned as a Collection because the tags field can hold several values per document,
        // unlike the single-valued fields above.
        return DataRoleDocumentFields.TAGS.getFieldValueFromDocument(m_document);
    }

    @Override public int getSiteId() {
        // The site ID comes from the indexed document itself, which lets site-scoped callers tell
        // which site a result belongs to without another lookup.
        return DataRoleDocumentFields.SITE_ID.getFieldValueFromDocument(m_document);
    }

    public FieldConcept getFieldConcept() {
        // TODO: implement
        return null;
    }

    public List<Value> getValues() {
        // TODO: implement
        return null;
    }

    public long getValueCount() {
        // TODO: implement
        return 0;
    }
}
