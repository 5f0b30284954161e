/*
 * Builds publishing operations for callers that supply a workflow, context factory, metric
 * annotators and async-job settings. Each create call makes a new AsyncPublishingJobExecutor from
 * the caller's job type, polling interval and output serializer plus the injected job service,
 * exception serializer and localized strings. It then makes a new PublishingOperationBuilder from
 * the app config properties, the metric source, the caller's annotators, one
 * PublishParamsToMetricMapper and the shared exception localizer. It finishes by binding name,
 * workflow, context factory and executor. The injected collaborators are shared by every operation
 * created; only the executor and builder are per call.
 */
package com.elverel.domain.publishing.service.operation_builder;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.orchestration.PublishingOperationBuilder;
import com.vallalor.publishing.orchestration.api.IMetricAnnotator;
import com.vallalor.publishing.orchestration.api.IPublishingContextFactory;
import com.vallalor.publishing.orchestration.api.IPublishingOperation;
import com.vallalor.publishing.orchestration.api.IPublishingWorkflow;
import com.vallalor.publishing.orchestration.api.PublishingContext;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.publishing.metric.IPublishingMetricSource;
import com.elverel.domain.publishing.metric.PublishParamsToMetricMapper;
import com.elverel.domain.publishing.shared.PublishingExceptionSerializer;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PublishingOperationCreator implements IPublishingOperationCreator {

  private final IAppConfig m_appConfig;
  private final ExceptionLocalizer m_exceptionLocalizor;
  private final PublishingExceptionSerializer m_exceptionSerializer;
  private final IPublishingMetricSource m_metricSource;
  private final IAsyncJobService m_asyncJobService;
  private final ILocalizedStrings m_localizedStrings;

  @Autowired
  public PublishingOperationCreator(
      IAppConfig appConfig,
      ILocalizedStrings localizedStrings,
      PublishingExceptionSerializer exceptionSerializer,
      IAsyncJobService asyncJobService,
      IPublishingMetricSource metricSource) {

    // requireNonNull makes construction fail with a NullPointerException when a checked dependency
    // is null, instead of failing later inside create.
    m_appConfig = Objects.requireNonNull(appConfig);
    // The localizer is built once here and reused by every builder; the raw localizedStrings are
    // also kept for the job executor.
    m_exceptionLocalizor = new ExceptionLocalizer(Objects.requireNonNull(localizedStrings));
    m_exceptionSerializer = exceptionSerializer;
    m_asyncJobService = Objects.requireNonNull(asyncJobService);
    m_metricSource = Objects.requireNonNull(metricSource);
    m_localizedStrings = Objects.requireNonNull(localizedStrings);

  }

  @Override
  public <TInput, TContext extends PublishingContext<TInput, IAuthenticatedUser, LanguageCode>, TOutput> IPublishingOperation<TInput, TOutput, IAuthenticatedUser, LanguageCode> create(
      String operationName,
      IPublishingWorkflow<TInput, TContext, IAuthenticatedUser, LanguageCode, TOutput> workflow,
      List<IMetricAnnotator> metricAnnotators,
      IPublishingContextFactory<TInput, TContext, IAuthenticatedUser, LanguageCode> contextFactory,
      IAsyncJob.Type asyncJobType,
      long asyncJobPollingInterval,
      Function<TOutput, String> outputSerializerForAsyncExecutor
  ) {

    // The executor is typed on TOutput so the caller's serializer matches the workflow's output
    // when an async job stores its result as a string.
    AsyncPublishingJobExecutor<TOutput> jobExecutor =
        new AsyncPublishingJobExecutor<>(
            asyncJobType, asyncJobPollingInterval,
            m_asyncJobService,
            outputSerializerForAsyncExecutor,
            m_exceptionSerializer,
            m_localizedStrings
        );

    // singletonList gives an immutable one-element mapper list, so every operation gets exactly
    // the publish-params mapper in addition to the caller's annotators.
    PublishingOperationBuilder<IAuthenticatedUser, LanguageCode> oc = new PublishingOperationBuilder<>(
        m_appConfig.getAllProperties(),
        m_metricSource.getSource(),
        metricAnnotators,
        Collections.singletonList(
            new PublishParamsToMetricMapper()  // maps IPublishParams to metrics for every operation
        ),
        m_exceptionLocalizor);

    // The executor is attached here, so the returned operation tracks its async state with the job
    // type and interval given to this call.
    return oc.build(
        operationName, workflow, contextFactory, jobExecutor
    );

  }

}
