/*
 * Turns a workflow, a context factory and an async job executor into a publishing operation in
 * which every call is measured by its own metric. publish creates the metric, annotates it with
 * the inputs, builds the context, validates and executes it, then annotates the output or failure
 * and the context before reporting; publishAsync hands that same publish call to the executor. The
 * annotators come from two lists fixed at construction, while the monitoring switch and threshold
 * are read from the properties on every call.
 */
package com.vallalor.publishing.orchestration;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.metrics.contracts.IMetricSource;
import com.vallalor.publishing.monitoring.api.PublishingInstrumentedManager;
import com.vallalor.publishing.monitoring.api.filters.MinDurationFilter;
import com.vallalor.publishing.orchestration.api.IAsyncJobExecutor;
import com.vallalor.publishing.orchestration.api.IMetricAnnotator;
import com.vallalor.publishing.orchestration.api.IPublishingContextFactory;
import com.vallalor.publishing.orchestration.api.IPublishingOperation;
import com.vallalor.publishing.orchestration.api.IPublishingWorkflow;
import com.vallalor.publishing.orchestration.api.PublishingContext;
import com.vallalor.publishing.orchestration.api.PublishingJobModel;
import com.vallalor.publishing.orchestration.api.exceptions.ClientPublishingException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds publishing operations. An operation makes its context, then validates and executes it
 * with its workflow, under one metric (named after the operation) that the annotators annotate from
 * the user, language, input, context, result and failure, and that is reported when the operation
 * ends. A {@link ClientPublishingException} reaches the caller as the exception the exception
 * localizer makes of it. With {@code publish.monitoring.instrumentation.enabled}, the monitored
 * calls of the operation (see {@code PublishingInstrumented}) that take at least
 * {@code publish.monitoring.instrumentation.minThresholdInMillis} are annotated on its metric.
 */
public class PublishingOperationBuilder<TUser, TLanguage> {

    /**
     * Both keys are read from the properties on each publish, so changes made to the same
     * Properties object apply to later calls.
     */
    static final String MONITORING_ENABLED = "publish.monitoring.instrumentation.enabled";
    static final String MONITORING_THRESHOLD = "publish.monitoring.instrumentation.minThresholdInMillis";

    private static final Logger LOGGER = LoggerFactory.getLogger(PublishingOperationBuilder.class);

    private final Properties m_properties;
    private final IMetricSource m_metricSource;
    private final List<IMetricAnnotator> m_annotators;
    private final BiFunction<ClientPublishingException, TLanguage, RuntimeException> m_exceptionLocalizer;

    public PublishingOperationBuilder(Properties properties,
                                      IMetricSource metricSource,
                                      List<IMetricAnnotator> metricAnnotators,
                                      List<? extends IMetricAnnotator> commonAnnotators,
                                      BiFunction<ClientPublishingException, TLanguage, RuntimeException> exceptionLocalizer) {
        // Without properties the switch reads as "false", so monitoring stays off.
        m_properties = properties == null ? new Properties() : properties;
        m_metricSource = Objects.requireNonNull(metricSource, "metricSource");
        // Operation-specific annotators run before the common ones for every value; null lists
        // fail here with a NullPointerException.
        final List<IMetricAnnotator> annotators = new ArrayList<>(metricAnnotators);
        annotators.addAll(commonAnnotators);
        m_annotators = Collections.unmodifiableList(annotators);
        m_exceptionLocalizer = Objects.requireNonNull(exceptionLocalizer, "exceptionLocalizer");
    }

    public <TInput, TContext extends PublishingContext<TInput, TUser, TLanguage>, TOutput>
            IPublishingOperation<TInput, TOutput, TUser, TLanguage> build(
                    String operationName,
                    IPublishingWorkflow<TInput, TContext, TUser, TLanguage, TOutput> workflow,
                    IPublishingContextFactory<TInput, TContext, TUser, TLanguage> contextFactory,
                    IAsyncJobExecutor<TUser, TLanguage, TOutput> jobExecutor) {
        // Nulls are rejected when building, not at the first publish.
        Objects.requireNonNull(operationName, "operationName");
        Objects.requireNonNull(workflow, "workflow");
        Objects.requireNonNull(contextFactory, "contextFactory");
        Objects.requireNonNull(jobExecutor, "jobExecutor");

        return new IPublishingOperation<TInput, TOutput, TUser, TLanguage>() {
            @Override
            public TOutput publish(TUser user, TInput input, TLanguage languageCode) throws Exception {
                final IMetric metric = m_metricSource.create(operationName);
                // Annotated before the context exists, so user, language and input are recorded
                // even when context creation fails.
                annotate(metric, user, languageCode, input);
                TContext context = null;
                // The resource closes before the catch and finally blocks run, so the thread's
                // previous monitor is back before the failure is annotated. An exception from
                // monitor itself, such as a non-numeric threshold, lands in the Exception catch
                // and is annotated and reported.
                try (AutoCloseable monitoring = monitor(metric)) {
                    context = contextFactory.create(user, input, languageCode);
                    workflow.validate(metric, context);
                    final TOutput output = workflow.execute(metric, context);
                    annotate(metric, output);
                    return output;
                } catch (ClientPublishingException e) {
                    final RuntimeException localized = m_exceptionLocalizer.apply(e, languageCode);
                    annotate(metric, localized);
                    throw localized;
                } catch (Exception e) {
                    annotate(metric, e);
                    throw e;
                } finally {
                    // The context is still null when the factory threw, and annotate skips nulls;
                    // the metric is reported once per call, on success or failure.
                    annotate(metric, context);
                    metric.report();
                }
            }

            @Override
            public PublishingJobModel publishAsync(TUser user, TInput input, TLanguage languageCode) {
                // The job runs publish later, so each run gets its own metric, and the per-thread
                // monitoring applies to whichever thread runs the job.
                return jobExecutor.execute(user, languageCode, () -> publish(user, input, languageCode));
            }
        };
    }

    private AutoCloseable monitor(IMetric metric) {
        if (!Boolean.parseBoolean(m_properties.getProperty(MONITORING_ENABLED, "false"))) {
            return () -> { };
        }
        // Blank spaces around the number are trimmed; without a threshold it is 0, so every
        // recorded call passes, e.g. with 50 a 120 ms call is annotated and a 10 ms one only if it
        // threw.
        final long threshold = Long.parseLong(m_properties.getProperty(MONITORING_THRESHOLD, "0").trim());
        // The manager records calls only after activateMonitoring has been called. Each passing
        // call annotates its name with its duration, so a repeated method keeps only its last
        // duration, and this lambda consumer's close does nothing.
        return PublishingInstrumentedManager.instrumentThread(new MinDurationFilter(threshold),
                method -> metric.annotate(method.getName(), method.getDurationInMs()));
    }

    /**
     * Null values are skipped; each annotator sees every value, and one that throws is logged
     * while the rest still run.
     */
    private void annotate(IMetric metric, Object... values) {
        for (Object value : values) {
            if (value == null) {
                continue;
            }
            for (IMetricAnnotator annotator : m_annotators) {
                try {
                    annotator.annotateIfApplicable(value, metric);
                } catch (RuntimeException e) {
                    // A metric must not fail the publishing.
                    LOGGER.warn("Annotating the publishing metric from {} failed", value.getClass().getName(), e);
                }
            }
        }
    }
}
