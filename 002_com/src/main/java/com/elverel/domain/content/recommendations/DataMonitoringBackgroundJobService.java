/*
 * Queues data monitoring background jobs after checking the caller's admin role and the feature
 * gates in DMConfigsInDomainContentTypes. Each public method keeps the same order: reject callers
 * without the required role, reject when the feature is off, build BackgroundJobParams for a fixed
 * job type, submit them to the background job service, and turn a null result into an
 * AlreadyExistsException. The per-sheet request also runs the per-site online feature check and
 * resolves the view through the workbook service. The server-wide and site-wide update jobs and
 * the reaper job use only the app-config gate.
 */
package com.elverel.domain.content.recommendations;

import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.IDataMonitoringBackgroundJobService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class DataMonitoringBackgroundJobService
        implements  IDataMonitoringBackgroundJobService {
    private static final Logger LOGGER =
        LoggerFactory.getLogger(DataMonitoringBackgroundJobService.class);
    private final DMConfigsInDomainContentTypes m_configs;
    private final IBackgroundJobService m_backgroundJobService;
    private final ISiteService m_siteService;
    private final IWorkbookService m_workbookService;

    @Autowired
    public DataMonitoringBackgroundJobService(
            final IBackgroundJobService backgroundJobService,
            final DMConfigsInDomainContentTypes configs,
            final IWorkbookService workbookService,
            @Qualifier("VizPortalSiteService") final ISiteService siteService) {
        m_configs = configs;
        m_backgroundJobService = backgroundJobService;
        m_siteService = siteService;
        m_workbookService = workbookService;
    }

    /**
     * Queues a sheet data fetch for one view on the caller's site, for system or site admins only.
     * The feature check runs before the view id is validated. So with the feature off, a zero or
     * negative view id still yields FeatureDisabledException rather than
     * InvalidParameterException.
     */
    @Override
    public void queueJobForSheet(final IAuthenticatedUser user, final int viewId) {
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            LOGGER.warn("Only a site admin can schedule a data monitoring job against view id {}",
                viewId);
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        final int siteId = user.getSiteId();
        final String siteLuid = user.getSiteLuid();
        // Passes a null user luid, which queryLaunchDarklyBoolean turns into an empty string, so
        // the online check depends on the site only. When the online feature service is disabled
        // in config, the default of true is used and the result rests on the three app-config
        // checks alone.
        if (!m_configs.isDataMonitoringEnabled(null, siteLuid)) {
            // A null site luid is reported as server-wide. Otherwise, for example, site 7 with
            // luid "abc" produces "the site (7, abc)".
            final String target = null == siteLuid
                ? "the server"
                : String.format("the site (%d, %s)", siteId, siteLuid);
            final String errorMsg =
                "Data monitoring job cannot be scheduled because the feature is turned off for "
                + target;
            LOGGER.error(errorMsg);
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, errorMsg);
        }

        final BackgroundJobParams.Builder builder =
            BackgroundJobParams.builder(BackgroundJobType.DataMonitoringSheetDataFetcher);
        // Only positive ids are accepted; 0 or any negative id falls through to INVALID_VIEW_ID.
        if (viewId > 0) {
            LOGGER.info("Queueing a data monitoring background job against view Id {}", viewId);
            // The job argument is the view's luid rather than the numeric id, so the view is
            // looked up before any job is built.
            final String viewLuid = m_workbookService.getView(user, viewId).getLuid();
            builder.withArgs(viewLuid);
            // Scopes the job to the caller's site, the same site whose luid passed the feature
            // check above.
            builder.withSiteId(user.getSiteId());
            final IBackgroundJob newJob = m_backgroundJobService.queueJob(builder.build());
            // A null return from queueJob is taken to mean a matching job is already queued, and
            // it is reported as IN_PROGRESS.
            if (newJob == null) {
                final String errorMsg = String.format(
                    "Could not queue a data monitoring job since against view id %d as it already exist.",
                    viewId);
                LOGGER.error(errorMsg);
                throw new AlreadyExistsException(CommonErrorCode.IN_PROGRESS, errorMsg);
            }
        }
        else {
            throw new InvalidParameterException(CommonErrorCode.INVALID_VIEW_ID);
        }
    }

    /**
     * Server-wide variant for system admins only. It is gated by the app-config checks alone, with
     * no per-site online check, and it sets no site id or arguments, so the job is not tied to one
     * site.
     */
    @Override
    public void queueUpdateMonitoredSheetsJob(final IAuthenticatedUser user) {
        final BackgroundJobType jobType =
            BackgroundJobType.DataMonitoringUpdateMonitoredSheets;
        final String jobName = jobType.getJobName();

        if (!user.isSystemAdmin()) {
            LOGGER.error("Only a server admin can schedule a " + jobName + " job");
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        if (!m_configs.isDataMonitoringEnabledFromTSM()) {
            final String errorMsg =
                jobName + " job cannot be scheduled because the feature is turned off";
            LOGGER.error(errorMsg);
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, errorMsg);
        }
        final BackgroundJobParams.Builder builder =
            BackgroundJobParams.builder(jobType);

        final IBackgroundJob newJob = m_backgroundJobService.queueJob(builder.build());
        if (newJob == null) {
            final String errorMsg = jobName
                + " job cannot be queued as it's already running";
            LOGGER.error(errorMsg);
            throw new AlreadyExistsException(CommonErrorCode.IN_PROGRESS, errorMsg);
        }
    }

    /**
     * Same job type as queueUpdateMonitoredSheetsJob, but site admins may also call it and the job
     * is scoped to the caller's site id. The feature gate is still the app-config one, not the
     * per-site online check used by queueJobForSheet.
     */
    @Override
    public void queueUpdateMonitoredSheetsJobForCurrentSite(final IAuthenticatedUser user) {
        final BackgroundJobType jobType =
            BackgroundJobType.DataMonitoringUpdateMonitoredSheets;
        final String jobName = jobType.getJobName();
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            LOGGER.warn("Only a server admin or site admin can schedule a "
                + jobName + " job against current site");
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        if (!m_configs.isDataMonitoringEnabledFromTSM()) {
            final String errorMsg =
                jobName + " job cannot be scheduled because the feature is turned off";
            LOGGER.error(errorMsg);
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, errorMsg);
        }
        final BackgroundJobParams.Builder builder = BackgroundJobParams.builder(jobType);
        // This site id is the only difference in the built parameters from the server-wide update
        // job.
        builder.withSiteId(user.getSiteId());

        final IBackgroundJob newJob = m_backgroundJobService.queueJob(builder.build());
        if (newJob == null) {
            final String errorMsg = jobName
                + " job cannot be queued as it's already running";
            LOGGER.error(errorMsg);
            throw new AlreadyExistsException(CommonErrorCode.IN_PROGRESS, errorMsg);
        }
    }

    /**
     * Queues the reaper job with no arguments and no site id, for system admins only, gated by the
     * app-config checks.
     */
    @Override
    public void queueReaperJob(final IAuthenticatedUser user) {
        if (!user.isSystemAdmin()) {
            LOGGER.error("Only a server admin can schedule a data monitoring reaper job");
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        if (!m_configs.isDataMonitoringEnabledFromTSM()) {
            final String errorMsg =
                "Data monitoring reaper job cannot be scheduled because the feature is turned off";
            LOGGER.error(errorMsg);
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, errorMsg);
        }

        final BackgroundJobParams.Builder builder =
            BackgroundJobParams.builder(BackgroundJobType.DataMonitoringReaper);

        final IBackgroundJob newJob = m_backgroundJobService.queueJob(builder.build());
        if (newJob == null) {
            final String errorMsg = "Could not queue a data monitoring reaper job as it's already running";
            LOGGER.error(errorMsg);
            throw new AlreadyExistsException(CommonErrorCode.IN_PROGRESS, errorMsg);
        }
    }
}
