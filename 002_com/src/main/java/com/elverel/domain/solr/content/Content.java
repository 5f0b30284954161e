package com.elverel.domain.solr.content;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IMixedContentItem;
import com.elverel.domain.solr.content.flows.schema.FlowDocumentFields;
import com.elverel.domain.solr.schema.ContentDocumentFields;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.solr.common.SolrDocument;

/**
 * Represents a single piece of content backed by a search document.
 */
public class Content implements IMixedContentItem {
    /**
     * All getters except getContentDetail read from this document on every call, so the document
     * fixes their values.
     */
    private final SolrDocument m_document;

    // Either read from the search document or supplied explicitly by the caller.
    private final String m_contentDetail;

    /**
     * Create a new Content instance.
     * @param document The search document representing this piece of content
     */
    public Content(SolrDocument document) {
        m_document = document;
        // The detail is read once, here. It is not re-read from the document later.
        m_contentDetail = ContentDocumentFields.CONTENT_DETAIL.getFieldValueFromDocument(
            m_document);
    }

    /**
     * Create a new Content instance.
     * @param document The search document representing this piece of content
     * @param contentDetails The details of the content
     */
    public Content(SolrDocument document, String contentDetails) {
        // The value given is kept as is, even when null. The document's own content-detail field
        // is ignored.
        m_document = document;
        m_contentDetail = contentDetails;
    }

    /**
     * @return Primary id for the content
     */
    public int getId() {
        return ContentDocumentFields.ID.getFieldValueFromDocument(m_document);
    }

    /**
     * @return The id of the site the content is located in
     */
    public int getSiteId() {
        return ContentDocumentFields.SITE_ID.getFieldValueFromDocument(m_document);
    }

    /**
     * @return The type of content. See {@link ContentType} for
     *     possible values.
     */
    @Override
    public ContentType getType() {
        String contentType = ContentDocumentFields.CONTENT_TYPE
                                    .getFieldValueFromDocument(m_document);
        // The stored type is upper-cased before lookup, so "workbook" maps to WORKBOOK. A missing
        // value or one with no matching constant throws instead of returning null.
        return ContentType.valueOf(contentType.toUpperCase());
    }

    /**
     * @return The name of the content
     */
    public String getName() {
        return ContentDocumentFields.NAME.getFieldValueFromDocument(m_document);
    }

    /**
     * @return The name of the container housing this content
     */
    public String getContainerName() {
        return ContentDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_document);
    }

    /**
     * @return The id of the user that owns this content
     */
    public int getOwnerId() {
        return ContentDocumentFields.OWNER_ID.getFieldValueFromDocument(m_document);
    }

    /**
     * @return The DateTime the content was created
     */
    public Date getCreatedAt() {
        return ContentDocumentFields.CREATED_TIME.getFieldValueFromDocument(m_document);
    }

    /**
     * @return The DateTime the content was last modified
     */
    public Date getUpdatedAt() {
        return ContentDocumentFields.MODIFIED_TIME.getFieldValueFromDocument(m_document);
    }

    /**
     * @return The LUID of the content
     */
    public String getLuid() {
        return ContentDocumentFields.LUID.getFieldValueFromDocument(m_document);
    }

    /**
     * @return The description or caption of the content
     */
    public String getDescription() {
        return ContentDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_document);
    }

    /**
     * @return The ID of the project containing the content (if any). If null, not in a project.
     */
    public Integer getParentProjectId() {
        // This returns null when the content is not in a project. Callers must check before
        // unboxing.
        return ContentDocumentFields.PROJECT_ID.getFieldValueFromDocument(m_document);
    }

    /**
     * @return The details of the content
     */
    @Override
    public String getContentDetail() {
        return m_contentDetail;
    }

    /**
     * These getters will return the tags for a piece of content.
     * @return A collection of strings that each represent one tag
     */
    public Collection<String> getTags() {
        return ContentDocumentFields.TAGS.getFieldValueFromDocument(m_document);
    }

    /**
     * Returns the ids of users holding unpublished changes. Duplicates collapse, and an absent
     * field gives an empty set, never null.
     */
    public Set<Integer> getContentDraftOwnerIds() {
        List<Integer> ownerIds = FlowDocumentFields.UNPUBLISHED_CHANGE_OWNER_IDS
                .getFieldValueFromDocument(m_document);
        // The empty set is immutable. The HashSet is a fresh copy each call, so editing it leaves
        // the document unchanged.
        return (ownerIds == null) ? Collections.emptySet() : new HashSet<>(ownerIds);
    }
}
