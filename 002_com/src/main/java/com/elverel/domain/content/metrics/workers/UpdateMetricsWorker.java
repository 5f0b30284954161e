/*
 * Runs the UpdateMetricsForView background job. It parses the job arguments, stops early if a site
 * feature flag is off, and then recomputes every eligible metric attached to a view or customized
 * view. execute hands off to updateMetrics. For a MISSING parent that method suspends the site's
 * orphan metrics; otherwise it resolves the base view and passes the non-suspended, prioritized
 * metrics to a loop that runs once per metric. For each metric the loop impersonates the metric's
 * owner, opens a rendering session, rejects user-specific layouts and calls refreshMetric, which
 * checks the owner's capability, builds a calculation request, runs it and publishes the result.
 * Errors while resolving the view or setting up a session fail every metric of the parent and are
 * rethrown, while errors inside refreshMetric fail only that metric.
 */
package com.elverel.domain.content.metrics.workers;

import static com.vallalor.utils.assertions.ObjectAssertions.assertNotNull;
import static com.vallalor.utils.assertions.ObjectAssertions.assertTrue;
import static com.vallalor.utils.assertions.StringAssertions.assertNotNullOrBlank;

import com.newrelic.api.agent.Trace;
import com.vallalor.metrics.edge.p4.Metric;
import com.vallalor.metrics.models.p4.FieldIdentifier;
import com.vallalor.metrics.models.p4.Filter;
import com.vallalor.metrics.models.p4.MetricDefinition;
import com.vallalor.metrics.models.p4.PaneDescriptorContext;
import com.vallalor.metrics.models.p4.SourceFields;
import com.vallalor.metrics.models.p4.VisualID;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.MetricParent;
import com.elverel.domain.content.metrics.exceptions.errorcodes.MetricErrorCode;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService.SessionAction;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.nativeapi.commands.metrics.IMetricsCommands;
import com.elverel.nativeapi.error.ErrorCode;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.nativeapi.presmodels.MetricCalculationInfoPresModel;
import com.elverel.nativeapi.presmodels.MetricCategoricalFilterPresModel;
import com.elverel.nativeapi.presmodels.MetricDataPresModel;
import com.elverel.nativeapi.presmodels.VisualIDPresModel;
import com.elverel.nativeapi.session.IVqlSessionId;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component whose collaborators all arrive through the constructor into
 * final fields, so nothing here changes from one job run to the next.
 */
@Component
public class UpdateMetricsWorker extends AbstractWorker
{
    /**
     * Shared logger for progress, retry and failure messages of every job run.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateMetricsWorker.class);

    /**
     * Supplies the site's service process user, impersonates each metric owner, and checks the
     * owner's refresh capability on the workbook.
     */
    private final IAuthorizationService m_authorizationService;
    /**
     * Resolves the base view and, for customized-view parents, the customized view to render in.
     */
    private final IWorkbookService m_workbookService;
    /**
     * Opens the per-attempt sessions in which a view is set up and metrics are calculated.
     */
    private final WorkbookSessionRenderingService m_workbookSessionRenderingService;
    /**
     * Performs the actual metric calculation inside an open session.
     */
    private final IMetricsCommands m_metricsCommands;
    /**
     * Loads the metric list for a parent and publishes each computed result.
     */
    private final UpdateMetricsWorkerCommunicator m_updateMetricsWorkerCommunicator;
    /**
     * Records refresh success or failure and suspension state, finds orphan metrics and resolves
     * base view ids.
     */
    private final IMetricService m_metricService;

    /**
     * Gates each job run on the MetricsDataPipeline feature for the job's site.
     */
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Session attempts allowed per metric; with a value of 2, a DataSourceException permits
     * exactly one retry.
     */
    private static final int MAX_TRIES = 2;
    /**
     * A failed attempt is retried only if it failed within 30,000 ms of its own start; slower
     * failures are not retried.
     */
    private static final int MAX_ELAPSED_TIME_MS = 30 * 1000;

    /**
     * Constructs the class
     */
    @Autowired
    public UpdateMetricsWorker(
            IBackgroundJobService backgroundJobService,
            IInternationalizationService i18nService,
            IAuthorizationService authorizationService,
            IWorkbookService workbookService,
            WorkbookSessionRenderingService workbookSessionRenderingService,
            IMetricsCommands metricsCommands,
            UpdateMetricsWorkerCommunicator updateMetricsWorkerCommunicator,
            IMetricService metricService,
            IFeatureActivationService featureActivationService)
    {
        // The base worker receives the job and localization services; getJobProgressHandler, used
        // in execute, is inherited from it.
        super(backgroundJobService, i18nService);
        m_authorizationService = authorizationService;
        m_workbookSessionRenderingService = workbookSessionRenderingService;
        m_workbookService = workbookService;
        m_metricsCommands = metricsCommands;
        m_updateMetricsWorkerCommunicator = updateMetricsWorkerCommunicator;
        m_metricService = metricService;
        m_featureActivationService = featureActivationService;
    }

    /**
     * This job does not run while the site is suspended.
     */
    @Override
    public boolean runIfSiteSuspended(Object... args)
    {
        return false;
    }

    /**
     * The job implemented by this worker (UpdateMetricsForView)
     */
    @Override
    @NotNull
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.UpdateMetricsForView;
    }

    /**
     * The entry point of the worker. Will parse arguments, decide whether the job should
     * run, find the correct parent, and invoke updates for all metrics within that parent.
     *
     * @param args: Args needed to run job
     */
    @Override
    @Instrumented("worker.updateMetrics.execute")
    @Trace(dispatcher = true, metricName = "worker.updateMetrics.execute")
    public void execute(Object... args) throws Exception
    {
        // Parsing yields the site id and metric parent that every later step depends on.
        final UpdateMetricsForViewJobArgs parsedArgs = UpdateMetricsForViewJobArgs.parseArgs(args);

        // With the feature off for the site, the job returns normally without reading metrics or
        // writing progress notes.
        if (!m_featureActivationService.isFeatureActive("MetricsDataPipeline", parsedArgs.getSiteId()))
        {
            return;
        }

        LOGGER.info("Updating metrics for parent {} on site {}", parsedArgs.getMetricParent(), parsedArgs.getSiteId());
        // All lookups and status writes are made as this service process user, while per-metric
        // rendering later impersonates the metric owner.
        IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(parsedArgs.getSiteId());

        final IJobProgressHandler progressHandler = getJobProgressHandler(processUser);
        // The note is set before any work, so the job record names the parent even if
        // updateMetrics throws.
        progressHandler.setNotes("Refreshing metric(s) for " + parsedArgs.getMetricParent());

        try
        {
            updateMetrics(processUser, parsedArgs.getMetricParent(), progressHandler);
            LOGGER.info("Updated metrics successfully for parent {} on site {}", parsedArgs.getMetricParent(), parsedArgs.getSiteId());
        }
        catch (TableauServerException e)
        {
            // Server exceptions carry a domain error code, which is recorded in the note; the
            // exception is rethrown so the job itself still fails.
            progressHandler.addNote(
                    "Error code '" + e.getErrorCode() + "' while refreshing metric(s) for Parent: " + parsedArgs.getMetricParent());
            LOGGER.warn("Error while refreshing metric(s) for Parent: " + parsedArgs.getMetricParent(), e);

            throw e;
        }
        catch (TableauException e)
        {
            // Native exceptions may have no error code; in that case the code of
            // METRIC_ERROR_UNKNOWN is used, cast to long to match the mapped code's type.
            final Long errCode = e.getErrorInfo()
                    .getErrorCode()
                    .map(ErrorCode::getCode)
                    .orElse((long)MetricErrorCode.METRIC_ERROR_UNKNOWN.getErrorCode());
            progressHandler.addNote("Error code '" + errCode + "' while refreshing metric(s) for Parent: " + parsedArgs.getMetricParent());
            LOGGER.warn("Error while refreshing metric(s) for Parent: " + parsedArgs.getMetricParent(), e);

            throw e;
        }
        catch (Exception e)
        {
            // Any other exception gets a generic note and an error-level log and is then rethrown
            // unchanged.
            progressHandler.addNote("Unknown error occurred while refreshing metric(s) for Parent: " + parsedArgs.getMetricParent());
            LOGGER.error("Unknown error occurred while refreshing metric(s) for Parent: " + parsedArgs.getMetricParent(), e);

            throw e;
        }
    }

    /**
     * Get all metrics for parent and decide best approach for updating
     *
     * @param processUser     Authenticated user, representing user making the call
     * @param parent          What parent are the metrics we're trying to update from
     * @param progressHandler Handler for progress update of the job
     */
    private void updateMetrics(@NotNull IAuthenticatedUser processUser, @NotNull MetricParent parent, @NotNull
            IJobProgressHandler progressHandler)
    {
        // The three arguments are asserted up front, before any service call.
        assertNotNull(processUser, "processUser");
        assertNotNull(parent, "parent");
        assertNotNull(progressHandler, "progressHandler");

        // A MISSING parent has no view to render, so the parent id is ignored and all orphan
        // metrics of the site are handled instead.
        if (parent.getType() == MetricParent.Type.MISSING)
        {
            LOGGER.info("Orphaned metrics found on site {}", processUser.getSiteId());
            markOrphanMetricsAsFailed(processUser);
        }
        else
        {
            // The communicator returns the metric objects, definitions included, that belong to
            // this parent.
            List<Metric> metrics = m_updateMetricsWorkerCommunicator.getMetrics(processUser, parent);

            if (metrics.isEmpty())
            {
                LOGGER.info("No metrics to update for {}", parent);
                progressHandler.addNote("No metrics to update for " + parent);
                // With nothing to update, progress goes straight to 99, the same ceiling the
                // per-metric loop reaches.
                progressHandler.setProgress(99);
            }
            else
            {
                final IView view;
                final Optional<Integer> customizedViewId;

                try
                {
                    // Both view and customized-view parents resolve to a base view id, and
                    // sessions are always built on that base view.
                    final int baseViewId = m_metricService.getBaseViewId(processUser, parent);
                    view = m_workbookService.getView(processUser, baseViewId);

                    // Only a customized-view parent's own id is a customized view id; for every
                    // other type, empty means the metrics are refreshed in the view's default
                    // context.
                    customizedViewId = parent.getType() == MetricParent.Type.CUSTOMIZED_VIEW
                            ? Optional.of(parent.getId())
                            : Optional.empty();
                }
                catch (Exception e)
                {
                    // fail all metrics related to this parent
                    metrics.forEach(m -> m_metricService.metricRefreshFailed(processUser, m.getMetricLuid()));
                    // A failure while resolving the view first marks each metric of the parent as
                    // failed, then propagates so the job fails too.
                    throw e;
                }

                updateMetrics(processUser, view, customizedViewId, metrics, progressHandler);
            }
        }
    }

    /**
     * Sets each orphan metric of the site to AutoSuspended through setMetricSuspendedState; no
     * refresh-failure record is written, and an empty list does nothing.
     */
    private void markOrphanMetricsAsFailed(IAuthenticatedUser processUser)
    {
        final List<IMetric> metrics = m_metricService.getOrphanMetrics(processUser, processUser.getSiteId());

        for (IMetric metric : metrics)
        {
            m_metricService.setMetricSuspendedState(processUser, metric, IMetric.SuspendState.AutoSuspended);
        }
    }

    /**
     * Determine which metrics should be run and update them
     *
     * @param processUser       Authenticated user, representing user making the call
     * @param view              View for which the job was queued
     * @param customizedViewId  Optional view to retrieve customized view based on
     * @param metrics           A Metric object to execute update on
     * @param progressHandler   Handler for progress update of the job
     */
    private void updateMetrics(@NotNull IAuthenticatedUser processUser, @NotNull IView view, @NotNull
            Optional<Integer> customizedViewId, @NotNull List<Metric> metrics, @NotNull IJobProgressHandler progressHandler)
    {
        // Indexes the communicator's metrics by LUID so the prioritized IMetric records can be
        // matched back to their definitions; Collectors.toMap throws IllegalStateException if two
        // metrics share a LUID.
        final Map<String, Metric> metricsByLuid = metrics.stream()
                .collect(Collectors.toMap(Metric::getMetricLuid, m -> m));
        // Only these non-suspended, prioritized records are refreshed, in the returned order.
        final List<IMetric> iMetrics = getPrioritizedMetricsForUpdate(processUser, metricsByLuid);

        // A null or empty list means nothing is eligible, so only a log line is written and
        // progress is left unchanged.
        if (iMetrics != null && !iMetrics.isEmpty())
        {
            // If a customized view id is defined for the metric parent of this job, refresh in this context.
            // otherwise we'll do it in default context.
            Optional<ICustomizedView> customizedView = customizedViewId.map(
                    cvId -> m_workbookService.getCustomizedView(processUser, cvId));

            // The running total is kept as a double so fractional shares add up before each cast
            // to int.
            double totalProgress = 0;
            // Spreads 99 points over the metrics; for example, 4 metrics give 24.75 each, so
            // reported progress goes 24, 49, 74, 99.
            double progressPerMetric = (100 - 1.0) / iMetrics.size();
            for (IMetric metric : iMetrics)
            {
                final int ownerId = metric.getOwnerId();
                // The session and layout are created as the metric's owner, while status writes
                // still go through processUser.
                final IAuthenticatedUser metricOwner = m_authorizationService.impersonateUser(processUser, ownerId);
                int tries = 0;
                boolean succeeded = false;
                // The loop ends on success or after MAX_TRIES; only a DataSourceException leads to
                // another pass, and every other path either succeeds or throws.
                while (tries < MAX_TRIES && !succeeded) {
                    tries++;
                    LOGGER.info("RefreshMetric try # {} for viewId {}", tries, view.getId());
                    // The start time is taken per attempt, so the 30-second limit applies to each
                    // attempt separately.
                    final Instant start = Instant.now();
                    // try-with-resources closes the session after every attempt, failed ones
                    // included, so a retry always opens a fresh session.
                    try (final SessionAction sessionAction = m_workbookSessionRenderingService.newSessionAction(metricOwner))
                    {
                        LOGGER.info("Creating new VQL session for view id {}, customized view id {}", view.getId(),
                                customizedView.map(ICustomizedView::getId).orElse(null));
                        // The returned layout id is used only for the user-specific check that
                        // follows.
                        final String layoutId = sessionAction.setupVQLSessionForView(
                                metricOwner.getUser(), view, customizedView.orElse(null));

                        // A user-specific layout throws a TableauServerException, which reaches
                        // the Throwable handler below and fails all metrics of the parent without
                        // a retry.
                        validateLayoutNotUserSpecific(layoutId, sessionAction);

                        LOGGER.info("Refreshing metric ID {} LUID {}", metric.getId(), metric.getLuid());
                        // The LUID lookup supplies the Metric that carries the definition;
                        // refreshMetric asserts that it is non-null.
                        refreshMetric(processUser, view, progressHandler, metricsByLuid.get(metric.getLuid()),
                                sessionAction.getSessionId(), ownerId);

                        // Progress advances only after an attempt completes, and refreshMetric
                        // swallows its own failures, so a metric that failed to calculate still
                        // counts here.
                        totalProgress += progressPerMetric;
                        progressHandler.setProgress((int) totalProgress);

                        // Marks the session as having worked, not that the metric refreshed, since
                        // refreshMetric does not report its outcome.
                        succeeded = true;
                    }
                    catch (final DataSourceException e)
                    {
                        final Instant stop = Instant.now();
                        final long elapsedTimeMs = Duration.between(start, stop).toMillis();
                        // Retries only a quick failure with tries left; for example, a first
                        // attempt failing after 5 s is retried, while one failing after 40 s or
                        // any second failure is not.
                        if (elapsedTimeMs <= MAX_ELAPSED_TIME_MS && tries < MAX_TRIES)
                        {
                            // The exception's type name is joined into the format pattern, then %d
                            // takes the view id and %s the customized view id or "none".
                            final String message = String.format("DatasourceException " + e.getTypeName() + " when creating new session in updateMetrics on view '%d' customized view '%s', retrying",
                                    view.getId(), customizedViewId.map(Object::toString ).orElse("none"));
                            LOGGER.warn(message, e);
                            progressHandler.addNote(message);
                        }
                        else
                        {
                            // Once retries are used up, the whole parent fails: each metric in
                            // iMetrics is marked failed, whether or not it was already processed
                            // in this loop, and the exception reaches execute.
                            final String message = String.format("DatasourceException " + e.getTypeName()  + " when creating new session in updateMetrics on view '%d' customized view '%s', max retries exceeded, failing",
                                    view.getId(), customizedViewId.map(Object::toString ).orElse("none"));
                            LOGGER.warn(message, e);
                            progressHandler.addNote(message);
                            // fail all metrics related to this parent
                            iMetrics.forEach(m -> m_metricService.metricRefreshFailed(processUser, m.getLuid()));
                            throw e;
                        }
                    }
                    catch (final Throwable t)
                    {
                        // Any error other than DataSourceException, including the
                        // user-specific-layout rejection, is never retried and fails every metric
                        // in the list before being rethrown.
                        final String message = String.format("Unknown error when creating new session in updateMetrics on view '%d' customized view '%s'",
                                view.getId(), customizedViewId.map(Object::toString ).orElse("none"));
                        LOGGER.warn(message, t);
                        progressHandler.addNote(message);
                        // fail all metrics related to this parent
                        iMetrics.forEach(m -> m_metricService.metricRefreshFailed(processUser, m.getLuid()));
                        throw t;
                    }
                }
            }
        }
        else
        {
            // Nothing eligible: only a log line, with no progress change and no note.
            LOGGER.info("No Metrics to update for view {}, customizedView {}, on site {}", view.getId(),
                    customizedViewId.map(Object::toString ).orElse("none"), view.getSiteId());
        }
    }

    private void validateLayoutNotUserSpecific(String layoutId, SessionAction sessionAction)
    {
       // Whether a layout is user-specific is decided by the session action for the given layout
       // id.
       if (sessionAction.isLayoutUserSpecific(layoutId)) {
           // METRIC_BAD_REQUEST_ERROR is carried up to execute, whose TableauServerException
           // handler puts that code in the job note.
           throw new TableauServerException(MetricErrorCode.METRIC_BAD_REQUEST_ERROR,
                   "Unable to process updates for user-specific views");
       }
    }

    /**
     * Retrieve list of any metrics that should be updated.
     *
     * @param processUser   Authenticated user, representing user making the call
     * @param metricsByLuid Metrics to update
     * @return A list of metrics that should not be suspended and need updating
     */
    private List<IMetric> getPrioritizedMetricsForUpdate(IAuthenticatedUser processUser, Map<String, Metric> metricsByLuid)
    {
        // Fetches the stored metric records for all LUIDs; only the items of the returned page are
        // used.
        final List<IMetric> metrics = m_metricService.getMetricsForLuids(processUser, metricsByLuid.keySet()).itemsInPage;
        // filter out suspended metrics
        final List<IMetric> metricsForUpdate = metrics.stream().filter(m -> !m.getSuspendState().isSuspended()).collect(Collectors.toList());
        // order the metrics for processing
        return MetricUpdatePrioritizer.getPrioritizedMetrics(metricsForUpdate);
    }

    /**
     * This will trigger the update on a metric for the given view
     *
     * @param processUser     Authenticated user, representing user making the call.
     * @param view            The view to refresh the metric for.
     * @param progressHandler Handler for progress update of the job
     * @param metric          Metric object to update.
     * @param vqlSessionId    The here-to-be-used VQL session's ID.
     */
    private void refreshMetric(@NotNull IAuthenticatedUser processUser, @NotNull IView view, @NotNull IJobProgressHandler progressHandler, @NotNull
            Metric metric, @NotNull IVqlSessionId vqlSessionId, int ownerId)
    {
        // The ownerId argument is a primitive and is not asserted; the definition is asserted
        // because generateCalculationInfo reads it without checks.
        assertNotNull(processUser, "processUser");
        assertNotNull(view, "view");
        assertNotNull(progressHandler, "progressHandler");
        assertNotNull(metric, "metric");
        assertNotNull(metric.getDefinition(), "metricDefinition");
        assertNotNull(vqlSessionId, "vqlSessionId");

        // This label is reused in every note and log line, for example "metric 'abc' on view
        // '12'".
        final String logMessage = String.format("metric '%s' on view '%d'", metric.getMetricLuid(), view.getId());

        // The capability is checked for the metric owner on the view's workbook, not for
        // processUser; without it, only this metric is failed and no calculation is made.
        if (!m_authorizationService.userHasCapabilityForContent(ownerId, AuthorizableType.WORKBOOK, view.getWorkbookId(), Cap.create_refresh_metrics))
        {
            // If the user does not have permission, we should not continue, mark as failed
            m_metricService.metricRefreshFailed(processUser, metric.getMetricLuid());
            final MetricErrorCode errCode = MetricErrorCode.METRIC_INSUFFICIENT_PERMISSIONS;
            final String message = String.format("Error updating %s. Error code %d, cause: User does not have permission to refresh metric",
                    logMessage, errCode.getErrorCode());
            LOGGER.warn(message);
            progressHandler.addNote(message);
            return;
        }
        // Each failure path below marks only this metric failed, logs, adds a note and swallows
        // the error, so the caller's loop moves on to the next metric.
        try
        {
            final MetricDataPresModel metricData = calculateMetric(view, metric, vqlSessionId);
            // Publishing happens before the success record, so if publishing throws, the metric is
            // recorded as failed instead.
            m_updateMetricsWorkerCommunicator.publishUpdate(processUser, metric, metricData);
            m_metricService.metricRefreshSucceeded(processUser, metric.getMetricLuid(), new Date());
            // The note's format argument is passed separately, so the label fills the %s.
            progressHandler.addNote("Updated %s", logMessage);
        }
        catch (TableauServerException e)
        {
            m_metricService.metricRefreshFailed(processUser, metric.getMetricLuid());
            final String message = String.format("Error updating %s. Error code %d, cause: %s",
                    logMessage, e.getErrorCode().getErrorCode(), e.getMessage());
            LOGGER.warn(message, e);
            progressHandler.addNote(message);
        }
        catch (TableauException e)
        {
            m_metricService.metricRefreshFailed(processUser, metric.getMetricLuid());
            // Uses the same fallback as execute: METRIC_ERROR_UNKNOWN's code when the native
            // exception carries none.
            final Long errCode = e.getErrorInfo()
                    .getErrorCode()
                    .map(ErrorCode::getCode)
                    .orElse((long)MetricErrorCode.METRIC_ERROR_UNKNOWN.getErrorCode());
            // Adds the native error source to the message, which the server-exception branch does
            // not have.
            final String message = String.format("Error updating %s. Error code %d, cause: %s, source: %s",
                    logMessage, errCode, e.getMessage(), e.getErrorInfo().getErrorSource());
            LOGGER.warn(message, e);
            progressHandler.addNote(message);
        }
        catch (final Throwable t)
        {
            // Catching Throwable also swallows Errors for this metric, so they do not stop the
            // remaining metrics.
            m_metricService.metricRefreshFailed(processUser, metric.getMetricLuid());
            final String message = String.format("Unknown error updating %s", logMessage);
            LOGGER.warn(message, t);
            progressHandler.addNote(message);
        }
    }

    /** Calculates the given metric. */
    @NotNull
    private MetricDataPresModel calculateMetric(@NotNull IView view, @NotNull Metric metric, @NotNull IVqlSessionId sessionId)
    {
        final MetricCalculationInfoPresModel metricCalculationInfo = generateCalculationInfo(view, metric);
        // The calculation runs in the given session, scoped to the view's site.
        final MetricDataPresModel result = m_metricsCommands.calculateMetric(
                view.getSiteId(),
                sessionId,
                metricCalculationInfo);
        // A null result is rejected here rather than handed to the publisher.
        assertNotNull(result, "metricsCalculation");
        return result;
    }

    /** Builds the calculation info for the given metric. */
    @NotNull
    private MetricCalculationInfoPresModel generateCalculationInfo(@NotNull IView view, @NotNull Metric metric)
    {
        final MetricDefinition metricDefinition = metric.getDefinition();
        // generate pres model
        MetricCalculationInfoPresModel model = new MetricCalculationInfoPresModel();
        // The visual id says which worksheet or dashboard of the session the metric is computed
        // on.
        model.visualID = createVisualId(view, metric);
        // The measure is always set; each optional field below is left unset when the definition
        // lacks it or it is empty.
        model.measureName = MetricUtils.getFieldName(metricDefinition.getMeasureColumn());

        // optional
        if (metricDefinition.hasTimestampColumn())
        {
            model.timestampName = MetricUtils.getFieldName(metricDefinition.getTimestampColumn());
        }

        // Filters are converted only when at least one exists; otherwise categoricalFilters keeps
        // its default.
        if (metricDefinition.getFiltersCount() > 0)
        {
            model.categoricalFilters = generatePresModelFilters(metricDefinition);
        }

        // Pane descriptor fields are sent only when the context exists and holds at least one
        // field.
        if (metricDefinition.hasPaneDescriptorContext() && metricDefinition.getPaneDescriptorContext().getFieldsCount() > 0)
        {
            model.paneDescriptorFields = convertPaneDescriptorContextToStringArray(metricDefinition.getPaneDescriptorContext());
        }

        // Source timestamp fields follow the same rule: present and non-empty, or left unset.
        if (metricDefinition.hasSourceTimestampFields() && metricDefinition.getSourceTimestampFields().getFieldsCount() > 0)
        {
            model.timestampSourceFields = convertSourceTimestampFieldsToStringArray(metricDefinition.getSourceTimestampFields());
        }

        return model;
    }

    private  MetricCategoricalFilterPresModel[] generatePresModelFilters(MetricDefinition metricDefinition)
    {
        // The array is sized to the filter count and filled by index, so filter i of the
        // definition becomes element i.
        final MetricCategoricalFilterPresModel[] categoricalFilters = new MetricCategoricalFilterPresModel[metricDefinition.getFiltersCount()];
        for (int i = 0; i < metricDefinition.getFiltersCount(); i++)
        {
            final MetricCategoricalFilterPresModel filterPresModel = convertFilterToPresModel(metricDefinition.getFiltersList().get(i));
            categoricalFilters[i] = filterPresModel;
        }
        return categoricalFilters;
    }

    /**
     * Converts one categorical filter into a field name plus at most one string value.
     */
    private MetricCategoricalFilterPresModel convertFilterToPresModel(Filter filterDefinition)
    {
        final MetricCategoricalFilterPresModel filterPresModel = new MetricCategoricalFilterPresModel();
        FieldIdentifier qname;
        // Prefers the nested column's name when both the column and its name are present, else
        // falls back to the categorical's own column name.
        if (filterDefinition.getCategorical().hasColumn() && filterDefinition.getCategorical().getColumn().hasColumnName())
        {
            qname = filterDefinition.getCategorical().getColumn().getColumnName();
        }
        else
        {
            qname = filterDefinition.getCategorical().getColumnName();
        }

        filterPresModel.fieldName = qname.getFieldName();
        // Only the first value is used and any further values are ignored; with no values, value
        // stays unset.
        if (filterDefinition.getCategorical().getValues() != null && filterDefinition.getCategorical().getValues().getValuesCount() > 0)
        {
            filterPresModel.value = filterDefinition.getCategorical().getValues().getValues(0).getStringValue();
        }
        return filterPresModel;
    }

    /**
     * Copies the field names in list order; an empty context would give an empty array, though the
     * caller only calls this when fields exist.
     */
    private String[] convertPaneDescriptorContextToStringArray(PaneDescriptorContext context)
    {
        List<String> fieldList = new ArrayList<>();
        for (FieldIdentifier field : context.getFieldsList())
        {
            fieldList.add(field.getFieldName());
        }
        return fieldList.toArray(new String[0]);
    }

    /**
     * Same copy as for pane descriptor fields, applied to the source timestamp field list.
     */
    private String[] convertSourceTimestampFieldsToStringArray(SourceFields fields)
    {
        List<String> fieldList = new ArrayList<>();
        for (FieldIdentifier field : fields.getFieldsList())
        {
            fieldList.add(field.getFieldName());
        }
        return fieldList.toArray(new String[0]);
    }


    /**
     * Creates and fills in {@link VisualIDPresModel}.
     */
    @NotNull
    static VisualIDPresModel createVisualId(@NotNull IView view, @NotNull Metric metric)
    {
        // Package-visible and static, so it needs only the view and metric, not the worker's
        // services.
        final VisualIDPresModel visualId = new VisualIDPresModel();
        final VisualID providedVisualId = metric.getDefinition().getVisualId();
        // defaultIfEmpty turns an empty worksheet or dashboard into null, so "" counts as absent
        // while whitespace such as " " does not.
        final String viewName = StringUtils.defaultIfEmpty(providedVisualId.getWorksheet(), null);
        final String dashboardName = StringUtils.defaultIfEmpty(providedVisualId.getDashboard(), null);
        // Neither name given: the view's own name becomes the worksheet.
        if (viewName == null && dashboardName == null)
        {
            // no worksheet or dashboard in the visual ID: fall back to the view name as worksheet
            if (metric.getDefinition().hasVisualId())
            {
                // Warns only when a visual id is present but both of its names are empty; an
                // absent visual id falls back silently.
                LOGGER.warn("The metric definition has an empty Visual ID! Using view name as worksheet instead.");
            }
            final String name = view.getName();
            // The view name must be non-blank because it becomes the only target.
            assertNotNullOrBlank(name, "view.getName()");
            visualId.worksheet = name;
        }
        else
        {
            // Here at most one of the two may be null, and both are copied as given.
            visualId.worksheet = viewName;
            visualId.dashboard = dashboardName;
        }

        // Checks for blank, not just empty; for example, a worksheet of " " with no dashboard
        // passes the null checks above but fails this assertion.
        assertTrue(org.apache.commons.lang.StringUtils.isNotBlank(visualId.dashboard) || org.apache.commons.lang.StringUtils.isNotBlank(visualId.worksheet),
                "visualIdPresModel", "must have at least one field set among { worksheet, dashboard }");

        return visualId;
    }

}
