/*
 * Background worker that asks for a synchronization of search permissions rather than performing
 * it itself. addTaskToBackgroundJobQueue queues the job only when both the DeployCRASS and
 * SyncCRASS flags are active, checking them in that order and logging which one blocked it.
 * execute then calls the requestor once and logs before and after; any exception is logged and
 * swallowed, so the job never fails through execute. The job has no site, and runIfSiteSuspended
 * always throws.
 */
package com.elverel.search.sync.workers;

import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.search.sync.ISyncPermissionsRequestor;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SyncSearchPermissionsWorker extends AbstractWorker {

    private static final Logger LOGGER = LoggerFactory.getLogger(SyncSearchPermissionsWorker.class);

    private final IFeatureActivationService m_featureActivationService;
    private final ISyncPermissionsRequestor m_syncPermissionsRequestor;

    /**
     * Instantiates worker.
     *
     * @param backgroundJobService
     *            Background job service.
     * @param i18nService
     *            Internationalization service.
     * @param featureActivationService
     *            Feature activation service to check if feature is turned on or off
     * @param syncPermissionsRequestor 
     *            Requests sync permissions
     */
    @Autowired
    public SyncSearchPermissionsWorker(
            IBackgroundJobService backgroundJobService,
            IInternationalizationService i18nService,
            IFeatureActivationService featureActivationService,
            ISyncPermissionsRequestor syncPermissionsRequestor) {
        super(backgroundJobService, i18nService);
        m_featureActivationService = featureActivationService;
        m_syncPermissionsRequestor = syncPermissionsRequestor;
    }

    @Override
    public void execute(Object... args) throws Exception {
        // The catch covers every Exception from the requestor, so the End line is logged only on
        // success, and the caller sees normal completion either way.
        try {
            LOGGER.info("Begin requesting search permissions synchronization");
            m_syncPermissionsRequestor.requestPermissionsSync();
            LOGGER.info("End requesting search permissions synchronization");
        }
        catch (Exception exception) {
            LOGGER.error("Error while synchronizing search permissions.", exception);
        }
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.SyncSearchPermissions;
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // A disabled DeployCRASS ends the method here, before SyncCRASS is even checked.
        if (!m_featureActivationService.isFeatureActive("DeployCRASS")) {
            LOGGER.info(String.format("%s is disabled. Skip enqueuing '%s'...", "DeployCRASS", getImplementedJobType().getJobName()));
            return;
        }

        if (!m_featureActivationService.isFeatureActive("SyncCRASS")) {
            LOGGER.info(String.format("%s is disabled. Skip enqueuing '%s'...", "SyncCRASS", getImplementedJobType().getJobName()));
            return;
        }

        // The task argument is never inspected, so any task passed in queues this job's type once
        // both flags are on.
        m_backgroundJobService.queueJob(getImplementedJobType());
    }

    /**
     * Determines if the worker can be run if site is suspended
     *
     * This should never be called (and will throw if it is).
     *
     * @return never returns normally
     * @throws TableauRuntimeException Always, since this job has no site associated
     */
    @Override
    public boolean runIfSiteSuspended(final Object... args) {
        // Always throws, so no code path treats this job as runnable for a suspended site.
        throw new TableauRuntimeException(
            "Bad method call. SearchPermissionsSynchronizationWorker should not have a site associated.",
            new ServerStatusInfo(
                new TableauErrorCode(1234174946),
                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }
}
