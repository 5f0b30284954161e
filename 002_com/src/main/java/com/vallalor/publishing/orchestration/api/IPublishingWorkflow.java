package com.vallalor.publishing.orchestration.api;

import com.vallalor.publishing.metrics.contracts.IMetric;

/**
 * The steps of a publishing operation: it is validated, then executed, on its context; both
 * annotate the operation's metric.
 */
public interface IPublishingWorkflow<TInput, TContext extends PublishingContext<TInput, TUser, TLanguage>, TUser, TLanguage, TOutput> {

    void validate(IMetric metric, TContext context) throws Exception;

    TOutput execute(IMetric metric, TContext context) throws Exception;
}
