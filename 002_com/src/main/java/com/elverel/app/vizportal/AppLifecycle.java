/*
 * Runs the web application's startup and shutdown steps when the Spring container creates and
 * destroys this bean. Startup fills the caches, starts the native API manager with all
 * configuration properties, and sets the JVM default locale from configuration. It then waits for
 * dependent services and, when the EndeavourJava flag is set, starts Endeavour with the active
 * license data. A throwable from these steps makes start call stop and exit the JVM with status 1,
 * except Endeavour failures, which are only logged. Stop records a shutdown span when the flag is
 * set, then logs.
 */
package com.elverel.app.vizportal;

import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.webclient.util.EndeavourUtils;
import com.elverel.core.FeatureFlags;
import com.elverel.core.service.DependentServiceChecker;
import com.elverel.core.service.IServiceChecker;
import com.elverel.core.service.checker.SearchServiceChecker;
import com.elverel.domain.caching.ICacheInitializer;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.domain.search.ISearchService;
import com.elverel.endeavour.boot.EndeavourBoot;
import com.elverel.endeavour.client.LicenseResource;
import com.elverel.endeavour.client.StandardSpans;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AppLifecycle {
    private final ICacheInitializer m_cacheInitializer;
    private final IAppConfig m_app;
    private final INativeApiManager m_nativeApiManager;
    private final ISearchService m_searchService;
    private final IServerLicenseService m_serverLicenseService;

    private Logger m_logger =  LoggerFactory.getLogger(AppLifecycle.class);

    @Autowired
    public AppLifecycle(ICacheInitializer cacheInitializer,
                        IAppConfig app,
                        INativeApiManager nativeApiManager,
                        ISearchService searchService,
                        IServerLicenseService serverLicenseService) {

        m_cacheInitializer = cacheInitializer;
        m_app = app;
        m_nativeApiManager = nativeApiManager;
        m_searchService = searchService;
        m_serverLicenseService = serverLicenseService;
    }


    @PostConstruct
    public void start() {

        try {

            m_cacheInitializer.initializeCaches();

                /* Configure the native API manager */
            m_nativeApiManager.start(m_app.getAllProperties());

                /* Set up localization of default language */
            String language = m_app.getString("wgserver.default_language");
            // forLanguageTag expects hyphen-separated tags, so a configured value such as en_US is
            // turned into en-US before parsing.
            Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
            // This changes the default for the whole JVM, so every later locale-sensitive call
            // that names no locale uses it.
            Locale.setDefault(locale);

            List<String> extraProductInfo = Lists.newArrayList();

            /*
             * Wait for dependent services to start up.
             * If they do not come up in time, startup continues and only a warning is logged.
             */
            waitForServices();

            m_logger.info("VizPortal started successfully");

            if(FeatureFlags.isFeatureFlagSet(m_app, "EndeavourJava")) {
                try {
                    Map<LicenseResource.LicenseType, List<String>> activeLicenses = EndeavourUtils.getActiveLicenseInfo(m_serverLicenseService);

                    // Pass activeLicenses to the Endeavour start call.
                    EndeavourBoot.start(m_app, activeLicenses);
                    // Starts the startup span and ends it at once, marking the point where startup
                    // finished.
                    StandardSpans.StartAppStartupSpan().end();
                }
                catch(Throwable ex) {
                    // Endeavour failures stay inside this catch, so they are logged but never
                    // reach the outer handler that shuts the process down.
                    m_logger.error("Failed to intialize endeavour: ", ex);
                }
            }
            
        } catch (Throwable ex) {

            m_logger.error("VizPortal failed to start successfully:", ex);
            m_logger.error("Terminating...\n\n");
            // stop runs first so the shutdown span and log still happen before System.exit ends
            // the JVM with status 1.
            stop();
            System.exit(1);
        }

    }

    /**
     * Called by the container when the bean is destroyed, and directly from start's failure path.
     */
    @PreDestroy
    public void stop() {
        if(FeatureFlags.isFeatureFlagSet(m_app, "EndeavourJava")) {
            StandardSpans.StartAppShutdownSpan().end();
        }

        m_logger.info("VizPortal stopped successfully.");
    }

    private void waitForServices() {
        // Both values come from configuration and go straight to DependentServiceChecker as the
        // retry count and wait time, in whatever units that checker uses.
        int numberOfRetries = m_app.getInt("vizportal.ping_services.num_retries");
        long timeToWait = m_app.getLong("vizportal.ping_services.time_to_wait");
        List<IServiceChecker> checkers = new ArrayList<IServiceChecker>();
        checkers.add(new SearchServiceChecker (m_app, m_searchService));
        // Toss in more checkers here if needed
        if (!DependentServiceChecker.waitForServices(checkers, numberOfRetries, timeToWait)) {
            // If anything fails just proceed, but log warning
            m_logger.warn("Could not connect to dependent services at startup. Subsequent vizportal requests may fail until dependent services have started.");
        }
    }
}
