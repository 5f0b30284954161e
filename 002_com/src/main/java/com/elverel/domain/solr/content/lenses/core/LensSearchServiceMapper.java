/*
 * Adapter that answers content-service lens getters by reading fields from a Solr input document.
 * Plain string fields are read directly. Integer ids and owner fields are widened to Long through
 * ContentServiceMapperUtil, dates are converted to OffsetDateTime, and the checksum is turned into
 * a string sync token. Nothing is cached, so each call reads the wrapped document again.
 */
package com.elverel.domain.solr.content.lenses.core;

import com.vallalor.voltron.types.ISearchableLens;
import com.elverel.domain.solr.ISearchableContentMapper;
import com.elverel.domain.solr.content.ContentServiceMapperUtil;
import com.elverel.domain.solr.content.lenses.schema.LensDocumentFields;
import com.elverel.domain.solr.schema.BaseDocumentFields;

import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.solr.common.SolrInputDocument;

/**
 * Mapper to convert Legacy SolrInputDocument into the new ISearchableLens object type
 */
public class LensSearchServiceMapper implements ISearchableLens, ISearchableContentMapper {
    /**
     * The document is held by reference, so values read later reflect any changes made to it.
     */
    private SolrInputDocument m_doc;

    public LensSearchServiceMapper(SolrInputDocument doc) {
        m_doc = doc;
    }

    public String getProjectName() {
        return LensDocumentFields.PROJECT_NAME.getFieldValueFromDocument(m_doc);
    }

    public Long getDatasourceId() {
        // The stored number is widened to long, where Lens.getDatasourceId narrows the same field
        // to int.
        return LensDocumentFields.DATASOURCE_ID.getFieldValueFromDocument(m_doc).longValue();
    }

    public String getRepositoryURL() {
        return LensDocumentFields.REPOSITORY_URL.getFieldValueFromDocument(m_doc);
    }

    public String getContainerName() {
        return LensDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_doc);
    }

    public OffsetDateTime getCreatedTime() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, LensDocumentFields.CREATED_TIME);
    }

    public String getDescription() {
        return LensDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_doc);
    }

    public Long getId() {
        // Integer-typed fields such as ID are converted to Long by the shared util rather than by
        // a direct cast.
        return ContentServiceMapperUtil.getLongFromInt(m_doc, LensDocumentFields.ID);
    }

    public String getLuid() {
        return LensDocumentFields.LUID.getFieldValueFromDocument(m_doc);
    }

    public String getSiteLuid() {
        // SITE_LUID is read here, but Lens does not expose it.
        return LensDocumentFields.SITE_LUID.getFieldValueFromDocument(m_doc);
    }

    public OffsetDateTime getModifiedTime() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, LensDocumentFields.MODIFIED_TIME);
    }

    public String getOwnerAlias() {
        return LensDocumentFields.OWNER_ALIAS.getFieldValueFromDocument(m_doc);
    }

    public String getOwnerDomain() {
        return LensDocumentFields.OWNER_DOMAIN.getFieldValueFromDocument(m_doc);
    }

    public String getOwnerEmail() {
        return LensDocumentFields.OWNER_EMAIL.getFieldValueFromDocument(m_doc);
    }

    public Long getOwnerId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, LensDocumentFields.OWNER_ID);
    }

    public String getOwnerName() {
        return LensDocumentFields.OWNER_NAME.getFieldValueFromDocument(m_doc);
    }

    public Long getParentProjectId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, LensDocumentFields.PROJECT_ID);
    }

    public Long getProjectOwnerId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, LensDocumentFields.PROJECT_OWNER_ID);
    }

    public String getTitle() {
        // The content-service title is taken from the NAME field.
        return LensDocumentFields.NAME.getFieldValueFromDocument(m_doc);
    }

    public Long getSiteId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, LensDocumentFields.SITE_ID);
    }

    public String getSyncToken() {
        // The sync token is the integer CHECKSUM field rendered as a string, so any change in the
        // checksum changes the token.
        return ContentServiceMapperUtil.getStringFromInt(m_doc, LensDocumentFields.CHECKSUM);
    }

    public List<String> getTags() {
        // The plural accessor returns every tag value of the multi-valued field, not just the
        // first one.
        return LensDocumentFields.TAGS.getFieldValuesFromDocument(m_doc);
    }

    public String getContentType() {
        // The same literal is passed to deleteFromContentService by LensIndexer, so the two
        // strings must stay equal.
        return "lens";
    }

    public Long getContentTypeOrder() {
        // Lenses supply no ordering value, so null is returned.
        return null;
    }

    public Set<Long> getAllOwners() {
        // Owner and project owner ids are merged into one Set, so an id shared by both appears
        // once. For example, owner 7 with project owner 7 gives {7}, while owner 7 with project
        // owner 9 gives {7, 9}.
        final Set<BaseDocumentFields.DocumentField<Integer>> ownerFields = new HashSet<>();
        Collections.addAll(ownerFields,
                LensDocumentFields.PROJECT_OWNER_ID,
                LensDocumentFields.OWNER_ID);
        return ContentServiceMapperUtil.integerFieldsToSingleSet(m_doc, ownerFields);
    }

}
