/*
 * Reads, counts, deletes and updates background job rows through JPQL and PostgreSQL native
 * queries. The queries treat negative progress (-1 in the pending queries) as waiting, 0 to 99 as
 * running and 100 as complete. Job types and args are matched in their YAML block form, so job
 * type strings are turned into YAML blocks by YamlHelper and cached in a shared concurrent map
 * before being bound. Generic listings go through addFilters, which rewrites and checks each
 * filter against field names taken from BackgroundJob getters, then addSortClauses and
 * addPagingParams. Dispatch uses findNextPendingJobByJobRank, whose native query picks and
 * row-locks one runnable pending job.
 */
package com.elverel.model.workgroup.jpa;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.backgroundjobs.BackgroundJobQueueType;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.BackgroundJobTypeSet;
import com.elverel.domain.backgroundjobs.FilterParam;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.JobsFilter;
import com.elverel.model.workgroup.BackgroundJob;
import com.elverel.model.workgroup.dao.IBackgroundJobDao;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.yaml.YamlHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.stereotype.Repository;

/**
 * Spring repository for BackgroundJob entities; all queries run through the entity manager and
 * helper methods inherited from BaseDaoJpa.
 */
@Repository 
public class BackgroundJobDaoJpa extends BaseDaoJpa<BackgroundJob> implements IBackgroundJobDao {
	
	/**
	 * Case-insensitive set of names that filters and sorts may use, so "siteId" and "SiteId" both
	 * match a getter-derived name; canMapToField checks against it before any name is concatenated
	 * into query text.
	 */
	private static final Set<String> S_METHODNAMESET;
	/**
	 * Case-insensitive set of computed sort keys that addSortClauses turns into CASE expressions
	 * instead of plain "job.<field>" paths.
	 */
	private static final Set<String> S_EXTRA_SORTING_FIELDS_SET;
	
	private static final String S_EXTRA_SORTING_FIELD_CURRENTRUNTIME = "currentRunTime";
	private static final String S_EXTRA_SORTING_FIELD_CURRENTQUEUETIME = "currentQueueTime";
	private static final String S_EXTRA_SORTING_FIELD_STATUS = "status";
	private static final String S_EXTRA_SORTING_FIELD_BACKGROUNDJOBTYPESET =
	        "backgroundJobTypeSet";
	
	/**
	 * Shared cache from job type string to its YAML block, filled lazily by computeIfAbsent so
	 * concurrent callers reuse one conversion per type. It must be declared above
	 * REFRESH_OR_INCREMENT, because static initializers run in text order and that list reads the
	 * map.
	 */
	private static Map<String, String> s_yamlMap = Maps.newConcurrentMap();

    static {
        // Strips "get" from each public getter name to approximate the entity's property names,
        // e.g. getSiteId gives "SiteId".
        Set<String> dbFieldNames = Arrays.stream(BackgroundJob.class.getMethods())
                .filter(m -> m.getName().startsWith("get")).map(Method::getName)
                .map(name -> name.replace("get", "")).collect(Collectors.toSet());
        // These two names are added by hand because preProcessFilter renames "jobType" and "args"
        // filters to them, and the renamed filters must still pass canMapToField.
        dbFieldNames.add("jobTypeYaml");
        dbFieldNames.add("argsYaml");

        Set<String> caseInsensitiveSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        caseInsensitiveSet.addAll(dbFieldNames);
        S_METHODNAMESET = Collections.unmodifiableSet(caseInsensitiveSet);
        
        Set<String> temporaryExtraSortingFieldsSet =
                new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        temporaryExtraSortingFieldsSet.add(S_EXTRA_SORTING_FIELD_CURRENTRUNTIME);
        temporaryExtraSortingFieldsSet.add(S_EXTRA_SORTING_FIELD_CURRENTQUEUETIME);
        temporaryExtraSortingFieldsSet.add(S_EXTRA_SORTING_FIELD_STATUS);
        temporaryExtraSortingFieldsSet.add(S_EXTRA_SORTING_FIELD_BACKGROUNDJOBTYPESET);
        S_EXTRA_SORTING_FIELDS_SET = Collections.unmodifiableSet(temporaryExtraSortingFieldsSet);
        
    }

	/**
	 * YAML forms of the refresh and incremental extract job types, bound as the job_types list in
	 * countExtractJobsFromLastNDays.
	 */
	static final List<String> REFRESH_OR_INCREMENT =
			Arrays.asList(
					s_yamlMap.computeIfAbsent(BackgroundJobType.RefreshExtracts.getJobType(), YamlHelper::dumpToYamlBlock),
					s_yamlMap.computeIfAbsent(BackgroundJobType.IncrementExtracts.getJobType(), YamlHelper::dumpToYamlBlock));

	/**
	 * Hands the entity class to the base DAO, which the inherited query helpers use.
	 */
	protected BackgroundJobDaoJpa() {		
		super(BackgroundJob.class);
	}

	@Override
	public BackgroundJob findBySiteIdAndLuid(int siteId, UUID jobLuid) {
		// The luid alone is not enough; the job must also belong to the given site, otherwise no
		// row matches.
		return queryForSingleResult(
				"select backgroundJob from BackgroundJob backgroundJob where backgroundJob.luidUUID = ?1 and backgroundJob.siteId = ?2",
				new Object[]{ jobLuid, siteId });
	}

	/**
	 * Shared by the site-scoped and unscoped lookups; a null siteId drops the site condition and
	 * returns matching jobs from every site.
	 */
	private List<BackgroundJob> findNotCompletedJobsByTypeCommon(List<String> jobTypes, Integer siteId) {
		Preconditions.checkNotNull(jobTypes);
		// An empty type list returns a new empty list without running any query.
		if (jobTypes.isEmpty()) {
			return new ArrayList<>();
		}

		// Each type is converted to its cached YAML block so the IN list matches the stored
		// jobTypeYaml column.
		final List<String> ymlJobTypes = jobTypes.stream().map(jobType -> {
			return s_yamlMap.computeIfAbsent(jobType, YamlHelper::dumpToYamlBlock);
		}).collect(Collectors.toList());

		List<BackgroundJob> result;
		if (siteId != null) {
			result = queryForMultipleResults(
					"select backgroundJob from BackgroundJob backgroundJob where backgroundJob.jobTypeYaml IN (?1) and backgroundJob.progress < ?2 and backgroundJob.siteId = ?3",
					new Object[]{ ymlJobTypes, 100, siteId });
		} else {
			result = queryForMultipleResults(
					"select backgroundJob from BackgroundJob backgroundJob where backgroundJob.jobTypeYaml IN (?1) and backgroundJob.progress < ?2",
					new Object[]{ ymlJobTypes, 100 });
		}
		// Callers get an empty list rather than null when the helper returns nothing.
		return ensureNonNull(result);
	}

	@Override
	public List<BackgroundJob> findNotCompletedJobsByTypeAndSite(List<String> jobTypes, int siteId ) {
		return findNotCompletedJobsByTypeCommon(jobTypes, siteId);
	}

	@Override
	public List<BackgroundJob> findNotCompletedJobsByType(List<String> jobTypes) {
		return findNotCompletedJobsByTypeCommon(jobTypes, null);
	}

	@Override
	public long countInProgressJobsBySiteIdAndQueueId(int siteId, int queueId)
	{
		// Running means 0 <= progress < 100; pending (negative) and completed (100) jobs are
		// excluded.
		return queryForCount("SELECT count(bg) FROM BackgroundJob bg WHERE progress >= ?1 and progress < ?2 AND site_id = ?3 AND queueId = ?4",
				new Object[] { 0, 100, siteId, queueId });
	}

    @Override
    public BackgroundJob findNextPendingJobByJobRank(JobsFilter jobsFilter, boolean vInstancesEnabled) {

	    // The query text is built by a static method so tests can inspect it without a database.
	    String queryString = findNextPendingJobQueryStringByJobRank(jobsFilter, vInstancesEnabled);

	    List<BackgroundJob> result =
				queryForMultipleResultsNative(queryString, new Object[] {});

		// The native query ends with limit 1, so at most one row comes back; no eligible row gives
		// null.
		return (result == null || result.isEmpty()) ? null : result.get(0);
    }

    /**
     * In pending_jobs and running_jobs, increment_extracts is relabelled as refresh_extracts, so
     * for the conflict check the two types count as one logical type. A pending job is eligible
     * only when no running job shares its serial_collection_id and no running job has the same
     * args and logical type. For example, a pending incremental extract with args X waits while a
     * full refresh with args X runs. The outer filter keeps only rows whose progress cubed is
     * negative, meaning negative progress. Candidates are ordered by job_rank, lowest first. FOR
     * UPDATE SKIP LOCKED locks the chosen row for the caller's transaction, and PostgreSQL makes
     * other transactions skip already locked rows rather than wait. With vInstancesEnabled,
     * overflow jobs are left out of the pending set.
     */
    @VisibleForTesting
	public static String findNextPendingJobQueryStringByJobRank(JobsFilter jobsFilter, boolean vInstancesEnabled) {

		return "WITH pending_jobs AS" +
				" (SELECT id, serial_collection_id, args, job_rank, " +
				"     case when job_type = E'--- :increment_extracts\n' then E'--- :refresh_extracts\n' " +
				"     else job_type " +
				"     end as logical_job_type " +
				"     FROM background_jobs WHERE progress = -1" +
				(vInstancesEnabled ? " AND overflow IS false" : "") +
				jobTypeFilterString(jobsFilter) +

				"      UNION ALL " +
				"     SELECT * FROM (" +
				"         SELECT generate_series(1,3000) as id, 1, cast('foo' as text), 1, cast('foo' as text)" +
				"      ) t" +
				"      WHERE t.id * t.id < 0" +
				"      ) " +

				",running_jobs AS" +
				" (SELECT id, serial_collection_id, args, " +
				"     case when job_type = E'--- :increment_extracts\n' then E'--- :refresh_extracts\n' " +
				"     else job_type " +
				"     end as logical_job_type " +
				"     FROM background_jobs WHERE progress >= 0 AND progress < 100" +
				"      UNION ALL " +
				"     SELECT * FROM (" +
				"         SELECT generate_series(1,3000) as id, 1, cast('foo' as text), cast('foo' as text)" +
				"      ) t" +
				"      WHERE t.id * t.id < 0" +
				"      ) " +

				"SELECT * FROM background_jobs " +
				"WHERE progress * progress * progress < 0 and id in " +
				"     (" +
				"     SELECT id FROM pending_jobs " +
				"         WHERE NOT EXISTS (" +
				"          SELECT id FROM running_jobs " +
				"           WHERE serial_collection_id = pending_jobs.serial_collection_id)" +
				"          AND NOT EXISTS (" +
				"          SELECT id FROM running_jobs " +
				"           WHERE (args, logical_job_type) = (pending_jobs.args, pending_jobs.logical_job_type)" +
				"         )" +
				"     ) " +
				" ORDER BY job_rank " +
				" FOR UPDATE SKIP LOCKED limit 1;";
	}

    /**
     * Returns an empty string for a null filter, so the pending query then has no type condition.
     * Otherwise it returns " AND (...)". Excluding filters join NOT LIKE terms with AND; including
     * filters join LIKE terms with OR. Values ["refresh", "sync"] excluding give " AND (job_type
     * NOT LIKE '%refresh%' AND job_type NOT LIKE '%sync%')". Each value is matched as a substring
     * of the stored job_type.
     */
    @VisibleForTesting
	static String jobTypeFilterString(JobsFilter jobsFilter) {

		if (jobsFilter == null) {
			return "";
		}

		List<String> filterValues = jobsFilter.getFilterValues();
		boolean isJobTypeFilterExcluding = jobsFilter.isJobTypeFilterExcluding();

		int filtersSize = filterValues.size();
		String[] jobTypeFilters =
				filterValues.toArray(new String[filtersSize]);

		StringBuilder filterBuilder = new StringBuilder(" AND (");
		for( int i = 0; i < filtersSize; i++ ) {
			// Double single quotes so the value cannot end the SQL string literal
			String jobType = jobTypeFilters[ i ] == null ? null : jobTypeFilters[ i ].replace( "'", "''" );
			if( isJobTypeFilterExcluding ) {
				filterBuilder.append( "job_type NOT LIKE '%" + jobType + "%'" );
				// No separator follows the last term, so the clause closes cleanly at ")".
				filterBuilder.append( i < filtersSize - 1 ? " AND " : "" );
			}
			else {
				filterBuilder.append( "job_type LIKE '%" + jobType + "%'" );
				filterBuilder.append( i < filtersSize - 1 ? " OR " : "" );
			}
		}
		filterBuilder.append(")");

	    return filterBuilder.toString();
	}

	@Override
	public List<BackgroundJob> findJobsByTypeAndCreatedAfterDbStartTime(String jobType) {
		// pg_postmaster_start_time() is the PostgreSQL server start time; converting it to UTC
		// lets it be compared with created_at, so only jobs created since the database server last
		// started are returned.
		List<BackgroundJob> result =
				queryForMultipleResultsNative(
						"select * from background_jobs where job_type = ?1 and created_at > pg_postmaster_start_time() AT TIME ZONE 'UTC'",
						new Object[]{s_yamlMap.computeIfAbsent(jobType, YamlHelper::dumpToYamlBlock)});
		return ensureNonNull(result);
	}

	@Override
	public BackgroundJob findLastCompletedJobByType(String jobType) {
		Preconditions.checkNotNull(jobType);
		String ymlJobType = s_yamlMap.computeIfAbsent(jobType, YamlHelper::dumpToYamlBlock);
		// Only completed jobs (progress 100) qualify, and the newest completion wins through the
		// descending completed_at order.
		BackgroundJob result =
				queryForTop1Result("SELECT job FROM BackgroundJob job WHERE job.jobTypeYaml = ?1 AND job.progress = ?2 ORDER BY completed_at DESC ",
						new Object[] { ymlJobType, 100 });
		return result;
	}

	@Override
	public BackgroundJob findLastJobByTypeAndArgs(String jobType, Object... args) {
		Preconditions.checkNotNull(jobType);
		String ymlJobType = s_yamlMap.computeIfAbsent(jobType, YamlHelper::dumpToYamlBlock);
		// Args are converted on every call and not cached; the stored argsYaml must equal this
		// block exactly. Any progress matches, and the newest created job wins.
		String ymlArgs = YamlHelper.dumpToYamlBlock(args);
		BackgroundJob result =
				queryForTop1Result("SELECT job FROM BackgroundJob job WHERE job.jobTypeYaml = ?1 AND job.argsYaml = ?2 ORDER BY created_at DESC ",
						new Object[] { ymlJobType, ymlArgs });
		return result;
	}

	@Override
	public BackgroundJob findLastCompletedJobByTypeFinishCodeAndArgs(String jobType, IBackgroundJob.FinishCode finishCode,
	        Object... args) {
		Preconditions.checkNotNull(jobType);
		Preconditions.checkNotNull(finishCode);
		Preconditions.checkNotNull(args);
		// Empty args are rejected, so this lookup always matches on a concrete args block.
		Preconditions.checkArgument(args.length > 0);
		String ymlJobType = s_yamlMap.computeIfAbsent(jobType, YamlHelper::dumpToYamlBlock);
		String ymlArgs = YamlHelper.dumpToYamlBlock(args);
		BackgroundJob result =
		        queryForTop1Result(
		                "SELECT job FROM BackgroundJob job WHERE job.jobTypeYaml = ?1 AND job.argsYaml = ?2 "
		                        + "AND job.finishCode = ?3 AND job.progress = ?4 ORDER BY completed_at DESC ",
		                new Object[] { ymlJobType, ymlArgs, finishCode, 100 });
		return result;
	}

	@Override
	public int deletePendingAndInProgressJobs() {
		// Flushing first writes pending entity changes to the database, because the bulk DELETE
		// runs directly in the database and bypasses the persistence context. Entities already
		// loaded in this context are not updated by it.
		m_entityManager.flush();
		return m_entityManager.createQuery( "DELETE FROM BackgroundJob job WHERE job.progress < :progress_complete" )
				.setParameter( "progress_complete", 100 ).executeUpdate();
	}

	@Override
	public int updateBackgroundJobHeartbeat(final int jobId)
	{
		Preconditions.checkNotNull(jobId);
		// Uses the database clock through now(); findInProgressJobsUpdatedBefore compares
		// updatedAt with a cutoff, so jobs whose heartbeat stops eventually show up there. Returns
		// the number of rows updated, 0 when the id does not exist.
		Query query = m_entityManager.createNativeQuery( "UPDATE background_jobs SET updated_at = now() WHERE id = :jobId" );
		query.setParameter( "jobId", jobId);
		return query.executeUpdate();
	}

	@Override
	public int deleteCompletedJobsCreatedBefore(Date date) {
		// Only jobs at progress 100 are deleted; pending and running jobs of any age stay.
		return deleteJobsCreatedBefore( 100, date );
	}

	private int deleteJobsCreatedBefore(int progress, Date date)
	{
		// Flush before the bulk delete for the same reason as in deletePendingAndInProgressJobs.
		m_entityManager.flush();
		// Progress must equal the given value exactly, and createdAt must be strictly before the
		// date.
		Query query = m_entityManager.createQuery( "DELETE FROM BackgroundJob job WHERE job.progress = :progress AND job.createdAt < :date");
		query.setParameter("progress", progress);
		query.setParameter("date", date );
		return query.executeUpdate();

	}

	@Override
	public List<BackgroundJob> findOverflowJobsCreatedBefore(Date date)
	{
		// Ordering by id gives callers a stable processing order.
		return queryForMultipleResults(
				"SELECT job FROM BackgroundJob job WHERE job.overflow IS true AND job.createdAt < ?1 ORDER BY job.id",
				new Object[] { date });
	}

	@Override
	public Long countIncompleteJobsByJobTypeTitleArgs(IBackgroundJob job) {
		// Job type is checked first, so for this type the args, title and site of the given job
		// are ignored.
		if (job.getJobTypeStr() != null && job.getJobTypeStr().equals(BackgroundJobType.RecommendationsTrainer.getJobType())) {
			return queryForCount(
					"SELECT count(bg) FROM BackgroundJob bg WHERE  progress != ?1 AND job_type = ?2 AND site_id is null",
					new Object[] { 100, YamlHelper.dumpToYamlBlock(job.getJobTypeStr())}
			);
		}

		// Shared prefix; ?1 is always 100 and ?2 is always the args YAML block, and the branches
		// below append ?3 and, with a site, ?4.
		String queryForCountString = "SELECT count(bg) FROM BackgroundJob bg WHERE  progress != ?1 AND args = ?2";

		if (job.getTitle() == null) {
			String jobType = job.getJobTypeStr();
			if (job.getSiteId() == null) {
				return queryForCount(
						queryForCountString + " AND job_type = ?3 AND site_id is null",
						new Object[] { 100, YamlHelper.dumpToYamlBlock(job.getArgs()), YamlHelper.dumpToYamlBlock(jobType) }
				);
			}

			return queryForCount(
					queryForCountString + " AND job_type = ?3 AND site_id = ?4",
					new Object[] { 100, YamlHelper.dumpToYamlBlock(job.getArgs()), YamlHelper.dumpToYamlBlock(jobType), job.getSiteId() }
			);
		}

		if (job.getSiteId() == null) {
			return queryForCount(
					queryForCountString + " AND title = ?3 AND site_id is null",
					new Object[] { 100, YamlHelper.dumpToYamlBlock(job.getArgs()), job.getTitle()}
			);
		}

		return queryForCount(
				queryForCountString + " AND title = ?3 AND site_id = ?4",
				new Object[] { 100, YamlHelper.dumpToYamlBlock(job.getArgs()), job.getTitle(), job.getSiteId() }
		);
	}

	@Override
	public void deleteBySite( int siteId ) {
		// Flush before the bulk delete so pending changes reach the database first; loaded
		// entities of that site are left stale.
		m_entityManager.flush();
		Query query = m_entityManager.createQuery( "DELETE FROM BackgroundJob b WHERE b.siteId = :siteId" );
		query.setParameter( "siteId", siteId );
		query.executeUpdate();
	}

	@Override
	public List<BackgroundJob> findInProgressJobsUpdatedBefore(Date date) {
		// Finds running jobs (0 <= progress < 100) whose updatedAt is older than the date, in id
		// order.
		return queryForMultipleResults(
				"SELECT job FROM BackgroundJob job WHERE job.progress >= ?1 AND job.progress < ?2 AND job.updatedAt < ?3 ORDER BY job.id",
				new Object[] { 0, 100, date });
	}

	@Override
	public Integer getLastRunTimeInSecondForJobSeries( int correlationId, int observableHours )
	{
		TypedQuery<Integer> q = m_entityManager
				.createQuery( "SELECT CAST(EXTRACT(EPOCH FROM (completed_at - started_at)) as integer) AS run_time_seconds "
						+ "FROM BackgroundJob b WHERE b.correlationId = :correlationId AND b.progress = 100 AND b.createdAt > :observablePeriodStart "
						+ "ORDER BY b.createdAt DESC", Integer.class );
		q.setParameter( "correlationId", correlationId );
		q.setParameter( "observablePeriodStart", DateUtils.addHours( new Date(), -observableHours ) );
		// The ordering is newest created first, so the single row kept is the most recent job.
		q.setMaxResults( 1 );

		List<Integer> results = q.getResultList();
		return results.size() == 0 ? null : results.get( 0 );
	}

	@Override
	public List<BackgroundJob> findIncompleteJobsWithTitle(int siteId, String title, String subTitle, BackgroundJobType jobType) {
		// Incomplete means any progress other than 100. Title and subtitle are matched with plain
		// equality.
		TypedQuery<BackgroundJob> query = m_entityManager.createQuery(
				"SELECT job FROM BackgroundJob job WHERE job.jobTypeYaml = :jobType AND job.siteId = :siteId "
						+ "AND job.progress <> :jobProgressComplete "
						+ "AND job.title = :title AND job.subtitle = :subtitle", BackgroundJob.class);
		// The enum's job type string goes through the same YAML cache used by the other type
		// lookups.
		query.setParameter("jobType", s_yamlMap.computeIfAbsent(jobType.getJobType(), YamlHelper::dumpToYamlBlock));
		query.setParameter("siteId", siteId);
		query.setParameter("jobProgressComplete", 100);
		query.setParameter("title", title);
		query.setParameter("subtitle", subTitle);
		return query.getResultList();
	}

	@Override
	public long countWorkbookExtractJobsFromLastNDays(int siteId, int wbId,	int numDays)
	{
		// Wraps the single workbook id so both object types share one counting query.
		List<Integer> wbIds = new ArrayList<Integer>();
		wbIds.add(wbId);
		return countExtractJobsFromLastNDays(siteId, wbIds, "Workbook", numDays);
	}

	@Override
	public long countDatasourceExtractJobsFromLastNDays(int siteId, List<Integer> dsIds, int numDays)
	{
		return countExtractJobsFromLastNDays(siteId, dsIds, "Datasource", numDays);
	}

	@Override
	public long getJobsCount( Collection<FilterParam> filters )
	{
	    StringBuilder queryStr = new StringBuilder("SELECT count(job) FROM BackgroundJob job ");
		// Appends the WHERE clause and returns the positional values in ?n order.
		Object[] args = addFilters(queryStr, filters);
		return queryForCount(queryStr.toString(), args);
	}

	@Override
	public List<BackgroundJob> getJobs(Collection<FilterParam> filters,
			Collection<SortOrderClause> sortClauses, PagingParams pagingParams)
	{
	    StringBuilder queryStr = new StringBuilder("SELECT job FROM BackgroundJob job ");
		return buildAndExecuteGetJobsQuery(queryStr, filters, sortClauses, pagingParams);
	}

	@Override
	public List<BackgroundJob> getJobsWithTask(Collection<FilterParam> filters,
			Collection<SortOrderClause> sortClauses, PagingParams pagingParams)
	{
	    // The fetch join loads each job's task in the same query, so reading job.task later needs
	    // no extra query.
	    StringBuilder queryStr = new StringBuilder("SELECT job FROM BackgroundJob job left join fetch job.task");
	    return buildAndExecuteGetJobsQuery(queryStr, filters, sortClauses, pagingParams);
	}
	
	/**
	 * Order matters: filters are appended before sort clauses so WHERE comes before ORDER BY.
	 * Paging is applied to the built query, then values are bound to positions 1..n to match the
	 * ?n placeholders written by addFilters.
	 */
	private List<BackgroundJob> buildAndExecuteGetJobsQuery(StringBuilder getJobsBaseQueryStringBuilder,
			                                                Collection<FilterParam> filters,
			                                                Collection<SortOrderClause> sortClauses,
			                                                PagingParams pagingParams) {
		Object[] args = addFilters(getJobsBaseQueryStringBuilder, filters);
		addSortClauses(getJobsBaseQueryStringBuilder, sortClauses);

		TypedQuery<BackgroundJob> query = m_entityManager.createQuery(getJobsBaseQueryStringBuilder.toString(), BackgroundJob.class);
		addPagingParams(pagingParams, query);
		for (int i = 1; i <= args.length; i++) {
			query.setParameter(i, args[i - 1]);
		}

		return query.getResultList();	
	}

	@Override
	public boolean hasFailedLatestJobsWithArgs( int numJobs, String jobType, Object... args ) {

		Preconditions.checkArgument( numJobs > 0 );
		Preconditions.checkNotNull( jobType );
		Preconditions.checkArgument( !jobType.isEmpty() );
		Preconditions.checkNotNull( args );
		Preconditions.checkArgument( args.length > 0 );

		// Match the job type exactly and the args as a prefix
		String ymlJobType = s_yamlMap.computeIfAbsent(jobType, YamlHelper::dumpToYamlBlock);
		// The trailing % turns the args block into a LIKE prefix, so stored args that start with
		// these values match.
		String ymlArgs = YamlHelper.dumpToYamlBlock( args ) + "%";

		Query query = m_entityManager.createNativeQuery(
				"SELECT COUNT(*) FROM (SELECT * FROM background_jobs WHERE job_type = :jobType AND args LIKE :argsPattern AND progress = :jobProgressComplete ORDER BY completed_at DESC LIMIT :numJobs) AS o WHERE o.finish_code = :finishCode" )
				.setParameter( "jobType", ymlJobType ).setParameter( "argsPattern", ymlArgs )
				.setParameter( "jobProgressComplete", 100 ).setParameter( "numJobs", numJobs )
				.setParameter( "finishCode", IBackgroundJob.FinishCode.ERROR.getCode() );

		// Native COUNT(*) comes back as a numeric type that depends on the driver, so it is read
		// through Number.
		long actualFailures = ( ( Number ) query.getSingleResult() ).longValue();
		return actualFailures == numJobs;
	}
	
	/**
	 * A null PagingParams, or a null start or size, leaves that limit unset and returns all rows
	 * from the start.
	 */
	private static void addPagingParams(PagingParams pagingParams, TypedQuery<BackgroundJob> query) {
		if (pagingParams != null) {
			if (pagingParams.startIndex != null) {
				query.setFirstResult(pagingParams.startIndex);
			}
			if (pagingParams.maxItems != null) {
				query.setMaxResults(pagingParams.maxItems);
			}
		}
	}

	/**
	 * Each clause adds one or more "expression direction, " terms after a single " order by ".
	 * Names must map to a field or be one of the extra sort keys, otherwise the whole query fails.
	 * Sorting by [siteId asc, jobType desc] gives " order by job.siteId asc, job.jobTypeYaml
	 * desc".
	 */
	private static void addSortClauses(StringBuilder queryStr,
			Collection<SortOrderClause> sortClauses) {
		if (sortClauses == null || sortClauses.isEmpty()) {
			return;
		}

		queryStr.append(" order by ");
		sortClauses.forEach( sortClause -> {
			String fieldShortName = sortClause.fieldShortName;
			final String direction = sortClause.ascending ? " asc" : " desc";
			final String reverseDirection = sortClause.ascending ? " desc" : " asc";
			
			// This check runs before the name is appended, so only listed names or simple dotted
			// paths reach the query text.
			if (!canMapToField(fieldShortName) && !S_EXTRA_SORTING_FIELDS_SET.contains( fieldShortName ) ) {
				throw new TableauRuntimeException( String.format( "Can't sort using [%s]: no such db field mapped or not in extra sorting fields set",
						fieldShortName ), new ServerStatusInfo( new TableauErrorCode( 1331773849 ),
								TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN ) );
			}
			// Running time in seconds: 0 if not started, time so far if still running, start to
			// completion if completed.
			if ( fieldShortName.equalsIgnoreCase( S_EXTRA_SORTING_FIELD_CURRENTRUNTIME ) ) {
				queryStr.append( "case when job.startedAt is null then 0 "
						+ "when job.completedAt is null then CAST(EXTRACT(EPOCH FROM (now() - job.startedAt)) as integer) "
						+ "when job.completedAt is not null then CAST(EXTRACT(EPOCH FROM (job.completedAt - job.startedAt)) as integer) end " )
						.append( direction ).append( ", " );
			} else if ( fieldShortName.equalsIgnoreCase( S_EXTRA_SORTING_FIELD_CURRENTQUEUETIME ) ) {
				// A cancelled job that never started is queued until its completion time
				queryStr.append( "case when job.createdAt is null then 0 "
								+ "when (job.startedAt is null and job.finishCode = 2) then CAST(EXTRACT(EPOCH FROM (job.completedAt - job.createdAt)) as integer) "
								+ "when job.startedAt is null then CAST(EXTRACT(EPOCH FROM (now() - job.createdAt)) as integer) "
								+ "when job.startedAt is not null then CAST(EXTRACT(EPOCH FROM (job.startedAt - job.createdAt)) as integer) end " )
						.append( direction ).append( ", " );
			} else if ( fieldShortName.equalsIgnoreCase( S_EXTRA_SORTING_FIELD_STATUS ) ) {
				// Status sorts progress in the reverse direction first, then ranks finish codes 2,
				// 0 and 1 as 1, 2 and 3. Any other finish code yields null in the CASE.
				queryStr.append( "job." ).append( "progress " ).append( reverseDirection ).append( "," )
				        .append( "case when job.finishCode = 2 then 1 "
				                + "when job.finishCode = 0 then 2 "
				                + "when job.finishCode = 1 then 3 end " )
						.append( direction ).append( ", " );
			} else if ( fieldShortName.equalsIgnoreCase( S_EXTRA_SORTING_FIELD_BACKGROUNDJOBTYPESET ) ) {
			    // Ranks jobs by the type set holding their type, then breaks ties by the raw YAML
			    // type.
			    queryStr.append( constructSortingQueryForBackgroundJobTypeSet() )
			            .append( direction ).append( " ," )
			            .append("job.").append("jobTypeYaml").append( direction )
			            .append( ", " );
			} else if ( fieldShortName.equalsIgnoreCase( "jobType" ) )  {
			    // "jobType" is not a stored path, so it is sorted through the jobTypeYaml column.
			    queryStr.append( "job." ).append( "jobTypeYaml" ).append( direction ).append( ", " );
			} else {
				// Any other accepted name, including dotted paths such as "task.name", is used as
				// a path under job.
				queryStr.append( "job." ).append( fieldShortName ).append( direction ).append( ", " );
			}
		} );
		// Remove the trailing comma and space
		queryStr.delete(queryStr.length() - 2, queryStr.length());
	}

	// Rebinds the domain level BackgroundJobTypeSet to part of a sorting query condition
	private static String constructSortingQueryForBackgroundJobTypeSet() {
	    List<BackgroundJobTypeSet> list = Arrays.stream( BackgroundJobTypeSet.values() )
	            .sorted( Comparator.comparing( BackgroundJobTypeSet::getName ) )
	            .collect( Collectors.toList() );

        StringBuilder sortingQuery = new StringBuilder( "case " );

        int order = 0;
        for ( BackgroundJobTypeSet backgroundJobTypeSet : list ) {
            sortingQuery.append(
                    "when job.jobTypeYaml in ( '" + concatJobTypeYamlString(backgroundJobTypeSet) + "' ) then " + order++ + " " );
        }

        sortingQuery.append( "end " );
        return sortingQuery.toString();
	}

	/**
	 * Joining with "','" and relying on the caller's outer quotes gives a quoted list, e.g.
	 * 'y1','y2' for two YAML blocks.
	 */
	private static String concatJobTypeYamlString(BackgroundJobTypeSet backgroundJobTypeSet) {
		return StringUtils.join(
		        backgroundJobTypeSet.getJobTypeStrings().stream().map(YamlHelper::dumpToYamlBlock).collect(Collectors.toList()),
				"','"
		);
	}

	/**
	 * Processes the filter: if the filter is on jobType value, processes the value
	 * value and convert it to yaml block
	 * 
	 * @param param the filter to process
	 * @return the filter mapped to the db field names
	 */
	private static FilterParam preProcessFilter( FilterParam param ) {
		String fieldName = param.getFieldName();
		String paramAction = param.getAction();
		Object paramValue = param.getValue();

		// Convert jobType to jobTypeYaml
		if ( fieldName.equals( "jobType" ) ) {
			// The "in" action needs a collection and converts each element; every other action
			// treats the value as one string.
			if( paramAction.equals("in") ) {
				if ( !(paramValue instanceof Collection ) ) {
			        throw new TableauRuntimeException( "jobType [in] value must be a collection",
			        		new ServerStatusInfo( new TableauErrorCode( -794034107 ), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN ) );
			    }
				
				@SuppressWarnings("unchecked")
				Collection<String> paramValueCollection = ( Collection<String> ) paramValue;
				paramValue = paramValueCollection.stream().map( 
						filterValue -> {
							// A ":" is put in front of any value that lacks it before the YAML
							// conversion, so "refresh_extracts" and ":refresh_extracts" give the
							// same block.
							return filterValue.startsWith( ":" ) 
									? YamlHelper.dumpToYamlBlock( filterValue ) 
									: YamlHelper.dumpToYamlBlock( ":".concat( filterValue ) );
						}).collect( Collectors.toList() );
			}
			else {
				String value = ( String ) paramValue;
				paramValue = value.startsWith( ":" ) 
						? YamlHelper.dumpToYamlBlock( value ) 
						: YamlHelper.dumpToYamlBlock( ":".concat( value ) );
			}

			return new FilterParam("jobTypeYaml", paramAction, paramValue);
		} else if (fieldName.equals("args")) {
			return new FilterParam("argsYaml", paramAction, paramValue);
		}

		return param;
	}
	/**
	 * @param paramName attribute, must map to S_METHODNAMESET, defined in the static initializer
	 * @return true if paramName represents a field based on the BackgroundJob class or jobTypeYaml
	 */
	private static boolean canMapToField(String paramName) {
		if (paramName.contains(".")) {
			if (!paramName.matches("\\w+(\\.\\w+)+")) {
				return false;
			}
			paramName = paramName.split("\\.")[0];
		}
		return S_METHODNAMESET.contains(paramName);
	}

	/**
	 * Writes " WHERE job.<field> <op> ?n" for each filter, joined by AND, and returns the values
	 * in the same order. Filters [siteId eq 5, progress lt 100] give " WHERE job.siteId = ?1 AND
	 * job.progress < ?2 " and values [5, 100]. A null or empty collection adds nothing and returns
	 * an empty array.
	 */
	private static Object[] addFilters(StringBuilder queryStr, Collection<FilterParam> filters) {
		// Check if filter is specified and skip otherwise
		if (filters == null || filters.isEmpty()) {
			return new Object[0];
		}

		// Fill in the select condition
		queryStr.append(" WHERE ");
		int paramNum = 1;
		Object[] paramValues = new Object[filters.size()];

		for (FilterParam fParam: filters)
		{
			// The filter is rewritten before the field check, so "jobType" is checked as
			// "jobTypeYaml".
			fParam = preProcessFilter(fParam);

			// Check that filter is mappable
			String fParamFieldName = fParam.getFieldName();
			if (!canMapToField(fParamFieldName))
			{
				throw new TableauRuntimeException(
						String.format("Can't filter using [%s]: no such db field mapped.", fParamFieldName),
						new ServerStatusInfo(new TableauErrorCode(-961581752),
								TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
			}

			queryStr.append("job.");
			queryStr.append(fParamFieldName);
			Object fParamValue = fParam.getValue();
			String fParamAction = fParam.getAction();
			switch(fParamAction)
			{
			case "eq":
				queryStr.append(" = ?").append(paramNum);
				break;
			case "lt":
				queryStr.append(" < ?").append(paramNum);
				break;
			case "lte":
				queryStr.append(" <= ?").append(paramNum);
				break;
			case "gt":
				queryStr.append(" > ?").append(paramNum);
				break;
			case "gte":
				queryStr.append(" >= ?").append(paramNum);
				break;
			// An empty collection is rejected rather than producing an empty IN list.
			case "in":
				if (fParamValue instanceof Collection<?>
						&& !(((Collection<?>) fParamValue).isEmpty())) {
					queryStr.append(" in (?").append(paramNum).append(" ) ");
				}
				else {
					throw new TableauRuntimeException(
							String.format( "%s %s %s clause is invalid. %s needs to be a non empty collection",
									fParamFieldName, fParamAction, fParamValue, fParamValue ),
									new ServerStatusInfo( new TableauErrorCode( -1030895616 ),
											TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN ) );

				}
				break;
			case "has":
				// "has" is a substring match: the bound value is wrapped in % on both sides inside
				// the query.
				queryStr.append(" like CONCAT('%', ?").append(paramNum).append(", '%') ");
				break;
			default:
				throw new TableauRuntimeException(
						String.format("[%s] is not supported", fParamAction),
						new ServerStatusInfo(new TableauErrorCode(1897450158),
								TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
			}
			queryStr.append(" AND ");

			paramValues[paramNum - 1] = fParamValue;
			++paramNum;
		}

		// Remove the trailing "AND "
		int length = queryStr.length();
		queryStr.delete(length - 4, length);
		return paramValues;
	}

	/**
	 * Counts completed refresh or incremental extract jobs of the site whose correlation_id is the
	 * id of a task for one of the given objects, and which completed within the last numDays. With
	 * numDays 7, the cutoff is exactly seven days before now.
	 */
	private long countExtractJobsFromLastNDays(int siteId, List<Integer> objectIds, String objectType, int numDays)
	{
		Query query = m_entityManager.createNativeQuery(
				"SELECT count(*) FROM background_jobs WHERE correlation_id IN (SELECT id FROM tasks WHERE obj_id IN :objectIds AND obj_type = :objectType) "
				+ "AND job_type IN :jobTypes AND site_id = :siteId AND progress = :jobProgressComplete AND completed_at > :nDaysAgo ");

		query.setParameter( "objectIds", objectIds );
		query.setParameter( "objectType", objectType );
		query.setParameter( "jobTypes", REFRESH_OR_INCREMENT );
		query.setParameter( "siteId", siteId );
		query.setParameter( "jobProgressComplete", 100 );
		query.setParameter("nDaysAgo", DateUtils.addDays(new Date(), -numDays));

		return ((Number)query.getSingleResult()).longValue();
	}

	/**
	 * Turns a null result from the query helpers into an empty list for callers.
	 */
	private static List<BackgroundJob> ensureNonNull(List<BackgroundJob> result) {
		return result == null ? new ArrayList<>() : result;
	}

	@Override
	public List<BackgroundJob> findPendingJobsCreatedBefore(String jobName, int siteId, int serialCollectionId, Date creationTimeUpperBound)
	{
		Preconditions.checkNotNull(jobName);
		Preconditions.checkNotNull(creationTimeUpperBound);
		// Only pending jobs (progress -1) in the given site, serial collection and job name are
		// returned.
		return queryForMultipleResults(
				"SELECT backgroundJob FROM BackgroundJob backgroundJob WHERE backgroundJob.siteId = ?1 AND backgroundJob.progress = ?2 AND backgroundJob.serialCollectionId = ?3 AND backgroundJob.jobName = ?4 AND backgroundJob.createdAt < ?5",
				new Object[] { siteId, -1, serialCollectionId, jobName, creationTimeUpperBound });
	}

	@Override
	public List<BackgroundJob> findJobsCreatedAfter(String jobName, int siteId, int serialCollectionId, Date creationTimeFloor)
	{
		Preconditions.checkNotNull(jobName);
		Preconditions.checkNotNull(creationTimeFloor);
		// Unlike findPendingJobsCreatedBefore, any progress matches here, and the time bound is
		// strictly after the floor.
		return queryForMultipleResults(
				"SELECT backgroundJob FROM BackgroundJob backgroundJob WHERE backgroundJob.siteId = ?1 AND backgroundJob.serialCollectionId = ?2 AND backgroundJob.jobName = ?3 AND backgroundJob.createdAt > ?4",
				new Object[] { siteId, serialCollectionId, jobName, creationTimeFloor });
	}

	@Override
	public List<BackgroundJob> findJobsInOverflowQueueForSite(Integer siteId, BackgroundJobQueueType queueType)
	{
		Preconditions.checkNotNull(siteId);
		Preconditions.checkNotNull(queueType);
		// Waiting overflow jobs for one site and queue, lowest job rank first.
		return queryForMultipleResults(
				"select backgroundJob from BackgroundJob backgroundJob where backgroundJob.siteId = ?1 and backgroundJob.progress < 0 and backgroundJob.queueId = ?2 and backgroundJob.overflow = ?3 order by backgroundJob.jobRank asc",
				new Object[] { siteId, queueType.queueId(), true });
	}

	@Override
	public long countOverflowQueueJobsBySiteIdAndQueueId(int siteId, BackgroundJobQueueType queueType)
	{
		// Counts waiting (negative progress) overflow jobs for one site and queue.
		return queryForCount("SELECT count(bg) FROM BackgroundJob bg WHERE progress < ?1 and overflow = true AND site_id = ?2 AND queueId = ?3",
				new Object[] { 0, siteId, queueType.queueId() });
	}

	@Override
	public List<Integer> getAllSitesInOverflow() {
		// Site-less rows are excluded, so each element is a site id of a site with waiting
		// overflow jobs. The list holds whatever integer type the driver returns.
		Query query = m_entityManager.createNativeQuery("select distinct site_id from background_jobs  where progress < :progress  and overflow = :overflow  and site_id IS NOT null");
		query.setParameter("progress", 0);
		query.setParameter("overflow", true);
		return query.getResultList();
	}

	@Override
	public List<BackgroundJob> findJobsInOverflowQueue() {
		// Ordering by site and then rank gives each site's overflow jobs in dispatch order.
		return queryForMultipleResults(
				"select backgroundJob from BackgroundJob backgroundJob where backgroundJob.progress < 0 and backgroundJob.overflow = true order by backgroundJob.siteId asc, backgroundJob.jobRank asc",
				new Object[] {});
	}

	@Override
	public List<Object> countPendingJobs() {
		// Each row is an Object[] of a label, 'overflow' or 'nonOverflow', and the count of
		// waiting jobs in that group.
		Query query = m_entityManager.createQuery("SELECT CASE WHEN overflow = true THEN 'overflow'  ELSE 'nonOverflow' END as overflow, COUNT(bg) FROM BackgroundJob bg  WHERE progress < :progress GROUP BY overflow");
		query.setParameter("progress", 0);
		return query.getResultList();
	}

	@Override
	public List<Object> getJobQueueLength(boolean overflow) {
		// The regex strips line breaks and the leading "--- :", so a stored "---
		// :refresh_extracts\n" is reported as "refresh_extracts". Each row pairs that name with
		// its count of waiting jobs.
		Query query = m_entityManager.createNativeQuery("SELECT regexp_replace(bgJob.job_type, E'([\\n\\r\\u2028]+)|(---\\s:)',  '', 'g'), count(bgJob.id) FROM background_jobs bgJob  WHERE bgJob.progress < :progress and bgJob.overflow = :overflow  GROUP BY bgJob.job_type ");
		query.setParameter("progress", 0);
		query.setParameter("overflow", overflow);
		return query.getResultList();
	}

	@Override
	public List<Object> getCompletedJobs() {
		// Each row pairs a label like "refresh_extracts.fail" with a count of completed jobs.
		// Codes 0, 1 and 2 map to success, fail and cancel, and any other code appears as its
		// number.
		Query query = m_entityManager.createNativeQuery("SELECT regexp_replace(bgJob.job_type, E'([\\n\\r\\u2028]+)|(---\\s:)',  '', 'g') || '.' " +
				"|| CASE WHEN bgJob.finish_code = 0  THEN 'success' WHEN bgJob.finish_code = 1 " +
				"THEN 'fail' WHEN  bgJob.finish_code = 2 THEN 'cancel' ELSE bgJob.finish_code  || '' END, count(bgJob.id) " +
				"from background_jobs bgJob WHERE  progress = :progress  GROUP BY bgJob.job_type, bgJob.finish_code; ");
		query.setParameter("progress", 100);
		return query.getResultList();
	}

}
