package com.elverel.domain.asyncjobs;

/**
 * Interface for a worker class that performs the asynchronous work
 *
 */
public interface IAsyncWorker {

  /**
   * Execute the asynchronous task
   *
   * NOTE: an implementation of this method should never assume the AbstractService
   * state changes it triggers take effect right away. these changes have to first be
   * committed, then notifications should be generated with onCommit by the
   * IPendingItemsTracker implementation, which will then be published and eventually
   * processed by relevant listeners that will handle invalidating cache entries
   *
   * @param progressHandler
   */
  void execute(IJobProgressHandler progressHandler) throws Exception;

  /**
   * The Type it returns carries the singleton and site-scoped flags for the job this worker runs.
   */
  IAsyncJob.Type getType();
}
