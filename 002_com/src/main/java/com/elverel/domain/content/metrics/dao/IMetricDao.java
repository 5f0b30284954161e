/*
 * Declares the data-access contract for metrics, layered on the site-specific and authorizable
 * base DAOs, with lookups by site, parent, project, view, owner and luid, counts, paged reads, and
 * update calls for refresh and suspend state. The nested MetricQueryFilters carries list-filter
 * criteria. It is built either field by field or from request FilterParams together with the
 * calling user, and it defines value equality over all of its criteria.
 */
package com.elverel.domain.content.metrics.dao;

import com.elverel.core.basedao.IBaseSiteSpecificAuthorizableDao;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.MetricParent;
import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public interface IMetricDao
        extends IBaseSiteSpecificAuthorizableDao<Metric>, IAuthorizableDao<Metric>
{
    void flush();

    /**
     * Locks a Metric without blocking. If it cannot be locked, returns without blocking.
     *
     * @param siteId the id of the site to which the Metric belongs
     * @param name name of the Metric
     * @param parent name of the MetricParent
     */
    void lockMetricWithoutBlocking(int siteId, String name, String parent);

    long getCountBySiteIdAndParent(int siteId, MetricParent parent);

    List<String> getMetricLuidsForSiteIdAndParent(int siteId, MetricParent parent);

    List<Metric> getOrphanMetricsForSiteId(int siteId);

    List<Metric> getMetricsForSiteIdAndConnectedViewName(int siteId, String viewLuid);

	boolean areCustomizedViewsUnusedByMetrics(int siteId, List<Integer> cvIds);

    boolean existsForName(int siteId, int projectId, String name);

    List<Integer> getParentIdsForStaleMetrics(MetricParent.Type parentType, int siteId, Date updatedAtThreshold);

    int updateScheduledMetrics(int siteId, MetricParent parent, Date refreshTime);

    int updateMetricWithSuccessfulRefresh(int siteId, int metricLuid, Date refreshTime);

    int setSuspendedState(int siteId, int metricLuid, IMetric.SuspendState state);

    List<Integer> findIdsByViewIds(Collection<Integer> parentIds, int siteId, int parentTypeId);

    List<Integer> findIdsByProjectIds(Collection<Integer> parentIds, int siteId, int parentTypeId);

    Set<Integer> getSiteIdsWithMetrics();

    List<String> getMetricLuidsForSite(int siteId);

    Metric findByProjectIdAndName(int projectId, String name);

    List<Metric> findMetricsPaged(int start, int max);

    List<Metric> findMetricsBySiteIdPaged(int siteId, int start, int max);

    long getCountByProjects(List<Integer> projectIds);

    List<Metric> findByProjectIds(int siteId, Collection<Integer> Ids, int pageNumber, int maxResult);

    /** Ids above startId of the metrics these users own, by id, at most maxItems (MetricService pages with it). */
    List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int startId, int maxItems);

    /** The site's metric with this luid, or null. */
    Metric findBySiteIdAndLuid(int siteId, UUID luid);

    /** The site's metrics with these luids (MetricService reads their permissions). */
    List<Metric> findBySiteIdAndLuids(int siteId, Collection<UUID> luids);

    /**
	 * Class to contain particular querying filter properties for Metrics.
     */
    final class MetricQueryFilters {
        public Integer workbookId;
        public Integer userId;
        public List<Integer> metricIds;
        public Integer projectId;
        public boolean isFavorite;
        public Integer favOwner;
        public boolean isRecent;
        /**
         * The four date bounds are the raw clause value strings, kept unparsed; any format
         * checking happens wherever they are consumed.
         */
        public String createdOnOrBefore;
        public String createdOnOrAfter;
        public String updatedOnOrBefore;
        public String updatedOnOrAfter;
        public String tag;
        public String textSearch;

        /**
         * The parameter order differs from the field order: after isRecent come createdOnOrBefore,
         * updatedOnOrBefore, tag, createdOnOrAfter, updatedOnOrAfter, favOwner, textSearch. Most
         * of these are Strings, so swapped arguments still compile.
         */
        public MetricQueryFilters(Integer workbookId, Integer userId, List<Integer> metricIds, Integer projectId,
                                   boolean isFavorite, boolean isRecent, String createdOnOrBefore,
                                   String updatedOnOrBefore, String tag, String createdOnOrAfter, String updatedOnOrAfter,
                                   Integer favOwner, String textSearch) {
            this.workbookId = workbookId;
            this.userId = userId;
            this.metricIds = metricIds;
            this.projectId = projectId;
            this.isFavorite = isFavorite;
            this.isRecent = isRecent;
            this.createdOnOrBefore = createdOnOrBefore;
            this.updatedOnOrBefore = updatedOnOrBefore;
            this.tag = tag;
            this.createdOnOrAfter = createdOnOrAfter;
            this.updatedOnOrAfter = updatedOnOrAfter;
            this.favOwner = favOwner;
            this.textSearch = textSearch;
        }

        /**
         * Reads the id, flag and owner filters directly from filterParams, then scans every clause
         * for date bounds, tag and free-text search. Fields whose clauses are absent keep their
         * default of null or false.
         */
        public MetricQueryFilters(IAuthenticatedUser authUser, FilterParams filterParams) {
            this.workbookId = filterParams.getIdValue("workbookId");
            this.userId = filterParams.getIdValue("ownerId");
            this.projectId = filterParams.getIdValue("projectId");
            this.isFavorite = Boolean.parseBoolean(filterParams.getEqualsValue("isFavorite"));
            this.isRecent = Boolean.parseBoolean(filterParams.getEqualsValue("isRecent"));
            // favOwner is filled only when isFavorite parsed as true, so it ties the favorite
            // filter to the calling user. For example, isFavorite "TRUE" gives the user's id,
            // while "yes" or a missing value gives false and null.
            this.favOwner = isFavorite ? authUser.getUserId() : null;
            var ids = filterParams.getInValue("id");
            // Three cases are kept apart: no id filter leaves metricIds null, an empty filter gets
            // the one-element placeholder, and a non-empty filter is converted.
            if (ids != null) {
                if (ids.isEmpty()) {
                    this.metricIds = Collections.singletonList(0); // placeholder id for an empty id filter
                } else {
                    // Null entries are dropped before Integer.valueOf, so a filter holding only
                    // nulls produces an empty list rather than the placeholder.
                    this.metricIds = ids.stream().filter(Objects::nonNull)
                            .map(Integer::valueOf).collect(Collectors.toList());
                }
            } else {
                this.metricIds = null;
            }

            boolean isMatchSet = false;
            // Each later clause for the same field and operator overwrites the earlier one. For
            // example, createdAt<=A followed by createdAt<=B leaves createdOnOrBefore as B.
            // Clauses with other operators on these fields are ignored.
            for (FilterClause filterClause : filterParams.clauses) {
                if (filterClause.fieldShortName !=null && filterClause.fieldShortName.equals("createdAt")) {
                    if (filterClause.operator == FilterClause.Operator.LESS_THAN_OR_EQUALS) {
                        this.createdOnOrBefore = filterClause.value;
                    } else if (filterClause.operator == FilterClause.Operator.GREATER_THAN_OR_EQUALS) {
                        this.createdOnOrAfter = filterClause.value;
                    }
                } else if (filterClause.fieldShortName != null && filterClause.fieldShortName.equals("updatedAt")) {
                    if (filterClause.operator == FilterClause.Operator.LESS_THAN_OR_EQUALS) {
                        this.updatedOnOrBefore = filterClause.value;
                    } else if (filterClause.operator == FilterClause.Operator.GREATER_THAN_OR_EQUALS) {
                        this.updatedOnOrAfter = filterClause.value;
                    }
                } else if (filterClause.fieldShortName != null && filterClause.fieldShortName.equals("tags")) {
                    // Only the HAS operator sets the tag, and a later HAS clause replaces an
                    // earlier one.
                    if (filterClause.operator == FilterClause.Operator.HAS) {
                        this.tag = filterClause.value;
                    }
                } else if (filterClause.operator == FilterClause.Operator.MATCHES && StringUtils.isEmpty(filterClause.fieldShortName)) {
					// Only the first such clause can set textSearch, and its value is lowercased.
					// For example, "Sales" becomes "sales".
					if (!StringUtils.isEmpty(filterClause.value) && !isMatchSet) {
						this.textSearch = StringUtils.lowerCase(filterClause.value);
                }
                    // The flag is set even when the clause value is empty, so an empty first match
                    // clause leaves textSearch null and causes later match clauses to be ignored.
                    isMatchSet = true;
            }
        }
        }

        /**
         * Compares all thirteen criteria, so two filters are equal only when every bound, flag, id
         * list and search string matches. Boolean fields are boxed by Objects.equals, which is
         * harmless here.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MetricQueryFilters that = (MetricQueryFilters) o;
            return Objects.equals(workbookId, that.workbookId) &&
                    Objects.equals(userId, that.userId) &&
                    Objects.equals(metricIds, that.metricIds) &&
                    Objects.equals(projectId, that.projectId) &&
                    Objects.equals(isFavorite, that.isFavorite) &&
                    Objects.equals(isRecent, that.isRecent) &&
                    Objects.equals(createdOnOrBefore, that.createdOnOrBefore) &&
                    Objects.equals(updatedOnOrBefore, that.updatedOnOrBefore) &&
                    Objects.equals(tag, that.tag) &&
                    Objects.equals(createdOnOrAfter, that.createdOnOrAfter) &&
                    Objects.equals(updatedOnOrAfter, that.updatedOnOrAfter) &&
                    Objects.equals(favOwner, that.favOwner) &&
                    Objects.equals(textSearch, that.textSearch);
        }

        @Override
        public int hashCode() {
            // Hashes only three of the fields equals compares. Equal filters still share those
            // fields and so hash alike, but filters that differ only in the other fields collide.
            return Objects.hash(workbookId, userId, metricIds);
        }
    }
}
