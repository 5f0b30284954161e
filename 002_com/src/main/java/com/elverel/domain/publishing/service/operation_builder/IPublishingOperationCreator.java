package com.elverel.domain.publishing.service.operation_builder;

import com.vallalor.publishing.orchestration.api.IMetricAnnotator;
import com.vallalor.publishing.orchestration.api.IPublishingContextFactory;
import com.vallalor.publishing.orchestration.api.IPublishingOperation;
import com.vallalor.publishing.orchestration.api.IPublishingWorkflow;
import com.vallalor.publishing.orchestration.api.PublishingContext;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.function.Function;

/**
 * Builds a publishing operation from a workflow and its context factory. Both share TInput and
 * TContext, so whatever context the factory produces is the type the workflow runs on. The user
 * and language types are fixed to IAuthenticatedUser and LanguageCode, which are the types the
 * user and language annotators accept. The async job type and polling interval configure state
 * tracking, and the serializer turns TOutput into the job's stored string.
 */
public interface IPublishingOperationCreator {

  /**
   * @param operationName               The name of the operation, for metrics and logging.
   * @param workflow                    The publishing workflow which should be executed by this operation.
   * @param metricAnnotators            The metric annotators used for auto-annotating metrics with common properties.
   * @param contextFactory              Converts the provided publish parameters and the IAuthenticatedUser
   *                                    to a PublishingContext.
   * @param asyncJobType                The type of async job the operation should track its state and progress with.
   * @param asyncJobPollingInterval     The polling interval used by the async job executor.
   * @param outputSerializerForAsyncExecutor  For async jobs, the output of the execution needs to be serialized as an
   *                                          opaque string. This converts the typed TOutput object into that string.
   * @param <TInput>                    The type of the input to the operation.
   * @param <TContext>                  The type of the PublishingContext required to run an operation, which
   *                                    contains a TInput object.
   * @param <TOutput>                   The type of the output of the operation.
   */
  <TInput, TContext extends PublishingContext<TInput, IAuthenticatedUser, LanguageCode>, TOutput> IPublishingOperation<TInput, TOutput, IAuthenticatedUser, LanguageCode> create(
      String operationName,
      IPublishingWorkflow<TInput, TContext, IAuthenticatedUser, LanguageCode, TOutput> workflow,
      List<IMetricAnnotator> metricAnnotators,
      IPublishingContextFactory<TInput, TContext, IAuthenticatedUser, LanguageCode> contextFactory,
      IAsyncJob.Type asyncJobType,
      long asyncJobPollingInterval,
      Function<TOutput, String> outputSerializerForAsyncExecutor
  );

}
