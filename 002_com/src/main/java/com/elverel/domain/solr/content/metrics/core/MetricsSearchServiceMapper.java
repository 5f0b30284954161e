/*
 * Presents a built Solr metric document as an ISearchableMetric by reading each property straight
 * out of the wrapped SolrInputDocument when asked. MetricIndexer creates one instance per document
 * through its content exploration mapper. Nothing is read at construction time, and every getter
 * reads the document again. Integer ID fields are widened to Long through
 * ContentServiceMapperUtil, while text, date and count fields come from the field definitions in
 * MetricDocumentFields.
 */
package com.elverel.domain.solr.content.metrics.core;

import com.vallalor.voltron.types.ISearchableMetric;
import com.elverel.domain.solr.ISearchableContentMapper;
import com.elverel.domain.solr.content.ContentServiceMapperUtil;
import com.elverel.domain.solr.content.metrics.schema.MetricDocumentFields;
import com.elverel.domain.solr.schema.BaseDocumentFields;

import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.solr.common.SolrInputDocument;

/**
 * Implements the searchable metric contract and the content mapper contract with no state beyond
 * the wrapped document.
 */
public class MetricsSearchServiceMapper implements ISearchableMetric, ISearchableContentMapper {

    /**
     * Shared with the caller by reference, so later changes to the document show up in the
     * getters.
     */
    private SolrInputDocument m_doc;

    public MetricsSearchServiceMapper(SolrInputDocument document) {
        m_doc = document;
    }

    @Override
    public String getContentType() {
        // Fixed to "metric", the same content type string MetricIndexer passes when deleting from
        // the content service.
        return "metric";
    }

    @Override
    public Long getSiteId() {
        // Site and ID fields are integer-typed in the document, so they go through getLongFromInt
        // to return Long.
        return ContentServiceMapperUtil.getLongFromInt(m_doc, MetricDocumentFields.SITE_ID);
    }

    @Override
    public Long getId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, MetricDocumentFields.ID);
    }

    @Override
    public String getSyncToken() {
        // Calls toString on the checksum value, so a null value would throw a NullPointerException
        // here rather than return null.
        return MetricDocumentFields.CHECKSUM.getFieldValueFromDocument(m_doc).toString();
    }

    @Override
    public String getTitle() {
        // The title comes from the NAME field, not from a separate title field.
        return MetricDocumentFields.NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public OffsetDateTime getModifiedTime() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, MetricDocumentFields.MODIFIED_TIME);
    }

    @Override
    public String getLuid() {
        return MetricDocumentFields.LUID.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getSiteLuid() {
        return MetricDocumentFields.SITE_LUID.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getOwnerId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, MetricDocumentFields.OWNER_ID);
    }

    @Override
    public String getOwnerAlias() {
        return MetricDocumentFields.OWNER_ALIAS.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getOwnerName() {
        return MetricDocumentFields.OWNER_NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getViewId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, MetricDocumentFields.VIEW_ID);
    }

    @Override
    public Long getCustomizedViewId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, MetricDocumentFields.CUSTOMIZED_VIEW_ID);
    }

    @Override
    public String getContainerName() {
        return MetricDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public OffsetDateTime getCreatedTime() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, MetricDocumentFields.CREATED_TIME);
    }

    @Override
    public String getDescription() {
        return MetricDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getFavoritesTotal() {
        // Favorites and hit counts are read directly as Long, without the int-to-long conversion
        // used for IDs.
        return MetricDocumentFields.FAVORITES_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getHitsLastTwoWeeksTotal() {
        return MetricDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL.getFieldValueFromDocument(m_doc);
    }

    /**
     * The span getters map as follows: small is one month, medium is three months, and large is
     * twelve months of hits.
     */
    @Override
    public Long getHitsSmallSpanTotal() {
        return MetricDocumentFields.HITS_LAST_ONE_MONTH_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getHitsMediumSpanTotal() {
        return MetricDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getHitsLargeSpanTotal() {
        return MetricDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getHitsTotal() {
        return MetricDocumentFields.HITS_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getOwnerDomain() {
        return MetricDocumentFields.OWNER_DOMAIN.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getOwnerEmail() {
        return MetricDocumentFields.OWNER_EMAIL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getParentProjectId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, MetricDocumentFields.PROJECT_ID);
    }

    @Override
    public Long getProjectOwnerId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, MetricDocumentFields.PROJECT_OWNER_ID);
    }

    @Override
    public String getSuspendState() {
        return MetricDocumentFields.SUSPEND_STATE.getFieldValueFromDocument(m_doc);
    }

    @Override
    public List<String> getTags() {
        // Tags are multi-valued, so they are read with getFieldValuesFromDocument and return a
        // list.
        return MetricDocumentFields.TAGS.getFieldValuesFromDocument(m_doc);
    }

    @Override
    public Long getWorkbookId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, MetricDocumentFields.WORKBOOK_ID);
    }

    @Override
    public Long getContentTypeOrder() {
        // Always null, so no content type order is supplied for metrics.
        return null;
    }

    /**
     * Builds the owner set from both the metric owner and the project owner fields. The result is
     * a Set, so equal values collapse. For example, owner 7 with project owner 7 gives {7}, while
     * owner 7 with project owner 12 gives {7, 12}.
     */
    @Override
    public Set<Long> getAllOwners() {
        Set<BaseDocumentFields.DocumentField<Integer>> ownerFields = new HashSet<>();
        Collections.addAll(ownerFields, MetricDocumentFields.PROJECT_OWNER_ID, MetricDocumentFields.OWNER_ID);
        return ContentServiceMapperUtil.integerFieldsToSingleSet(m_doc, ownerFields);
    }

}
