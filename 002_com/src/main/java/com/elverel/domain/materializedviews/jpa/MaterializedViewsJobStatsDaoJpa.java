/*
 * Reads and prunes materialized-view job statistics through JPA, partly with JPQL on the mapped
 * entity and partly with native SQL over the job stats, sheet status and sheet performance tables.
 * The acceleration-info listing is the most involved path. Two public entry points, one scoped to
 * a site and one covering all sites, share a private builder. It assembles a native query from a
 * fixed select list, optional joins picked from the requested sort fields, a state condition,
 * filter clauses and an order clause, then binds parameters, pages the result and maps each row
 * into a DataAccelerationInfo. The join list and the parameter binding must agree, because the
 * view-count join brings in named parameters that are bound only when that sort field is present.
 */
package com.elverel.domain.materializedviews.jpa;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.util.OrderClauseHelper;
import com.elverel.domain.materializedviews.DataAccelerationInfo;
import com.elverel.domain.materializedviews.MaterializedViewsJobStats;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsJobStatsDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsJobStatsEntity;
import com.elverel.domain.materializedviews.reporting.MaterializedViewsModeInViewLoading;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.AdminAccelerationStatus;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource;
import com.elverel.domain.materializedviews.util.DataAccelerationSortAndFilterHelper;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Uses the inherited m_entityManager for every query and exposes the IMaterializedViewsJobStatsDao
 * operations.
 */
@Repository
public class MaterializedViewsJobStatsDaoJpa
        extends BaseDaoJpa<MaterializedViewsJobStatsEntity>
        implements IMaterializedViewsJobStatsDao {

    // Reported as the average load time when no loads were recorded.
    private static final int LOAD_VALUE_NOT_AVAILABLE = -1;

    // Maps client sort field names to SQL order expressions.
    private final static ImmutableMap<String, String> ORDER_CLAUSES = new ImmutableMap.Builder<String, String>()
            .put("id", "status.id")
            .put("workbookName", "workbooks.name")
            .put("projectName", "projects.name")
            .put("containerName", "projects.name")
            .put("ownerName", "system_users.friendly_name")
            .put("targetName", "views.name")
            .put("siteName", "sites.name")
            .put("lastMonthJobCount", "last_month_job_count")
            .put("lastMonthJobAvgTimeInSec", "last_month_job_avg_time_in_sec")
            .put("avgLoadTimeWithMaterialization", "avg_load_time_with_mv")
            .put("avgLoadTimeWithoutMaterialization", "avg_load_time_without_mv")
            .put("estimatedDiskUsageKb", "estimated_disk_usage_bytes")
            .put(
                    "lastMonthViewCount",
                    "case when view_agg_stats.view_count is null then 0 " +
                            "else view_agg_stats.view_count end"
            )
            .build();

    /**
     * Collapses seven sheet states into four admin-facing statuses, with three failure-like states
     * all shown as Error. It is read only while building the SQL CASE expression, so the status
     * names end up as string literals inside the query.
     */
    private final static ImmutableMap<Integer, AdminAccelerationStatus> MATERIALIZED_STATE_TO_ADMIN_ACCELERATION_STATUS_MAP = new ImmutableMap.Builder<Integer, AdminAccelerationStatus>()
            .put(MaterializedViewStateForResource.Materialized.getValue(), AdminAccelerationStatus.Active)
            .put(MaterializedViewStateForResource.AdminDisallowed.getValue(), AdminAccelerationStatus.Suspended)
            .put(MaterializedViewStateForResource.JobFailed.getValue(), AdminAccelerationStatus.Error)
            .put(MaterializedViewStateForResource.MaterializationNotUseful.getValue(), AdminAccelerationStatus.Error)
            .put(MaterializedViewStateForResource.JobSubmitted.getValue(), AdminAccelerationStatus.Pending)
            .put(MaterializedViewStateForResource.JobSkippedDueToResourceConstraint.getValue(), AdminAccelerationStatus.Error)
            .put(MaterializedViewStateForResource.Enabled.getValue(), AdminAccelerationStatus.Pending)
            .build();

    protected MaterializedViewsJobStatsDaoJpa() {
        super(MaterializedViewsJobStatsEntity.class);
    }

    /**
     * Uses a JPQL lookup that matches completedAtDay exactly, so it returns only the rows of that
     * single day for the given site and views.
     */
    @Override
    public Collection<MaterializedViewsJobStatsEntity> getJobStats(int siteId, Collection<Integer> viewIds, Date completedAtDay) {
        String query = "SELECT jobStats" +
                " FROM MaterializedViewsJobStatsEntity jobStats" +
                " WHERE jobStats.siteId = :siteId" +
                " AND jobStats.viewId IN (:viewIds)" +
                " AND jobStats.completedAtDay = :completedAtDay ";

        TypedQuery<MaterializedViewsJobStatsEntity> typedQuery = m_entityManager.createQuery(query, MaterializedViewsJobStatsEntity.class)
                .setParameter("siteId", siteId)
                .setParameter("viewIds", viewIds)
                .setParameter("completedAtDay", completedAtDay);

        return typedQuery.getResultList();
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Override
    public List<MaterializedViewsJobStats> getJobAggregatedStats(int siteId, Collection<Integer> viewIds, Date earliest) {
        String query = "SELECT site_id, view_id, sum(job_count) as total_job_count, sum(job_total_run_time_sec) as total_jot_run_time " +
                "FROM materialized_views_job_stats jobStats " +
                "WHERE jobStats.site_id = :siteId " +
                "AND jobStats.view_id IN (:viewIds) " +
                "AND jobStats.completed_at_day >= :earliest " +
                "GROUP BY site_id, view_id ";

        Query nativeQuery = m_entityManager.createNativeQuery(query)
                .setParameter("siteId", siteId)
                .setParameter("viewIds", viewIds)
                .setParameter("earliest", earliest);

        // Each row holds site_id, view_id, the summed job count and the summed run time, in the
        // order of the select list.
        List<Object[]> aggregatedStatsArray = nativeQuery.getResultList();

        // Guards against a null list so callers always get a list back.
        if (aggregatedStatsArray == null) return Lists.newArrayList();

        return aggregatedStatsArray.stream()
                .map(row -> {
                    // The sum arrives as a BigInteger, and a null sum becomes 0. The average below
                    // is guarded against both a null total and a zero count, so no division by
                    // zero happens. For example, a total of 10.0 seconds over 4 jobs yields an
                    // average of 2.5.
                    int jobCount = (row[2] == null) ? 0 : ((BigInteger)row[2]).intValue();
                    return new MaterializedViewsJobStats(
                        (Integer) row[0],
                        (Integer) row[1],
                        jobCount,
                        (row[3] == null || jobCount == 0) ? 0F :
                            ((Double)row[3]).floatValue() / jobCount
                    );
                })
                .collect(Collectors.toList());
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Override
    public List<DataAccelerationInfo> getAccelerationInfoForNotDisabledViewsBySite(int siteId, Date earliest, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, FilterParams filterParams) {
        // Scopes the shared builder to one site by passing its id.
        return getAccelerationInfoForNotDisabledViews(siteId, earliest, sortOrderClauses, pagingParams, filterParams);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Override
    public List<DataAccelerationInfo> getAccelerationInfoForNotDisabledViewsForSysAdmin(Date earliest, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, FilterParams filterParams) {
        // Passing null makes the builder skip the site condition and the siteId binding, so rows
        // from every site are listed.
        return getAccelerationInfoForNotDisabledViews(null, earliest, sortOrderClauses, pagingParams, filterParams);
    }
    
    private List<DataAccelerationInfo> getAccelerationInfoForNotDisabledViews(Integer siteId, Date earliest, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, FilterParams filterParams) {

        // A page size of zero returns an empty list before any SQL is built or run.
        if (pagingParams.maxItems == 0) return Lists.newArrayList();

        StringBuilder queryString = new StringBuilder();
        // The select list yields nine columns in a fixed order, and the row mapping below reads
        // them by position. Averages fall back to LOAD_VALUE_NOT_AVAILABLE when a view has no
        // performance row or no loads in that mode. Size counts only for the materialized state
        // and is 0 otherwise. Both left joins keep views that have no job or performance rows in
        // the window, because a strict lower bound on :earliest filters the rows.
        queryString
            .append("SELECT " +
                "status.site_id as site_id, " +
                "status.workbook_id as workbook_id, " +
                "status.view_id as view_id, ")
            .append(appendAdminAccelerationStatusConditionsToQuery())
            .append("case when mv_job_stats_agg.job_count is null" +
                " then 0 else mv_job_stats_agg.job_count end " +
                "  as last_month_job_count, " +
                "case when mv_job_stats_agg.job_count is null " +
                "  then 0 else mv_job_stats_agg.job_total_time / mv_job_stats_agg.job_count end " +
                "  as last_month_job_avg_time_in_sec, " +
                "case when status.state = :materialized then status.estimated_disk_usage_bytes else 0 end " +
                "  as materialized_views_size, " +
                "case when view_page_time.view_id is null or view_page_time.load_count_with_mv = 0 " +
                "  then " + LOAD_VALUE_NOT_AVAILABLE + " " +
                " else view_page_time.total_load_time_in_seconds_with_mv " +
                "       / view_page_time.load_count_with_mv end " +
                "  as avg_load_time_with_mv, " +
                "case when view_page_time.view_id is null or view_page_time.load_count_without_mv = 0 " +
                "   then " + LOAD_VALUE_NOT_AVAILABLE + " " +
                " else view_page_time.total_load_time_in_seconds_without_mv " +
                "        / view_page_time.load_count_without_mv end " +
                "  as avg_load_time_without_mv " +
                "from materialized_views_sheet_status status " +
                "LEFT JOIN (" +
                "    select view_id, sum(job_count) as job_count, sum(job_total_run_time_sec) as job_total_time" +
                "    from materialized_views_job_stats" +
                "    where completed_at_day > :earliest" +
                "    group by view_id " +
                ") as mv_job_stats_agg " +
                "on mv_job_stats_agg.view_id = status.view_id " +
                "LEFT JOIN (" +
                "    select view_id, " +
                "      sum(case when materialized_status = :with_materialized_views_mode " +
                "         then total_load_time_in_seconds else 0 end) " +
                "         as total_load_time_in_seconds_with_mv, " +
                "      sum(case when materialized_status = :without_materialized_views_mode " +
                "         then total_load_time_in_seconds else 0 end) " +
                "         as total_load_time_in_seconds_without_mv, " +
                "      sum(case when materialized_status = :with_materialized_views_mode " +
                "         then load_count else 0 end) " +
                "         as load_count_with_mv, " +
                "      sum(case when materialized_status = :without_materialized_views_mode " +
                "         then load_count else 0 end) " +
                "      as load_count_without_mv " +
                "   from materialized_views_sheet_performance " +
                "   where day_timestamp > :earliest " +
                "   group by view_id " +
                ") as view_page_time " +
                "on view_page_time.view_id = status.view_id ")
            .append(findJoinsForSortClauses(sortOrderClauses))
            .append(
                "where status.state <> :disabled ")
            .append(siteId == null ? "" : "and status.site_id = :siteId ");
        // Must run after the where clause and the optional site condition are in place, and before
        // the order clause is appended, so whatever it adds sits inside the conditions.
        DataAccelerationSortAndFilterHelper.addFilterClausesToQuery(queryString, filterParams);
        // Sort fields are translated through ORDER_CLAUSES, and several of those expressions point
        // at tables that only exist because findJoinsForSortClauses added them above.
        queryString.append(OrderClauseHelper.buildOrderClause(ORDER_CLAUSES, sortOrderClauses));

        Query query = m_entityManager.createNativeQuery(queryString.toString())
                .setParameter("earliest", earliest)
                .setParameter("disabled", MaterializedViewStateForResource.Disabled.getValue())
                .setParameter("materialized", MaterializedViewStateForResource.Materialized.getValue())
                .setParameter("without_materialized_views_mode", MaterializedViewsModeInViewLoading.Without_Materialized_Views.getValue())
                .setParameter("with_materialized_views_mode", MaterializedViewsModeInViewLoading.Materialized_Views_Assisted.getValue());

        // Binds the view-count date parts only when the matching join was added. JPA rejects
        // setParameter for a name that the query does not contain.
        addParametersForViewCountIfNeeded(query, sortOrderClauses, earliest);

        // The siteId condition was appended only for a non-null site, so the parameter is bound
        // under the same check.
        if (siteId != null) query.setParameter("siteId", siteId);

        // Applies paging as offset and limit over the ordered result.
        query.setFirstResult(pagingParams.startIndex)
                .setMaxResults(pagingParams.maxItems);

        List<Object[]> dataStatsArray = query.getResultList();

        if (dataStatsArray == null) return Lists.newArrayList();

        // Column positions follow the select list: site, workbook and view ids, then the status
        // string, job count, average job time, size, and the two load-time averages. Counts and
        // sizes are cast from BigInteger.
        return dataStatsArray.stream()
                .map(dataStatsRow -> new DataAccelerationInfo(
                        (Integer) dataStatsRow[0],
                        (Integer) dataStatsRow[1],
                        (Integer) dataStatsRow[2],
                        (String) dataStatsRow[3],
                        ((BigInteger) dataStatsRow[4]).intValue(),
                        (Double) dataStatsRow[5],
                        ((BigInteger) dataStatsRow[6]).longValue(),
                        (Double) dataStatsRow[7],
                        (Double) dataStatsRow[8]))
                .collect(Collectors.toList());
    }

    /**
     * Builds the acceleration_status column as a SQL CASE with states and status names written
     * straight into the text. Any state not listed falls to Unknown. The trailing comma is there
     * because the expression sits in the middle of the select list.
     */
    private String appendAdminAccelerationStatusConditionsToQuery() {
        String query = "case " +
                "when status.state = " + MaterializedViewStateForResource.Materialized.getValue() + " then '" + MATERIALIZED_STATE_TO_ADMIN_ACCELERATION_STATUS_MAP.get(MaterializedViewStateForResource.Materialized.getValue()) + "' " +
                "when status.state = " + MaterializedViewStateForResource.AdminDisallowed.getValue() + " then '" + MATERIALIZED_STATE_TO_ADMIN_ACCELERATION_STATUS_MAP.get(MaterializedViewStateForResource.AdminDisallowed.getValue()) + "' " +
                "when status.state = " + MaterializedViewStateForResource.JobFailed.getValue() + " then '" + MATERIALIZED_STATE_TO_ADMIN_ACCELERATION_STATUS_MAP.get(MaterializedViewStateForResource.JobFailed.getValue()) + "' " +
                "when status.state = " + MaterializedViewStateForResource.MaterializationNotUseful.getValue() + " then '" + MATERIALIZED_STATE_TO_ADMIN_ACCELERATION_STATUS_MAP.get(MaterializedViewStateForResource.MaterializationNotUseful.getValue()) + "' " +
                "when status.state = " + MaterializedViewStateForResource.JobSubmitted.getValue() + " then '" + MATERIALIZED_STATE_TO_ADMIN_ACCELERATION_STATUS_MAP.get(MaterializedViewStateForResource.JobSubmitted.getValue()) + "' " +
                "when status.state = " + MaterializedViewStateForResource.Enabled.getValue() + " then '" + MATERIALIZED_STATE_TO_ADMIN_ACCELERATION_STATUS_MAP.get(MaterializedViewStateForResource.Enabled.getValue()) + "' " +
                "when status.state = " + MaterializedViewStateForResource.JobSkippedDueToResourceConstraint.getValue() + " then '" + MATERIALIZED_STATE_TO_ADMIN_ACCELERATION_STATUS_MAP.get(MaterializedViewStateForResource.JobSkippedDueToResourceConstraint.getValue()) + "' " +
                "else '" + AdminAccelerationStatus.Unknown + "' end as acceleration_status, ";
        return query;
    }

    /**
     * Splits the window start into year, month and day to feed the tuple comparison in the
     * view-count join. The loop stops at the first matching sort clause, since the parameters need
     * binding only once.
     */
    private void addParametersForViewCountIfNeeded(Query query, List<SortOrderClause> sortOrderClauses, Date date) {
        DateTime dateTime = new DateTime(date);
        for(SortOrderClause sortOrderClause : sortOrderClauses) {
            if(sortOrderClause.fieldShortName.equals("lastMonthViewCount")) {
                query.setParameter("year", dateTime.getYear())
                        .setParameter("monthOfYear", dateTime.getMonthOfYear())
                        .setParameter("dayOfMonth", dateTime.getDayOfMonth());
                break;
            }
        }
    }

    /**
     * Returns extra joins needed by the sort fields. With no sort clauses, no join is added and no
     * view-count parameters are needed.
     */
    private String findJoinsForSortClauses(List<SortOrderClause> sortOrderClauses) {

        StringBuilder joinStrings = new StringBuilder();

        if (CollectionUtils.isEmpty(sortOrderClauses)) return "";

        // The workbooks join goes first because the owner and project joins below refer to
        // workbooks columns.
        joinWorkbooksIfNeeded(sortOrderClauses, joinStrings);
        // Compares (year, month, day) as a row value, so the year decides first, then the month,
        // then the day. A row with the same year and month only passes when its day is later.
        final String viewCountJoin = "left join(" +
                "     select sum(view_count) as view_count, view_id" +
                "     from view_metrics_aggregations" +
                "     where (year_index, month_index, day_index) > " +
                "            (:year, :monthOfYear, :dayOfMonth)" +
                "     group by view_id " +
                ") view_agg_stats on view_agg_stats.view_id = status.view_id ";

        final ImmutableMap<String, String> sortFiledToJoinString = new ImmutableMap.Builder<String, String>()
                .put("ownerName", " INNER JOIN users ON workbooks.owner_id = users.id " +
                        " INNER JOIN system_users ON users.system_user_id = system_users.id ")
                .put("projectName", " LEFT JOIN projects ON workbooks.project_id = projects.id ")
                .put("containerName", " LEFT JOIN projects ON workbooks.project_id = projects.id ")
                .put("siteName", " INNER JOIN sites ON status.site_id = sites.id ")
                .put("targetName", " INNER JOIN views ON status.view_id = views.id ")
                .put("lastMonthViewCount", viewCountJoin)
                .build();

        // Looks up each requested sort field in turn. Fields without an entry, such as job counts
        // or load times, need no join, because those columns already come from the base query.
        for (SortOrderClause sortOrderClause : sortOrderClauses) {
            String joinString = sortFiledToJoinString.get(sortOrderClause.fieldShortName);
            if (joinString == null) continue;
            joinStrings.append(joinString);
        }

        return joinStrings.toString();
    }

    /**
     * Appends the workbooks join at most once, even when several requested sort fields need it.
     * workbookName is included because its order expression reads workbooks.name.
     */
    private void joinWorkbooksIfNeeded(List<SortOrderClause> sortOrderClauses, StringBuilder joinStrings) {
        Set<String> fieldNameSetNeedsWorkbooks = Sets.newHashSet("ownerName", "projectName", "containerName", "workbookName");
        for (SortOrderClause sortOrderClause : sortOrderClauses) {
            if (fieldNameSetNeedsWorkbooks.contains(sortOrderClause.fieldShortName)) {
                joinStrings.append(" INNER JOIN workbooks on status.workbook_id = workbooks.id ");
                break;
            }
        }
    }

    @Transactional
    @Override
    public int deleteOldJobStats(Date ceilingDate) {
        // Flushes pending changes before the bulk JPQL delete, because the delete runs directly in
        // the database and does not go through the persistence context.
        m_entityManager.flush();
        // Deletes only days strictly before the ceiling, and executeUpdate returns how many rows
        // were removed.
        return m_entityManager.createQuery("DELETE FROM MaterializedViewsJobStatsEntity jobStats WHERE jobStats.completedAtDay < :ceilingDate")
                .setParameter("ceilingDate", ceilingDate)
                .executeUpdate();
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Override
    public int findNumOfViewsExceedingMaxJobCount(int siteId, Set<Integer> viewIds, int numJobs, Date earliest) {
        // Groups by view and keeps views whose summed job_count reaches numJobs or more. The outer
        // COUNT then counts those views. For example, rows of 3 and 2 jobs for one view give 5,
        // which is counted when numJobs is 5.
        String query = "SELECT COUNT(*) FROM (" +
                " SELECT 1" +
                " FROM materialized_views_job_stats" +
                " WHERE completed_at_day >= :earliest" +
                " AND view_id in (:viewIds)" +
                " AND site_id = :siteId" +
                " GROUP BY view_id" +
                " HAVING SUM(job_count) >= :numJobs) view_count ";

        List<BigInteger> countResults = m_entityManager.createNativeQuery(query)
                .setParameter("earliest", earliest)
                .setParameter("viewIds", viewIds)
                .setParameter("siteId", siteId)
                .setParameter("numJobs", numJobs)
                .setMaxResults(1) // AKA Limit 1.
                .getResultList();

        // The outer COUNT yields one row; an empty result list maps to 0.
        return CollectionUtils.isEmpty(countResults) ? 0 :
                countResults.get(0).intValue();
    }
}
