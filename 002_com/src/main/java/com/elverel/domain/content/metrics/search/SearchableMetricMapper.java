/*
 * Adapts a search-result metric to the domain IMetric interface through an anonymous class. That
 * class reads the wrapped ISearchableMetric on every getter call rather than copying values up
 * front. Numeric ids are narrowed to int and dates pass through MapperUtil. Several refresh and
 * connected-view getters return fixed values.
 */
package com.elverel.domain.content.metrics.search;

import com.vallalor.voltron.types.ISearchableMetric;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.search.mapper.MapperUtil;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.NotImplementedException;

/**
 * Maps an {@code ISearchableMetric} search result to the {@code IMetric} object passed back to the APIs.
 */
public class SearchableMetricMapper {

    public static IMetric map(ISearchableMetric metric) {
        return new IMetric() {
            @Override
            public Integer getViewId() {
                // View ids keep null as null; only a present value is narrowed with intValue.
                return metric.getViewId() != null ? metric.getViewId().intValue() : null;
            }

            public long getFavoritesTotal() {
                return metric.getFavoritesTotal();
            }

            @Override
            public Integer getCustomizedViewId() {
                return metric.getCustomizedViewId() != null ? metric.getCustomizedViewId().intValue() : null;
            }

            @Override
            public int getId() {
                // Unlike the view ids, the id, site id and owner id are unboxed without a null
                // check, so the search result must carry all three.
                return metric.getId().intValue();
            }

            @Override
            public int getSiteId() {
                return metric.getSiteId().intValue();
            }

            @Override
            public Date getCreatedAt() {
                return MapperUtil.convert(metric.getCreatedTime());
            }

            @Override
            public Date getUpdatedAt() {
                return MapperUtil.convert(metric.getModifiedTime());
            }

            @Override
            public ContentType getType() {
                // The type is fixed to METRIC without reading the result, matching the METRIC
                // content type that getMetrics queries.
                return ContentType.METRIC;
            }

            @Override
            public Collection<String> getTags() {
                return metric.getTags();
            }

            @Override
            public int getOwnerId() {
                return metric.getOwnerId().intValue();
            }

            @Override
            public String getName() {
                return metric.getTitle();
            }

            @Override
            public String getDescription() {
                return metric.getDescription();
            }

            @Override
            public String getLuid() {
                return metric.getLuid();
            }

            public String getContainerName() {
                return metric.getContainerName();
            }

            @Override
            public IMetric.SuspendState getSuspendState() {
                // The stored string must match an IMetric.SuspendState constant name exactly;
                // Enum.valueOf throws IllegalArgumentException otherwise and NullPointerException
                // for null.
                return IMetric.SuspendState.valueOf(metric.getSuspendState());
            }

            public Integer getParentProjectId() {
                // Throws on every call, so callers of the mapped metric must not ask for the
                // parent project id.
                throw new NotImplementedException("getParentProjectId is being removed.");
            }

            public ContentUsageInfo getContentUsageInfo() {
                // A new ContentUsageInfo is built on each call from the five hit counters, passed
                // in the order total, last two weeks, small span, medium span and large span.
                return new ContentUsageInfo(metric.getHitsTotal(), 
                                            metric.getHitsLastTwoWeeksTotal(), 
                                            metric.getHitsSmallSpanTotal(), 
                                            metric.getHitsMediumSpanTotal(), 
                                            metric.getHitsLargeSpanTotal());
            }

            public String getConnectedViewPath() {
                // Connected view path and name and the last scheduled and refreshed times are
                // always null, and incomplete refresh attempts is always 0, whatever the search
                // result holds.
                return null;
            }

            public String getConnectedViewName() {
                return null;
            }

            @Override
            public int getIncompleteRefreshAttempts() {
                return 0;
            }

            public Date getLastScheduledAt() {
                return null;
            }

            public Date getLastRefreshedAt() {
                return null;
            }
        };
    }
}
