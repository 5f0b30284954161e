package com.vallalor.publishing.orchestration.api;

/**
 * A publishing operation, run now or as a background job.
 */
public interface IPublishingOperation<TInput, TOutput, TUser, TLanguage> {

    TOutput publish(TUser user, TInput input, TLanguage languageCode) throws Exception;

    PublishingJobModel publishAsync(TUser user, TInput input, TLanguage languageCode) throws Exception;
}
