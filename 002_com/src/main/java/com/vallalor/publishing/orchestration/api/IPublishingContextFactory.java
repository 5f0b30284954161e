package com.vallalor.publishing.orchestration.api;

/**
 * Makes the context of a publishing operation.
 */
public interface IPublishingContextFactory<TInput, TContext extends PublishingContext<TInput, TUser, TLanguage>, TUser, TLanguage> {

    TContext create(TUser user, TInput input, TLanguage languageCode);
}
