package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.DataSourceExceptionType;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
/**
 *  Utility for running a validation or execution and safely handling all cleanup tasks.
 *
 * Basic Usage:
 * executionHandler => PublishingPostProcessingHandler
 * IPublishingPostProcessingContext => PublishingPostProcessingContext
 *
 *   // FIRST, create the cleanup context
 *   final PublishingPostProcessingContext context = new PublishingPostProcessingContext()
 *
 *   // SECOND, add any cleanup steps
 *   context.doOnSuccess(...)
 *   context.doOnFailure(...)
 *   context.doAlways(...)
 *
 *   // FINALLY, execute the original behavior through the handler
 *   return executionHandler.handleExecute(metric, runnable, context);
 *
 */
public class PublishingPostProcessingHandler {


    private final Logger m_logger = LoggerFactory.getLogger(PublishingPostProcessingHandler.class);

    /**
     * Validation behavior to run through the handler
     *
     * Acts as a functional interface / SAM in java
     */
    public static interface IValidationRunnable{

        /**
         * Behavior to execute
         */
        void validate() throws Exception;
    }

    /**
     * Execution behavior to run through the handler
     *
     * Acts as a functional interface / SAM in java
     *
     * @param <T> the result type
     */
    public static interface IExecutionRunnable<T>{

        /**
         * Behavior to execute
         * @return the result
         */
        T execute() throws Exception;
    }

    /**
     * Execute the validation runnable and process post processing steps if appropriate
     * @param metric Metric related to validation
     * @param runnable runnable to wrap
     * @param postProcessingContext context containing post processing steps
     * @throws Exception
     */
    public void handleValidate(IMetric metric, IValidationRunnable runnable, IPublishingPostProcessingContext postProcessingContext) throws Exception {
        // Tasks run only on the failure path. After a clean validation, neither the success tasks
        // nor the always tasks run. On failure, the failure tasks run, then the always tasks, then
        // the original throwable is rethrown.
        try {
            runnable.validate();
        } catch (Throwable ex) {
            handleFailure(metric, postProcessingContext);
            handleFinally(metric, postProcessingContext);
            throw ex;
        }
    }

    /**
     * Execute the runnable and process post processing steps if appropriate
     * @param metric Metric related to execution
     * @param runnable for handling
     * @param postProcessingContext PostProcessingContext for calls
     * @return result of action
     * @throws Exception
     */
    public  <T> T handleExecute(IMetric metric, IExecutionRunnable<T> runnable, IPublishingPostProcessingContext postProcessingContext) throws Exception {
        // On success, the success tasks run and then the always tasks. On failure, the failure
        // tasks run, then the always tasks, then the exception propagates.
        try {
            final T result = runnable.execute();
            handleSuccess(metric, postProcessingContext);
            return result;
        } catch (DataSourceException exception) {
            // This catch precedes the Throwable one, so a DataSourceException runs the failure
            // tasks here and then the always tasks. The packaging type becomes a native exception
            // with its own error code. Other types are rethrown unchanged.
            handleFailure(metric, postProcessingContext);
            if (exception.getType() == DataSourceExceptionType.DataSourceMustBePackagedInAnArchive) {
                throw TableauExceptionUtils.toNativeException(exception, new TableauErrorCode(1465931427));
            }
            throw exception;
        } catch (Throwable ex) {
            // Also reached if a success task throws an Error, because processTask only catches
            // Exception. In that case the failure tasks run after some success tasks already have.
            handleFailure(metric, postProcessingContext);
            throw ex;
        } finally {
            handleFinally(metric, postProcessingContext);
        }
    }

    /**
     * Process context tasks list for successful scenario
     * @param metric
     * @param postProcessingContext
     */
    private void handleSuccess(final IMetric metric, final IPublishingPostProcessingContext postProcessingContext) {
        processPostProcessingTasks(metric, postProcessingContext, PublishingPostProcessingContext.PostProcessingCategory.SUCCESS);
    }

    /**
     * Process context tasks list for failure scenario
     * @param metric
     * @param postProcessingContext
     */
    private void handleFailure(final IMetric metric, final IPublishingPostProcessingContext postProcessingContext) {
        processPostProcessingTasks(metric, postProcessingContext, PublishingPostProcessingContext.PostProcessingCategory.FAILURE);
    }

    /**
     * Process context tasks list which should be run independently from final result of workflow
     * @param metric
     * @param postProcessingContext
     */
    private void handleFinally(final IMetric metric, final IPublishingPostProcessingContext postProcessingContext) {
        processPostProcessingTasks(metric, postProcessingContext, PublishingPostProcessingContext.PostProcessingCategory.ALWAYS);
    }

    /**
     * Assumes the concrete PublishingPostProcessingContext. Any other implementation fails with
     * ClassCastException. Tasks run in registration order.
     */
    private void processPostProcessingTasks(final IMetric metric, final IPublishingPostProcessingContext context, final PublishingPostProcessingContext.PostProcessingCategory category) {
        final List<PublishingPostProcessingContext.PostProcessTask> postProcessingTasks = ((PublishingPostProcessingContext)context).getPostProcessingSteps(category);
        // Iterates the live list, so a task that registers another task in the same category makes
        // the loop throw ConcurrentModificationException.
        for (final PublishingPostProcessingContext.PostProcessTask task: postProcessingTasks) {
            processTask(metric, category, task);
        }
    }

    private void processTask(final IMetric metric, final PublishingPostProcessingContext.PostProcessingCategory category, final PublishingPostProcessingContext.PostProcessTask task) {
        // A failing task is logged and marked on the metric, and the remaining tasks still run.
        // Errors are not caught and abort the rest.
        try {
            task.run();
        } catch (Exception e) {
            m_logger.error("Task {} for {} category failed", task.getTaskName(), category.name(), e);
            metric.markException(e, String.format("Task %s for %s category failed", task.getTaskName(), category.name()));
        }
    }
}
