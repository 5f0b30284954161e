/*
 * Forwards most getters to the wrapped Metric entity and keeps tags and usage info alongside it.
 * The constructor used decides what getTags and getContentUsageInfo return. The one-argument
 * constructor gives an empty tag set, the tags constructor gives the caller's set, and the private
 * constructor leaves tags null and builds ContentUsageInfo only from a non-null total view count.
 * getContainerName always returns null and getFavoritesTotal always throws.
 */
package com.elverel.domain.content.metrics;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.content.usagestats.ContentUsageInfo;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;

/**
 * Domain-level implementation of {@link IMetric} backed by a {@link Metric} entity.
 */
public class MetricImpl implements IMetric, IContentItemWithProjectId {

    private final Metric m_metricEntity;
    private final Set<String> m_tags;
    private final ContentUsageInfo m_contentUsageInfo;

    public MetricImpl(Metric metric) {
        m_metricEntity = metric;
        m_tags = new HashSet<>();
        m_contentUsageInfo = null;
    }

    /**
     * Usage info exists only when totalViewCount is non-null, e.g. a null total with other counts
     * set still gives null usage info. Tags stay null, so getTags returns null for objects made
     * this way.
     */
    private MetricImpl(Metric metric, Long totalViewCount, Long twoWeeksViewCount, Long oneMonthViewCount, Long threeMonthsViewCount, Long twelveMonthsViewCount, Long favoritesTotal) {
        m_metricEntity = metric;
        m_tags = null;
        m_contentUsageInfo = (totalViewCount == null)? null : new ContentUsageInfo(totalViewCount, twoWeeksViewCount, oneMonthViewCount, threeMonthsViewCount, twelveMonthsViewCount);
    }

    public MetricImpl(Metric metric, Set<String> tags) {
        m_metricEntity = metric;
        m_tags = tags;
        m_contentUsageInfo = null;
    }

    @Override
    public int getId() {
        return m_metricEntity.getId();
    }

    @Override
    public String getLuid() {
        // Calls toString on the entity's luid, so a null luid from the entity raises
        // NullPointerException here.
        return m_metricEntity.getLuid().toString();
    }

    @Override
    public String getName() {
        return m_metricEntity.getName();
    }

    @Override
    public String getDescription() {
        return m_metricEntity.getDescription();
    }

    @Override
    public Date getCreatedAt() {
        return m_metricEntity.getCreatedAt();
    }

    @Override
    public Date getUpdatedAt() {
        return m_metricEntity.getUpdatedAt();
    }

    @Override
    public int getOwnerId() {
        return m_metricEntity.getOwnerId();
    }

    /**
     * Returns the same value as getParentProjectIdLegacy.
     */
    @Deprecated
    public Integer getParentProjectId() {
        return m_metricEntity.getProjectId();
    }

    public Integer getParentProjectIdLegacy() {
        return m_metricEntity.getProjectId();
    }

    @Override
    public int getSiteId() {
        return m_metricEntity.getSiteId();
    }

    @Override
    public com.elverel.domain.content.ContentType getType() {
        return com.elverel.domain.content.ContentType.METRIC;
    }

    /**
     * Returns the held set itself, so callers that change it change this object; the set is null
     * when the object was made through the private constructor.
     */
    @Override
    public Collection<String> getTags() {
        return m_tags;
    }

    @Override
    public Integer getViewId() {
        return m_metricEntity.getViewId();
    }

    @Override
    public Integer getCustomizedViewId() {
        return m_metricEntity.getCustomizedViewId();
    }

    @Override
    public int getIncompleteRefreshAttempts() {
        return m_metricEntity.getIncompleteRefreshAttempts();
    }

    public Date getLastRefreshedAt() {
        return m_metricEntity.getLastRefreshedAt();
    }

    public Date getLastScheduledAt() {
        return m_metricEntity.getLastScheduledAt();
    }

    @Override
    public SuspendState getSuspendState() {
        return m_metricEntity.getSuspendState();
    }

    /**
     * Returns null for every instance, whatever the entity holds.
     */
    public String getContainerName() {
        return null;
    }

    public long getFavoritesTotal() {
        // Always throws commons-lang NotImplementedException, so callers must not call this on
        // this type.
        throw new NotImplementedException("getFavoritesTotal is not implemented for a non-Solr type.");
    }

    /**
     * Null unless the private constructor received a non-null total view count.
     */
    public ContentUsageInfo getContentUsageInfo() {
        return m_contentUsageInfo;
    }

    public String getConnectedViewPath() {
        return m_metricEntity.getConnectedViewPath();
    }

    public String getConnectedViewName() {
        return m_metricEntity.getConnectedViewName();
    }

}
