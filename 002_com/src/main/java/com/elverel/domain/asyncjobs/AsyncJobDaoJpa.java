/*
 * Spring JPA repository for async jobs. It looks up a single job within a site by numeric id or by
 * luid, bulk-deletes jobs created before a date, and finds unfinished jobs. The base class query
 * helpers run each query with positional parameters. Every in-progress query treats progress below
 * 100 as unfinished, which matches the wrapper's COMPLETED rule.
 */
package com.elverel.domain.asyncjobs;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.asyncjobs.entity.AsyncJob;
import com.elverel.utils.LUIDValidator;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class AsyncJobDaoJpa extends BaseDaoJpa<AsyncJob> implements IAsyncJobDao {

	protected AsyncJobDaoJpa() {
		super(AsyncJob.class);
	}

	@Override
	public AsyncJob findBySiteIdAndId(int siteId, int id) {
		String sql = "SELECT a FROM AsyncJob a WHERE a.siteId = ?1 AND a.id = ?2";
		Object[] params = new Object[] {siteId, id};
		return queryForSingleResult(sql, params);
	}

	@Override
	public AsyncJob findBySiteIdAndLuid(int siteId, String luid) {
		// An unparsable luid returns null without querying. Otherwise the match is against the
		// mapped UUID property, not the transient string form.
		UUID uuid = LUIDValidator.parseLuid(luid);
		if (uuid == null)
			return null;

		String sql = "SELECT a FROM AsyncJob a WHERE a.siteId = ?1 AND a.luidUUID = ?2";
		Object[] params = new Object[] {siteId, uuid};
		return queryForSingleResult(sql, params);
	}

	@Override
	public int deleteJobsCreatedBefore(Date date) {
		// A JPQL bulk DELETE runs directly in the database and bypasses the persistence context.
		// Pending changes are flushed first so the delete sees them. The result is the number of
		// rows deleted.
		m_entityManager.flush();
		String hql = "DELETE FROM AsyncJob job WHERE job.createdAt < :date";
		Query query = m_entityManager.createQuery(hql);
		query.setParameter("date", date);
		return query.executeUpdate();
	}

	@Override
	public AsyncJob findLastInProgressJobByType(int siteId,
	                                            IAsyncJob.Type type,
	                                            Date minUpdatedAt) {
		// A job counts as in progress when progress is below 100 and it was updated at or after
		// minUpdatedAt. For example, with minUpdatedAt ten minutes ago, a job at 40% last updated
		// twenty minutes ago is skipped. Descending id puts the newest match first for the top-1
		// helper.
		String sql = "SELECT job FROM AsyncJob job " +
		             "WHERE job.jobType = ?1    " +
			               "AND job.progress < ?2    " +
			               "AND job.updatedAt >= ?3    " +
			               "AND job.siteId = ?4 " +
		             "ORDER BY job.id DESC";

		// The order must match ?1 to ?4. The type is compared by its string identifier, which is
		// how the entity stores it.
		Object[] params = new Object[] {type.getStrIdentifier(), 100, minUpdatedAt, siteId};

		return queryForTop1Result(sql, params);
	}

	@Override
	@Transactional(readOnly = true, noRollbackFor = {java.lang.Exception.class}, propagation = Propagation.REQUIRED)
	public List<AsyncJob> findInProgressJobsUpdatedBefore(Date date) {
		// This is the complement of the lookup above: unfinished jobs whose last update is older
		// than the date, oldest id first.
		String sql = "SELECT job FROM AsyncJob job " +
		             "WHERE job.progress < ?1 " +
			               "AND job.updatedAt < ?2 " +
		             "ORDER BY job.id";

		Object[] params = new Object[] {100, date};

		return queryForMultipleResults(sql, params);
	}
}
