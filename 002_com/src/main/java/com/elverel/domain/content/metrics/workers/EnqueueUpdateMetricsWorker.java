/*
 * Runs as a background job that finds metrics needing a refresh and asks the metric service to
 * schedule their updates. Nothing happens unless the "MetricsDataPipeline" feature is active.
 * execute takes a service-process user and lists the site ids that hold metrics, keeping only
 * those where the feature is active for that site. It loads those sites in pages of 100, and for
 * each active site with the metrics content type enabled it runs a single-site query. That query
 * fetches the parents of stale metrics and schedules each parent that is MISSING or whose base
 * view's workbook has a non-extract data connection. Errors are logged and recorded as notes per
 * site or per parent, so the loop goes on.
 */
package com.elverel.domain.content.metrics.workers;

import com.google.common.collect.Lists;
import com.newrelic.api.agent.Trace;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.metrics.MetricParent;
import com.elverel.domain.content.metrics.exceptions.errorcodes.MetricErrorCode;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * EnqueueUpdateMetricsWorker is to queue the 'update metrics' tasks to the background job queue.
 */
@Component
public class EnqueueUpdateMetricsWorker extends AbstractWorker
{
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final IWorkbookService m_workbookService;
    private final IMetricService m_metricService;
    private final IFeatureActivationService m_featureActivationService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    private static final Logger LOGGER = LoggerFactory.getLogger(EnqueueUpdateMetricsWorker.class);

    @Autowired
    public EnqueueUpdateMetricsWorker(IBackgroundJobService backgroundJobService,
                               IInternationalizationService messageSource,
                               IAuthorizationService authorizationService,
                               ISiteService siteService,
                               IWorkbookService workbookService,
                               IMetricService metricService,
                               IFeatureActivationService featureActivationService,
                               ISingleSiteQueryHandler singleSiteQueryHandler)
    {
        super(backgroundJobService, messageSource);
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_workbookService = workbookService;
        m_metricService = metricService;
        m_featureActivationService = featureActivationService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Override
    @Instrumented("worker.enqueueUpdateMetrics.execute")
    @Trace(dispatcher = true, metricName = "worker.enqueueUpdateMetrics.execute")
    public void execute(Object... datum)
    {
        // When the feature is off, the job ends without adding the completion note.
        if (m_featureActivationService.isFeatureActive("MetricsDataPipeline"))
        {
            LOGGER.debug("Retrieving views for metrics which must be updated...");

            // This user is not tied to a site, because it is used for the cross-site lookups;
            // refreshStaleMetricsOnSite gets a per-site user later.
            IAuthenticatedUser serviceProcess = m_authorizationService.getAuthenticatedServiceProcessUser();
            enqueueMetricUpdates(serviceProcess);

            addNote("Completed retrieving views for metrics which must be updated.");
        }
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task)
    {
        // With the feature off, the task is dropped without checking its type and no job is
        // queued.
        if (m_featureActivationService.isFeatureActive("MetricsDataPipeline"))
        {
            if (task.getType() != ITask.TaskType.EnqueueUpdateMetricsTask)
            {
                throw new TableauServerException(MetricErrorCode.METRIC_INTERNAL_ERROR,
                                                 "Incorrect Task Type received by EnqueueUpdateMetricsWorker");
            }

            // Only the job type is queued and the task object itself is not passed on.
            m_backgroundJobService.queueJob(BackgroundJobType.EnqueueUpdateMetrics);
        }
    }

    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.EnqueueUpdateMetrics;
    }

    @Override
    public boolean runIfSiteSuspended(Object... datum)
    {
        return false;
    }

    private void enqueueMetricUpdates(IAuthenticatedUser serviceProcess)
    {
        // The feature is checked a second time, per site id, so a site where it is inactive is
        // dropped even though the global flag is on.
        List<Integer> metricSites = m_metricService.getSiteIdsWithMetrics(serviceProcess)
                                                   .stream()
                                                   .filter(siteId -> m_featureActivationService.isFeatureActive("MetricsDataPipeline", siteId.intValue()))
                                                   .collect(Collectors.toList());
        // The site lookup is split into pages of at most 100 ids, which caps each getSitesByIds
        // call. For example, 250 ids give pages of 100, 100 and 50, and an empty list gives no
        // calls.
        Lists.partition(metricSites, 100)
             .stream()
             .map(page -> m_siteService.getSitesByIds(serviceProcess, page))
             .forEach(this::refreshMetricsOnSites);
    }

    private void refreshMetricsOnSites(Iterable<ISite> sites)
    {
        for (ISite site : sites)
        {
            try
            {
                // A site that has metrics but is not active is skipped without adding a note.
                if (site.getStatus() != ISite.Status.active)
                {
                    continue;
                }
                if (site.getSiteSettings().isMetricsContentTypeEnabled())
                {
                    // The per-site work is passed as a lambda to the single-site handler, keyed by
                    // the site id. The parents list it returns is handed back to the handler.
                    m_singleSiteQueryHandler.makeSingleSiteQuery(site.getId(), () -> refreshStaleMetricsOnSite(site));
                }
                else
                {
                    LOGGER.debug("Based on site-setting, skipping refresh Metric on site: " + site.getId());
                }
            }
            catch (Exception ex)
            {
                // This catch keeps one failing site from stopping the rest of the page. Per-parent
                // failures are already caught inside enqueueUpdateJob, so errors reaching here
                // come from the site checks, the per-site user lookup, the stale-parent query or
                // the handler itself.
                LOGGER.warn("Error while checking Metrics for siteId: " + site.getId() + ". ", ex);
                addNote("Failed to schedule Metric updates for views for siteId: " + site.getId());
            }
        }
    }

    private List<MetricParent> refreshStaleMetricsOnSite(ISite site)
    {
        // This service user is scoped by the site id, unlike the one built in execute.
        IAuthenticatedUser serviceProcess = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
        List<MetricParent> metricParents = m_metricService.getParentsForStaleMetrics(serviceProcess);
        for (MetricParent parent : metricParents)
        {
            // Each parent is handled on its own, and a failure on one parent does not skip the
            // ones after it.
            enqueueUpdateJob(serviceProcess, site, parent);
        }
        return metricParents;
    }

    private void enqueueUpdateJob(IAuthenticatedUser serviceProcess, ISite site, MetricParent parent)
    {
        try
        {
            if (isEnqueueNeeded(serviceProcess, parent))
            {
                LOGGER.info("Adding " + parent + ", for Metric updates to background queue on site " + site.getId());
                // Scheduling runs only when isEnqueueNeeded is true; parents that have only
                // extract connections are left unscheduled.
                m_metricService.scheduleUpdateMetrics(serviceProcess, parent);
            }
        }
        catch (Throwable ex)
        {
            // Throwable is caught, not just Exception, so even errors on one parent only add a
            // note and the loop continues.
            LOGGER.warn("Error while processing " + parent + ", for Metric updates", ex);
            addNote("Failed to schedule updates for Metrics for " + parent + " on siteId: " + site.getId());
        }
    }

    private boolean isEnqueueNeeded(IAuthenticatedUser serviceProcess, MetricParent parent)
    {
        try
        {
            // A MISSING parent short-circuits the check, so its data connections are never
            // fetched. Any exception from hasLiveDataConnection lands in the catch below and
            // returns true, so a failed lookup still enqueues the parent.
            return parent.getType() == MetricParent.Type.MISSING ||
                   hasLiveDataConnection(serviceProcess, parent);
        }
        catch (Exception e)
        {
            // default to enqueuing the metric for evaluation
            return true;
        }
    }

    private boolean hasLiveDataConnection(IAuthenticatedUser serviceProcess, MetricParent parent)
    {
        try
        {
            // The chain runs from the parent to its base view id, then to the view, then to the
            // workbook's effective data connections.
            int baseViewId = m_metricService.getBaseViewId(serviceProcess, parent);
            IView baseView = m_workbookService.getView(serviceProcess, baseViewId);

            Pair<List<IDataConnection>, ?> data = m_workbookService.getEffectiveDataConnectionsForWorkbook(serviceProcess, baseView.getWorkbookId());
            List<IDataConnection> dataConnections = data.getLeft();
            // A null list counts as no live connection. An empty list gives false too, by falling
            // through the loop.
            if (dataConnections == null) { return false; }

            for (IDataConnection dc : dataConnections)
            {
                // The first connection without an extract decides the result. Connections
                // [extract, live] return true on the second one, and all-extract connections
                // return false.
                if (!dc.hasExtract()) { return true; }
            }
        }
        catch (Exception ex)
        {
            LOGGER.info("Error while fetching datasource information for {}, for Metric updates - {}", parent,
                        ex.getStackTrace());
            addNote("Failed to fetch datasource information for " + parent);
            // The rethrow sends the failure to isEnqueueNeeded, which then enqueues the parent by
            // default. A note is recorded here and the parent is still scheduled.
            throw ex;
        }

        return false;
    }

}
