/*
 * Runs a background job that may switch on flows for every site on the server, controlled by an
 * application config flag. execute gets a service-process user that is not tied to a site and
 * reads the boolean default. When the flag is true, it gathers the ID of every site from one
 * unbounded site query and enables flows for all of them in a single settings call. When the flag
 * is false it only logs and changes nothing. This worker cannot be queued through a task, and it
 * runs even when a site is suspended.
 */
package com.elverel.domain.content.flows.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * One-time task that enables flows on every site when
 * "vizportal.flows.flow_site_setting_default" is true, and otherwise leaves them disabled.
 */
@Component
public class FlowsSiteSettingReEnableWorker extends AbstractWorker
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(FlowsSiteSettingReEnableWorker.class);
    /**
     * The app config supplies the flag, and the site and site settings services list the sites and
     * change their settings.
     */
    private final IAppConfig m_app;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public FlowsSiteSettingReEnableWorker(
            final IBackgroundJobService backgroundJobService,
            final IAppConfig appConfig,
            final ISiteService siteService,
            final ISiteSettingsService siteSettingsService,
            final IInternationalizationService l10n,
            final IAuthorizationService authorizationService)
    {
        super(backgroundJobService, l10n);
        m_app = appConfig;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_authorizationService = authorizationService;
    }

    @Override
    @Instrumented("worker.enableFlowsOnSitesOnPrem.execute")
    @Trace(dispatcher = true, metricName = "worker.enableFlowsOnSitesOnPrem.execute")
    public void execute(final Object... args)
    {
        // The job covers the whole server rather than one site, so the user is requested without a
        // site ID.
        final IAuthenticatedUser sysUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        S_LOGGER.info("Checking if instance of Tableau Server is a re-enable environment.");
        final Boolean isEnabledDefault = m_app.getBool("vizportal.flows.flow_site_setting_default");

        if (isEnabledDefault) {
            // Offset 0 with a limit of Integer.MAX_VALUE asks for every site in one call, so no
            // paging loop is needed.
            List<? extends ISearchServiceItem> sitesInEnv = m_siteService.getSites(sysUser, 0, Integer.MAX_VALUE);
            // Each search item is reduced to its ID, and all of these IDs go to a single
            // setFlowsEnabled call with true.
            m_siteSettingsService.setFlowsEnabled(sysUser, sitesInEnv.stream().map(ISearchServiceItem::getId)
                    .collect(Collectors.toList()), true);
            S_LOGGER.info("Re-enabled flows on all sites in this environment. One Time Task.");
        } else {
            S_LOGGER.info("Leaving flows disabled on all sites initially.");
        }
    }

    /**
     * This worker cannot be added as a task, because the method always throws
     * NotImplementedException.
     */
    @Override
    public void addTaskToBackgroundJobQueue(final ITask task) {
        throw new NotImplementedException("FlowsSiteSettingOnPremWorker and associated background job  does not " +
                "have the Task implemented");
    }

    /**
     * Returning true lets the job run even when a site is suspended.
     */
    @Override
    public boolean runIfSiteSuspended(Object... args) { return true; }

    /**
     * Binds this worker to the FlowSiteSettingEnableOnPrem job type.
     */
    @Override
    public BackgroundJobType getImplementedJobType() { return BackgroundJobType.FlowSiteSettingEnableOnPrem; }

}
