package com.elverel.domain.asyncjobs;

import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Interface for async job management
 *
 */
public interface IAsyncJobService {

  /**
   * Start an async job with the given `user` and `worker` responsible for
   * performing the async work
   *
   * @param user
   * @param worker
   *
   * @return job id
   */
  int start(IAuthenticatedUser user, IAsyncWorker worker);

  /**
   * Fetch the most recent (the latest created, whether completed or still in-progress)
   * job of type `type`
   *
   * @param user
   * @param type
   *
   * @return IAsyncJob for the job
   */
  public IAsyncJob getLastActiveJobByType(IAuthenticatedUser user, IAsyncJob.Type type) ;

  /**
   * Fetch a job with the given `jobId`. This is used to poll the status of an in-progress job
   *
   * @param jobId
   *
   * @return IAsyncJob for the job
   */
  public IAsyncJob findById(IAuthenticatedUser authUser, int jobId) ;

  /**
   * Fetch a job with the given luid. used to poll the status of an in-progress job
   *
   * @param luid
   *
   * @return IAsyncJob for the job
   */
  public IAsyncJob findByLuid(IAuthenticatedUser authUser, String luid);

  /**
   * Delete the old (full) jobs from the database
   */
  public void deleteOldJobs();

  /**
   * Cleanup the jobs that have died in the past
   *
   * @return the number of jobs that were marked as dead because they had died in the past
   */
  public int cleanupDeadJobs();

  /**
   * Cleanup the jobs (of a specific type) that have died in the past.
   * Mark in-progress jobs of this type as 'failed'
   *
   * @param type
   */
  default void cleanupDeadJobs(IAsyncJob.Type type) {
    throw new UnsupportedOperationException("cleanupDeadJobs is not available in this version");
  }

  IAsyncJob startAndGetJob(IAuthenticatedUser user, IAsyncWorker worker);

}
