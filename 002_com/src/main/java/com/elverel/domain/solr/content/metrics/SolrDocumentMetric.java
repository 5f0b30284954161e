/*
 * Presents a metric search result as an IMetric by reading each property straight from the wrapped
 * SolrDocument through the MetricDocumentFields definitions. Most getters read the document on
 * every call, and only the hit-count usage info is read once, in the constructor. The content type
 * is fixed to METRIC rather than read from the document, and a missing suspend state is treated as
 * not suspended.
 */
package com.elverel.domain.solr.content.metrics;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.domain.solr.content.metrics.schema.MetricDocumentFields;

import java.util.Collection;
import java.util.Date;

import org.apache.solr.common.SolrDocument;

/**
 * Represents a Metric constructed from a Solr document.
 */
public class SolrDocumentMetric implements IMetric, IContentItemWithProjectId {
    /**
     * The backing document, which nothing here changes. Every getter except getType and
     * getContentUsageInfo reads from it.
     */
    private final SolrDocument m_document;
    /**
     * Built once from the five hit-count fields, so repeated calls return the same object.
     */
    private final ContentUsageInfo m_viewUsageInfo;

    /**
     * Constructor for a SolrDocumentMetric.
     *
     * @param document the SolrDocument to use
     */
    public SolrDocumentMetric(SolrDocument document) {
        m_document = document;
        // The arguments go in the order total, two weeks, one month, three months, twelve months,
        // and this order has to line up with ContentUsageInfo's constructor parameters.
        m_viewUsageInfo = new ContentUsageInfo(
                MetricDocumentFields.HITS_TOTAL.getFieldValueFromDocument(m_document),
                MetricDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL.getFieldValueFromDocument(m_document),
                MetricDocumentFields.HITS_LAST_ONE_MONTH_TOTAL.getFieldValueFromDocument(m_document),
                MetricDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL.getFieldValueFromDocument(m_document),
                MetricDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL.getFieldValueFromDocument(m_document));
    }

    @Override
    public int getId() {
        return MetricDocumentFields.ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getLuid() {
        return MetricDocumentFields.LUID.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getSiteId() {
        return MetricDocumentFields.SITE_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public ContentType getType() {
        // Returned without reading the document, so it stays METRIC whatever the document holds.
        return ContentType.METRIC;
    }

    @Override
    public String getName() {
        return MetricDocumentFields.NAME.getFieldValueFromDocument(m_document);
    }

    public String getContainerName() {
        return MetricDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getOwnerId() {
        return MetricDocumentFields.OWNER_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getCreatedAt() {
        return MetricDocumentFields.CREATED_TIME.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getUpdatedAt() {
        return MetricDocumentFields.MODIFIED_TIME.getFieldValueFromDocument(m_document);
    }

    /**
     * This method and getParentProjectIdLegacy both read PROJECT_ID, so the two return the same
     * value for the same document.
     */
    public Integer getParentProjectId() {
        return MetricDocumentFields.PROJECT_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public Integer getParentProjectIdLegacy() {
        return MetricDocumentFields.PROJECT_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getDescription() {
        return MetricDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_document);
    }

    @Override
    public Collection<String> getTags() {
        Collection<String> tags = MetricDocumentFields.TAGS.getFieldValueFromDocument(m_document);

        return tags;
    }

    @Override
    public Integer getViewId() {
        return MetricDocumentFields.VIEW_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public Integer getCustomizedViewId() {
        return MetricDocumentFields.CUSTOMIZED_VIEW_ID.getFieldValueFromDocument(m_document);
    }

    /**
     * The refresh attempt count and the last refresh and schedule times are extra accessors on
     * this class, not IMetric overrides.
     */
    public int getIncompleteRefreshAttempts() {
        return MetricDocumentFields.INCOMPLETE_REFRESH_ATTEMPTS.getFieldValueFromDocument(m_document);
    }

    public Date getLastRefreshedAt() {
        return MetricDocumentFields.LAST_REFRESHED_AT.getFieldValueFromDocument(m_document);
    }

    public Date getLastScheduledAt() {
        return MetricDocumentFields.LAST_SCHEDULED_AT.getFieldValueFromDocument(m_document);
    }

    @Override
    public SuspendState getSuspendState() {
        String suspendState =
                MetricDocumentFields.SUSPEND_STATE.getFieldValueFromDocument(m_document);

        // An absent field means NotSuspended. Any other value must be the exact name of a
        // SuspendState constant, or Enum.valueOf throws IllegalArgumentException.
        if (suspendState == null) {
            return SuspendState.NotSuspended;
        }

        return SuspendState.valueOf(suspendState);
    }

    public ContentUsageInfo getContentUsageInfo() {
        return m_viewUsageInfo;
    }

    /**
     * The favorites total is not part of ContentUsageInfo, so it is read from the document on each
     * call.
     */
    public long getFavoritesTotal() {
        return MetricDocumentFields.FAVORITES_TOTAL.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getConnectedViewPath() {
        return MetricDocumentFields.CONNECTED_VIEW_PATH.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getConnectedViewName() {
        return MetricDocumentFields.CONNECTED_VIEW_NAME.getFieldValueFromDocument(m_document);
    }

    public Integer getWorkbookId() {
        return MetricDocumentFields.WORKBOOK_ID.getFieldValueFromDocument(m_document);
    }
}
