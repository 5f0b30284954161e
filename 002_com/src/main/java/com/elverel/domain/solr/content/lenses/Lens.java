/*
 * Read-only lens view over a Solr document, satisfying the lens and project-aware content
 * interfaces. Every getter reads one field through its LensDocumentFields descriptor at call time,
 * so no values are cached and the result always reflects the document's current contents. The
 * content type is fixed in code and is never read from the document.
 */
package com.elverel.domain.solr.content.lenses;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.solr.content.lenses.schema.LensDocumentFields;

import java.util.Collection;
import java.util.Date;

import org.apache.solr.common.SolrDocument;

public class Lens implements ILens, IContentItemWithProjectId {
    /**
     * The wrapped document is kept by reference, so changes made to it later show up in every
     * getter.
     */
    private final SolrDocument m_document;

    public Lens(SolrDocument document) {
        m_document = document;
    }

    @Override
    public int getId() {
        return LensDocumentFields.ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getName() {
        return LensDocumentFields.NAME.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getUpdatedAt() {
        return LensDocumentFields.MODIFIED_TIME.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getOwnerId() {
        return LensDocumentFields.OWNER_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getLuid() {
        return LensDocumentFields.LUID.getFieldValueFromDocument(m_document);
    }

    @Override
    public ContentType getType() {
        // Constant for all instances, so it cannot disagree with the document, which holds no type
        // field here.
        return ContentType.LENS;
    }

    /**
     * Not an interface override; the container name is exposed only to callers that hold the
     * concrete class.
     */
    public String getContainerName() {
        return LensDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getCreatedAt() {
        return LensDocumentFields.CREATED_TIME.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getDescription() {
        return LensDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_document);
    }

    /**
     * This method and the legacy one below read the same PROJECT_ID field, so they always return
     * the same value, null included when the field is absent.
     */
    public Integer getParentProjectId() {
        return LensDocumentFields.PROJECT_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public Integer getParentProjectIdLegacy() {
        return LensDocumentFields.PROJECT_ID.getFieldValueFromDocument(m_document);
    }

    public Collection<String> getTags() {
        return LensDocumentFields.TAGS.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getSiteId() {
        return LensDocumentFields.SITE_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getDatasourceId() {
        // The descriptor value is a number object that is narrowed here to int; the search-service
        // mapper reads the same field as a long instead.
        return LensDocumentFields.DATASOURCE_ID.getFieldValueFromDocument(m_document).intValue();
    }

    @Override
    public String getRepositoryUrl() {
        return LensDocumentFields.REPOSITORY_URL.getFieldValueFromDocument(m_document);
    }
}
