package com.elverel.domain.asyncjobs;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.asyncjobs.entity.AsyncJob;

import java.util.Date;
import java.util.List;

public interface IAsyncJobDao extends IBaseDao<AsyncJob> {
	/**
	 * Deletes jobs created strictly before date and returns the number of rows removed.
	 */
	int deleteJobsCreatedBefore(Date date);

	/**
	 * @param siteId - the id of the site to search in.
	 * @param type - type of async job to find
	 * @param minUpdatedAt - minimum value for the updateAt timestamp to consider the job still in progress.
	 * @return the last async job of the given type in progress
	 */
	AsyncJob findLastInProgressJobByType(int siteId,
	                                     IAsyncJob.Type type,
	                                     Date minUpdatedAt);

	/**
	 * Unfinished jobs across all sites whose last update is strictly before date, oldest id first.
	 */
	List<AsyncJob> findInProgressJobsUpdatedBefore(Date date);

	AsyncJob findBySiteIdAndId(int siteId, int id);

	AsyncJob findBySiteIdAndLuid(int siteId, String luid);
}
