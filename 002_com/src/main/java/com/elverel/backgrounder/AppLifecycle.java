/*
 * Drives backgrounder startup when the Spring context refreshes and its shutdown when the bean is
 * destroyed. handleContextRefreshEvent calls start() only while the inherited flag shows no
 * BackgrounderInitializedEvent has reached this bean yet. start() initializes caches, checks
 * licensing for an independent on-prem container, starts the native API manager with every
 * configuration property, sets the default locale and then publishes BackgrounderInitializedEvent,
 * which sets that inherited flag. A database connection failure ends the process through
 * NativeApi, and any other startup failure exits the VM. stop() marks the job runner's shutdown as
 * imminent and clears the logging MDC.
 */
package com.elverel.backgrounder;

import com.sun.jna.Platform;
import com.vallalor.core.config.IAppConfig;
import com.elverel.backgrounder.runner.BackgroundJobRunner;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.caching.ICacheInitializer;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.endeavour.boot.EndeavourBoot;
import com.elverel.endeavour.client.StandardSpans;
import com.elverel.environment.ContainerEnvironmentInfo;
import com.elverel.nativeapi.dll.NativeApi;

import java.util.Locale;

import javax.annotation.PreDestroy;
import javax.persistence.PersistenceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.transaction.CannotCreateTransactionException;

public class AppLifecycle extends BackgrounderInitializedEventListener {

    /**
     * Field-injected after construction, unlike the constructor-supplied collaborators below; only
     * stop() reads it.
     */
    @Autowired
    private BackgroundJobRunner m_backgroundJobRunner;

    private static final Logger S_LOGGER = LoggerFactory.getLogger(AppLifecycle.class);

    private final IAppConfig m_app;
    private final INativeApiManager m_nativeApiManager;
    private final ICacheInitializer m_cacheInitializer;
    private final ApplicationEventPublisher m_applicationEventPublisher;

    public AppLifecycle(IAppConfig app, INativeApiManager nativeApiManager, ICacheInitializer nativeApiCacheInitializer, ApplicationEventPublisher applicationEventPublisher) {
        m_app = app;
        m_nativeApiManager = nativeApiManager;
        m_cacheInitializer = nativeApiCacheInitializer;
        m_applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * Starts the backgrounder on the first context refresh.
     */
    @EventListener
    public void handleContextRefreshEvent(ContextRefreshedEvent event) {
        // The flag turns true only when a BackgrounderInitializedEvent reaches this bean, so once
        // start() has published that event, later refreshes do not run start() again.
        if (!getBackgrounderHasInitialized()) {
            start();
        } else if (event.getApplicationContext().getParent() != null) {
            // The dispatcher's context refreshes after the root one started the backgrounder; its
            // listeners (the request mapper's health check) learn of the start this way.
            event.getApplicationContext().publishEvent(new BackgrounderInitializedEvent(this));
        }
    }

    /**
     * TODO - extract functionality from this class that needs
     * to be in the spring startup into a seperate class
     */
    public void start() {
        try {

            S_LOGGER.info("Starting Backgrounder");

            // Runs inside the try, so a PersistenceException or CannotCreateTransactionException
            // thrown here goes to the termination branch below, and any other exception goes to
            // System.exit(1).
            m_cacheInitializer.initializeCaches();

            // Startup aborts only when all three hold: an independent service container, with
            // on-prem container mode enabled, and no IT management bundle. The bare
            // IllegalStateException falls through to the final catch, which logs again and exits
            // with status 1.
            if (ContainerEnvironmentInfo.isIndependentServiceContainer() &&
                ContainerEnvironmentInfo.isOnPremContainerEnabled() &&
                !m_nativeApiManager.isITManagementBundleEnabled()) {
                S_LOGGER.error("Please ensure that Tableau Server is licensed with a Server Management entitlement");
                throw new IllegalStateException();
            }

            m_nativeApiManager.start(m_app.getAllProperties());

            // The configured value is turned into a language tag by swapping underscores for
            // hyphens, so "en_US" becomes "en-US" and gives a locale with language en and country
            // US.
            String language = m_app.getString("wgserver.default_language");
            Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
            Locale.setDefault(locale);

            S_LOGGER.info("Backgrounder started successfully");
            // Published only after caches, the native API and the locale are all set up, so the
            // health check cannot report 200 before those steps succeed.
            m_applicationEventPublisher.publishEvent(new BackgrounderInitializedEvent(this));

            // TODO: Unclear if this is the right time to initialize the endeavour service, it should start after everything else in backgrounder is done
            if (FeatureFlags.isFeatureFlagSet(m_app, "EndeavourJava")) {
                // Endeavour failures are caught here so they are logged and never reach the outer
                // catch blocks that terminate the process.
                try {
                    EndeavourBoot.start(m_app);
                    StandardSpans.StartAppStartupSpan().end();
                } catch (Throwable ex) {
                    S_LOGGER.error("Failed to intialize endeavour: ", ex);
                }
            }

        } catch (PersistenceException | CannotCreateTransactionException ex) {

            S_LOGGER.error("Backgrounder failed to connect to the database successfully: ", ex);
            // On Windows, unless backgrounder.windows_graceful_shutdown is true, the backgrounder
            // is force-terminated; on other platforms, or with that setting on, TerminateSelf is
            // used instead.
            if(Platform.isWindows() && !m_app.getBool("backgrounder.windows_graceful_shutdown")){
                NativeApi.ForceTerminateBackgrounder();
            }else{
                NativeApi.TerminateSelf();
            }

        } catch (Throwable ex) {

            // any other startup failure is fatal: log it and exit the VM with status code 1
            S_LOGGER.error("Backgrounder failed to start successfully: ", ex);
            System.exit(1);

        }
    }

    @PreDestroy
    public void stop() {
        S_LOGGER.info("Backgrounder stopped successfully.");

        // Same flag check as in start(), so a shutdown span is emitted only when Endeavour tracing
        // is enabled.
        if (FeatureFlags.isFeatureFlagSet(m_app, "EndeavourJava")) {
            StandardSpans.StartAppShutdownSpan().end();
        }

        m_backgroundJobRunner.setShutdownImminent();

        // Clears the logging context only for the thread that runs this destroy callback.
        MDC.clear();

    }

}
