/*
 * Background worker that, when the RefreshWorkbookThumbnails flag is set, walks sites and their
 * workbooks and queues one UpgradeThumbnails job per workbook. It caps the jobs made in one run;
 * on reaching the cap it queues itself again with the site and workbook ids where it stopped. The
 * next run reads those two ids back from its arguments and resumes from them. Errors on a single
 * workbook are logged and skipped so the walk continues.
 */
package com.elverel.domain.publishing.thumbnail.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.SiteIterable;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EnqueueThumbnailsUpgradeWorker extends AbstractWorker {
    
    private final IWorkbookService m_workbookService;
    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;
    private final IWorkerIdentityService m_workerIdentityService;
    private final IAppConfig m_app;
    private Logger m_logger = LoggerFactory.getLogger(EnqueueThumbnailsUpgradeWorker.class);

    @Autowired
    public EnqueueThumbnailsUpgradeWorker(IBackgroundJobService backgroundJobService,
        IWorkbookService workbookService,
        ISiteService siteService,
        IAuthorizationService authorizationService,
        IWorkerIdentityService workerIdentityService,
        IInternationalizationService i18nService,
        IAppConfig app) {
        super(backgroundJobService, i18nService);
        m_workbookService = workbookService;
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_workerIdentityService = workerIdentityService;
        m_app = app;
    }
    
    @Override
    @Trace(metricName = "worker.enqueueUpgradeThumbnail.execute", dispatcher = true)
    @Instrumented("worker.enqueueUpgradeThumbnail.execute")
    public void execute(Object... params) {
        // With the flag off, the job does nothing and adds no notes.
        if (FeatureFlags.isFeatureFlagSet(m_app, "features.RefreshWorkbookThumbnails")) {
          
            int startingSiteId;
            int startingWorkbookId;
            
            // -1 means start from the beginning for both sites and workbooks.
            startingSiteId = -1;
            startingWorkbookId = -1;
    
            List<Object> args = (List<Object>) params[0];
    
            //If we're continuing from a previously stopped job, parse those arguments
            if (args != null && args.size() == 2) {
                startingSiteId = (int)args.get(0);
                startingWorkbookId = (int)args.get(1);
                // The stored site id is lowered by one before use and before logging, so a run
                // that stopped at site 7 resumes with 6 as the starting site value and logs 6; the
                // workbook id is used unchanged.
                startingSiteId -= 1;
                m_logger.info("Continuation job. Previously stopped at site=[" + startingSiteId + "], workbook=[" + startingWorkbookId + "]");
            }
    
            // A missing setting, zero or a negative value all mean no cap.
            int maxJobsToCreateInABatch = m_app.getProperty("backgrounder.max_num_jobs_in_batch", Integer.class).orElse(Integer.MAX_VALUE);
            if (maxJobsToCreateInABatch <= 0) {
                maxJobsToCreateInABatch = Integer.MAX_VALUE;
            }
            addNote("Creating jobs for workbooks...");
            boolean allJobsCreated = enqueueUpgradeThumbnailsTasks(startingSiteId, startingWorkbookId, maxJobsToCreateInABatch);
            if (allJobsCreated) {
                addNote("Complete.");
            } else {
                addNote("Have to stop. Will continue shortly.");
            }
        }
    }
    
    @Override
    public boolean runIfSiteSuspended(Object... params) {
        return false; // don't run if site is suspended
    }
    
    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // The assert only runs when assertions are enabled; the job is queued without the two
        // resume arguments, so it starts from the beginning.
        assert (task.getType() == ITask.TaskType.EnqueueThumbnailsUpgradeTask);
        
        m_backgroundJobService.queueJob(BackgroundJobType.EnqueueThumbnailsUpgrade);
    }
    
    /**
     * Argument order must match what execute reads back: site id first, workbook id second.
     */
    void addSelfToBackgroundJobQueue(int siteId, int workbookId) {
        BackgroundJobParams.Builder builder = BackgroundJobParams.builder(BackgroundJobType.EnqueueThumbnailsUpgrade);
        builder.withArgs(siteId, workbookId);
        m_backgroundJobService.queueJob(builder.build());
    }
    
    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.EnqueueThumbnailsUpgrade;
    }
    
    /*
     * Returns true if jobs were created for all workbooks. False if the job
     * cap was reached and work was still remaining.
     */
    boolean enqueueUpgradeThumbnailsTasks(int startSiteId, int startWorkbookId, int maxCreatedJobCap) {
        // Counts only jobs whose queueJob call returned; a workbook that throws before the
        // increment does not count toward the cap.
        Integer numCreatedJobs = 0;
        Iterable<ISite> sites = SiteIterable
            .newSitesIterable(
                startSiteId,
                m_authorizationService.getAuthenticatedServiceProcessUser(),
                m_siteService);
        
        for (ISite site : sites) {
            // Clearing the workbook id here means the resume point applies only to the first site
            // processed; later sites start from their first workbook.
            if (site.getStatus() != ISite.Status.active) {
                startWorkbookId = -1;
                continue;
            }
            // Workbooks are read as the service process user for this site, not the global one
            // used to list sites.
            IAuthenticatedUser user = m_authorizationService
                .getAuthenticatedServiceProcessUser(site.getId());
            Iterable<IWorkbook> workbooks;
            // Fetches workbooks in pages of 100, passing the last seen id to getWorkbooks for each
            // page, and starting after startWorkbookId for this site.
            workbooks = DomainIterableUtil
                .newFlattenedIterable(
                100,
                startWorkbookId,
                (lastId, pageSize) -> m_workbookService.getWorkbooks(user, site.getId(), lastId, pageSize),
                ISearchServiceItem::getId);
            for (IWorkbook workbook : workbooks) {
                try {
                    BackgroundJobParams.Builder builder = BackgroundJobParams
                        .builder(BackgroundJobType.UpgradeThumbnails);
                    builder
                        .withArgs(workbook.getRepositoryUrl(), site.getId())
                        .withSiteId(site.getId());
    
                    m_logger.info("Adding upgrade thumbnails task for workbook " + workbook.getRepositoryUrl() + " on site " + site.getId() + " to background queue.");
                    m_backgroundJobService.queueJob(builder.build());
                    numCreatedJobs += 1;
                    // The cap is checked after queueing, so with a cap of 3 the third job is
                    // queued and then the run stops, recording that workbook's id as the resume
                    // point.
                    if (numCreatedJobs >= maxCreatedJobCap) {
                        m_logger.info("Created " + numCreatedJobs + " jobs. Stopped at site=[" + site.getId() + "], workbook=[" + workbook.getId() + "]");
                        addSelfToBackgroundJobQueue(site.getId(), workbook.getId());
                        return false;
                    }
                } catch (Throwable t) {
                    m_logger.info("Error while processing workbook: " + workbook.getId(), t);
                }
            }
            // Every site after the one being resumed starts from its first workbook.
            startWorkbookId = -1;
        }
        // Reached only when every active site was walked without hitting the cap.
        return true;
    }
    
}
