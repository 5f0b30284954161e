package com.vallalor.publishing.orchestration.api;

/**
 * Runs publishing operations as background jobs.
 */
public interface IAsyncJobExecutor<TUser, TLanguage, TOutput> {

    /** The work of a job. */
    @FunctionalInterface
    interface IAsyncPublishingJob<TOutput> {
        TOutput run() throws Exception;
    }

    /** Starts the job for the user and tells how to follow it. */
    PublishingJobModel execute(TUser user, TLanguage languageCode, IAsyncPublishingJob<TOutput> job);
}
