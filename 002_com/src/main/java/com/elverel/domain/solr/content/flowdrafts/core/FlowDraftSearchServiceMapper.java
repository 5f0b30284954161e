/*
 * Presents one indexed flow draft document as searchable flow draft content for the content
 * service, reading each value from the wrapped document when its getter is called instead of
 * copying it up front. Integer fields become Long or String, and date fields become
 * OffsetDateTime, through ContentServiceMapperUtil. Text fields are read straight from their
 * schema field.
 */
package com.elverel.domain.solr.content.flowdrafts.core;

import com.vallalor.voltron.types.ISearchableFlowDraft;
import com.elverel.domain.solr.ISearchableContentMapper;
import com.elverel.domain.solr.content.ContentServiceMapperUtil;
import com.elverel.domain.solr.content.flowdrafts.schema.FlowDraftDocumentFields;

import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.Set;

import org.apache.solr.common.SolrInputDocument;

public class FlowDraftSearchServiceMapper implements ISearchableFlowDraft, ISearchableContentMapper
{
    /**
     * Same value as the CRASS_CONTENT_TYPE that FlowDraftIndexer uses for content service deletes.
     */
    private static final String CRASS_CONTENT_TYPE = "flowdraft";
    /**
     * Kept by reference, so any edit made to the document after wrapping shows up in later getter
     * calls.
     */
    private SolrInputDocument m_doc;

    public FlowDraftSearchServiceMapper(SolrInputDocument document)
    {
        m_doc = document;
    }

    public String getContainerName()
    {
        return FlowDraftDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_doc);
    }

    public Long getProjectOwnerId()
    {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, FlowDraftDocumentFields.PROJECT_OWNER_ID);
    }

    public String getParentProjectLuid()
    {
        // Always null; the parent project is exposed only by its id, through getParentProjectId.
        return null;
    }

    public String getTitle()
    {
        return FlowDraftDocumentFields.NAME.getFieldValueFromDocument(m_doc);
    }

    public Long getSiteId()
    {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, FlowDraftDocumentFields.SITE_ID);
    }

    public String getSyncToken()
    {
        // The sync token is the document's CHECKSUM field, turned into text through
        // getStringFromInt.
        return ContentServiceMapperUtil.getStringFromInt(m_doc, FlowDraftDocumentFields.CHECKSUM);
    }

    public Long getId()
    {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, FlowDraftDocumentFields.ID);
    }

    public String getContentType()
    {
        return CRASS_CONTENT_TYPE;
    }

    public OffsetDateTime getCreatedTime()
    {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, FlowDraftDocumentFields.CREATED_TIME);
    }

    public OffsetDateTime getModifiedTime()
    {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, FlowDraftDocumentFields.MODIFIED_TIME);
    }

    public String getOwnerAlias()
    {
        return FlowDraftDocumentFields.OWNER_ALIAS.getFieldValueFromDocument(m_doc);
    }

    public String getOwnerDomain() { return FlowDraftDocumentFields.OWNER_DOMAIN.getFieldValueFromDocument(m_doc); }

    public String getOwnerEmail()
    {
        return FlowDraftDocumentFields.OWNER_EMAIL.getFieldValueFromDocument(m_doc);
    }

    public Long getOwnerId()
    {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, FlowDraftDocumentFields.OWNER_ID);
    }

    public String getOwnerName()
    {
        return FlowDraftDocumentFields.OWNER_NAME.getFieldValueFromDocument(m_doc);
    }

    public Long getParentProjectId()
    {
        // The parent project id comes from PROJECT_ID, while getProjectOwnerId reads the separate
        // PROJECT_OWNER_ID field.
        return ContentServiceMapperUtil.getLongFromInt(m_doc, FlowDraftDocumentFields.PROJECT_ID);
    }

    public String getLuid()
    {
        return FlowDraftDocumentFields.LUID.getFieldValueFromDocument(m_doc);
    }

    public String getSiteLuid()
    {
        return FlowDraftDocumentFields.SITE_LUID.getFieldValueFromDocument(m_doc);
    }

    public Set<Long> getAllOwners(){
        // Always a one-element set holding the owner id; if getOwnerId returns null, the set holds
        // a single null, since Collections.singleton accepts it.
        return Collections.singleton(getOwnerId());
    }
}
