/*
 * Runs two license-driven maintenance steps once the Spring application context is refreshed. The
 * event handler first asks the cross-site query handler to run the user license update, then
 * checks the catalog license after that call returns. The catalog step compares the license state
 * stored in a global setting with the server's current state. It queues a background job only when
 * cataloging has just become licensed, and it writes the new state back to the setting. Each step
 * catches and logs its own exceptions at warn level, so a failure in either one never stops the
 * other or aborts startup.
 */
package com.elverel.app.vizportal.licensing;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserManagementService;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * The Class StartupLicenseCheck is executed at startup and performs
 * license related checks on the users table.
 */
@Component
public class StartupLicenseCheck {

    /**
     * All collaborators are injected once through the constructor and never reassigned.
     */
    private final IUserManagementService m_userManagementService;
    private final IGlobalSettingService m_globalSettingService;
    private final IAdminService m_adminService;
    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final IBackgroundJobService m_backgroundJobService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final Logger m_logger = LoggerFactory.getLogger(StartupLicenseCheck.class);



    @Autowired
    public StartupLicenseCheck( IUserManagementService userManagementService,
                                IGlobalSettingService globalSettingService,
                                IAdminService adminService,
                                IAppConfig app,
                                final IAuthorizationService authorizationService,
                                final IBackgroundJobService backgroundJobService,
                                final ICrossSiteQueryHandler crossSiteQueryHandler ) {
        m_userManagementService = userManagementService;
        m_globalSettingService = globalSettingService;
        m_adminService = adminService;
        m_app = app;
        m_authorizationService = authorizationService;
        m_backgroundJobService = backgroundJobService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    /* This is the method invoked when an instance of ContextRefreshedEvent is published */
    @EventListener
    void handleApplicationContextInitializedEvent( final ContextRefreshedEvent event ) {
        // ContextRefreshedEvent can be published more than once per context, for example on each
        // refresh, so this logic may run again and both steps must tolerate repeated runs.
        m_logger.info( "Received " + event.getClass().getSimpleName() );
        m_logger.info( "Executing startup logic based on license state" );

        // The callable returns null because only its side effect matters; any exception is already
        // caught inside updateUsersBasedOnCurrentLicenseStatus.
        m_crossSiteQueryHandler.makeCrossSiteQuery("Updating users' license status at startup", () -> {
            updateUsersBasedOnCurrentLicenseStatus();

            return null;
        });

        // Runs outside the cross-site query wrapper, after makeCrossSiteQuery returns.
        enableDerivedPermissionsOnAllSitesIfCatalogNewlyLicensed();
    }

    private void updateUsersBasedOnCurrentLicenseStatus() {
        try {
            // When the public.enabled flag is true, the user license update is skipped entirely
            // and only a log line is written.
            boolean isPublic = m_app.getBool( "public.enabled");
            if (!isPublic) {
                m_userManagementService.updateUsersBasedOnCurrentLicenseStatus();
            } else {
                m_logger.info("Skipping update users count in Licensing Roles Table");
            }
        } catch (Exception e) {
            m_logger.warn("Error when updating users site role on start up. Warn and continue.", e);
        }
    }

    /**
     * Every combination of last and current state is handled here. With stored false and current
     * true, and saas.enabled false, the job is queued and the setting becomes true; on the next
     * startup both values are true, so neither branch runs. With stored true and current false, no
     * job is queued, but the setting flips to false, which allows a later re-license to trigger
     * the job again.
     */
    private void enableDerivedPermissionsOnAllSitesIfCatalogNewlyLicensed() {

        try {
            // The licensed state recorded on a previous run, which this method updates below.
            boolean catalogLicensedOnLastCheck = m_globalSettingService.getBoolean(GlobalSetting.Setting.CATALOG_LICENSED);
            boolean catalogLicensed = m_adminService.isCatalogingEnabledOnServer();

            m_logger.info("Catalog licensed on last check: {}. Catalog currently licensed: {}",
                    catalogLicensedOnLastCheck, catalogLicensed);

            // When saas.enabled is true, no job is queued, but the setting below is still updated
            // to true. A later startup with saas.enabled false therefore sees no transition and
            // queues nothing.
            if (!catalogLicensedOnLastCheck && catalogLicensed && !m_app.getBool("saas.enabled")) {
                // Queue a background job to enable derived permissions on all sites
                m_logger.info("Queueing background job to enable derived permissions on all sites");
                // The job name comes from the enum constant itself and the job gets an empty
                // argument list. If enqueue throws, control jumps to the catch and the setting
                // update is skipped, so the same transition is detected again on the next startup.
                m_backgroundJobService.enqueue(
                        BackgroundJobType.EnableDerivedPermissionsAllSites,
                        BackgroundJobType.EnableDerivedPermissionsAllSites.getJobName(),
                        Collections.emptyList());
            }

            // The setting is written only on change, which keeps it equal to the last observed
            // state and turns the check above into edge detection.
            if (catalogLicensed != catalogLicensedOnLastCheck) {
                m_logger.info("Updating catalog licensed global setting to {}", catalogLicensed);
                // The write is attributed to the service process user because no request user
                // exists during startup.
                IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser();
                m_globalSettingService.setBoolean(svcUser, GlobalSetting.Setting.CATALOG_LICENSED, catalogLicensed);
            }

        } catch (Exception e) {
            m_logger.warn("Error when enabling derived permissions on start up. Warn and continue.", e);
        }
    }
}
