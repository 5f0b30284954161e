/*
 * Runs as a background job that moves sites onto self-service schedules for extract refreshes.
 * When its task is handed over, addTaskToBackgroundJobQueue queues the job only if the refresh
 * feature is on server-wide. execute checks the same flag again, fetches the ids of sites whose
 * refresh setting is off, and passes them to migrateSites under the service process user.
 * migrateSites keeps only sites where the feature is on and the exclusion flag is off. It sends
 * them to the migration service in batches sized by app config and folds every batch's success
 * into one result, which execute logs.
 */
package com.elverel.domain.backgroundjobs.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISelfServiceSchedulesSiteMigrationService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

// Worker that migrates sites with refresh self-service schedules turned off to self-service schedules, in batches.
@Component
public class MigrateSitesToRefreshSSSWorker extends AbstractWorker
{
    protected Logger m_logger = LoggerFactory.getLogger(MigrateSitesToRefreshSSSWorker.class);
    protected final IAppConfig m_app;
    protected final IAuthorizationService m_authorizationService;
    protected final IFeatureActivationService m_featureActivationService;
    protected final ISiteSettingsService m_siteSettingsService;
    protected final ISelfServiceSchedulesSiteMigrationService m_siteMigrationService;

    /**
     * Feature flag name, checked both server-wide (with no site id) in execute and
     * addTaskToBackgroundJobQueue, and per site in migrateSites.
     */
    protected static final String SELF_SERVICE_SCHEDULE_FOR_REFRESH_ENABLED = "SelfServiceSchedulesForRefresh";
    /**
     * Per-site flag that keeps a site out of migration even when the refresh feature is on for
     * that site.
     */
    protected static final String EXCLUDE_MIGRATION = "RefreshSSSExcludeMigration";
    /**
     * Action types sent unchanged with every migration batch; the list holds one entry, the
     * extract action's value, so each request names only the extract action.
     */
    protected static final ArrayList<Integer> SCHEDULE_ACTION_TYPES = new ArrayList<Integer>() {{
        add(ISchedule.ScheduledAction.EXTRACT.getValue());
    }};
    /**
     * App config key read once per run in migrateSites; its integer value is the number of site
     * ids sent in each migration call.
     */
    protected static final String MIGRATION_BATCH_SIZE = "backgrounder.refresh_sss_migration_batch_size";

    @Autowired
    public MigrateSitesToRefreshSSSWorker(
        IBackgroundJobService backgroundJobService,
        IAppConfig app,
        IAuthorizationService authorizationService,
        IInternationalizationService i18nService,
        IFeatureActivationService featureActivationService,
        ISiteSettingsService siteSettingsService,
        ISelfServiceSchedulesSiteMigrationService selfServiceSchedulesSiteMigrationService)
    {
        super(backgroundJobService, i18nService);
        m_app = app;
        m_authorizationService = authorizationService;
        m_featureActivationService = featureActivationService;
        m_siteMigrationService = selfServiceSchedulesSiteMigrationService;
        m_siteSettingsService = siteSettingsService;
    }

    @Override
    @Instrumented(value = "worker.migrateSitesToRefreshSSS.execute")
    @Trace(dispatcher = true, metricName = "worker.migrateSitesToRefreshSSS.execute")
    public void execute(Object... args) throws Exception
    {
        // Checked before any site lookup, so a run with the feature off reads no site ids and
        // migrates nothing.
        if (!m_featureActivationService.isFeatureActive(SELF_SERVICE_SCHEDULE_FOR_REFRESH_ENABLED))
        {
            m_logger.info("SSS for refresh not enabled, migration will not run.");
            return;
        }

        // Every migration batch in this run is made as this service process user.
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        List<Integer> sitesIds = m_siteSettingsService.getSiteIdsWithRefreshSSSOff();

        // A false result means at least one batch reported failure; execute still returns normally
        // and only logs it, so the job itself does not fail.
        boolean migrationSuccess = migrateSites(svcProcessUser, sitesIds);
        m_logger.info(String.format("Migration to refresh sss complete for %d sites", sitesIds.size()));
        if (!migrationSuccess)
        {
            m_logger.info("Migration to refresh sss for failed for some sites. Please check logs for details");
        }
    }

    public boolean runIfSiteSuspended(Object... args)
    {
        // This job is not associated with any site, so this must never be called.
        throw new TableauRuntimeException(
            "Bad method call." +
            "MigrateSitesToRefreshSSSWorker job should have no site associated with it.",
            new ServerStatusInfo(
                new TableauErrorCode(1282357535),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task)
    {
        // Only takes effect when assertions are enabled; otherwise a task of another type is
        // queued the same way.
        assert (task.getType() == ITask.TaskType.MigrateSitesToRefreshSSSTask);
        // The job is only queued while the feature is on
        if (!m_featureActivationService.isFeatureActive(SELF_SERVICE_SCHEDULE_FOR_REFRESH_ENABLED))
        {
            m_logger.debug(SELF_SERVICE_SCHEDULE_FOR_REFRESH_ENABLED + " feature not enabled, sites will not be migrated.");
            return;
        }

        // Queued with no arguments, which matches execute ignoring its args.
        m_backgroundJobService.queueJob(BackgroundJobType.MigrateSitesToRefreshSSS);
    }

    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.MigrateSitesToRefreshSSS;
    }

    /**
     * Returns true when the list is null or empty, when no site passes the flag checks, or when
     * every batch call returned true.
     */
    private boolean migrateSites(IAuthenticatedUser svcProcessUser, List<Integer> sitesIds)
    {
        int migrationBatchSize = m_app.getInt(MIGRATION_BATCH_SIZE);
        boolean result = true;

        if (sitesIds != null && sitesIds.size() > 0)
        {
            List<Integer> requestSiteIds = new ArrayList<>();
            for (int siteId: sitesIds)
            {
                if (m_featureActivationService.isFeatureActive(SELF_SERVICE_SCHEDULE_FOR_REFRESH_ENABLED, siteId)
                    && !m_featureActivationService.isFeatureActive(EXCLUDE_MIGRATION, siteId))
                {
                    requestSiteIds.add(siteId);
                }
                // Checked after every site, even a skipped one; the list grows by at most one per
                // pass, so it meets the batch size exactly. With a size of 2 and eligible sites 4,
                // 7, 9, 12, 15, calls go out with [4, 7] and [9, 12], and [15] is left for the
                // call after the loop.
                if (requestSiteIds.size() == migrationBatchSize)
                {
                    // The call is placed before && result so each batch is still sent after an
                    // earlier one failed; with the operands swapped, a false result would
                    // short-circuit and skip later batches.
                    result = m_siteMigrationService.migrateToSelfServiceSchedules(svcProcessUser, requestSiteIds, SCHEDULE_ACTION_TYPES) && result;
                    requestSiteIds.clear();
                }
            }
            // Sends the leftover sites that did not fill a whole batch; this is skipped when the
            // eligible count is an exact multiple of the batch size.
            if (requestSiteIds.size() > 0)
            {
                result = m_siteMigrationService.migrateToSelfServiceSchedules(svcProcessUser, requestSiteIds, SCHEDULE_ACTION_TYPES) && result;
            }
        }

        return result;
    }
}
