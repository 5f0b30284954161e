/*
 * Starts and stops the server's native layer from the container's @PostConstruct and @PreDestroy
 * hooks. start initializes caches, starts the native API manager with every config property, then
 * sets the JVM default locale from the configured language. Behind a feature flag it also boots
 * tracing. A failure in that sequence runs stop and exits the process, while a failure in tracing
 * alone is only logged.
 */
package com.elverel.vqlweb;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.caching.ICacheInitializer;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.endeavour.boot.EndeavourBoot;
import com.elverel.endeavour.client.StandardSpans;

import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The VizQL Server's application lifecycle.
 */
public class AppLifecycle
{
    /** The {@link IAppConfig} object. */
    private final IAppConfig m_app;

    /** Our native api manager. */
    private final INativeApiManager m_nativeApiManager;

    /** The cache initalizer. */
    private final ICacheInitializer m_cacheInitializer;

    /**
     * The logger instance.
     */
    private Logger m_logger = LoggerFactory.getLogger(AppLifecycle.class);;

    /**
     * Constructor.
     * @param app IAppConfig
     * @param nativeApiManager the native api manager
     * @param nativeApiCacheInitializer the cache initializer
     */
    @Autowired
    public AppLifecycle(IAppConfig app, INativeApiManager nativeApiManager,
            ICacheInitializer nativeApiCacheInitializer)
    {
        m_cacheInitializer = nativeApiCacheInitializer;
        m_app = app;
        m_nativeApiManager = nativeApiManager;
    }

    /**
     * Start
     */
    @PostConstruct
    public void start() throws Exception {
        try {
            m_cacheInitializer.initializeCaches();
            m_nativeApiManager.start(m_app.getAllProperties());
            String language = m_app.getString("wgserver.default_language");
            // Turns the underscore form into a language tag, for example "en_US" becomes "en-US",
            // which forLanguageTag reads as language plus region; a missing property gives a null
            // here, and the resulting exception ends in the exit path below.
            Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
            Locale.setDefault(locale);
            if (FeatureFlags.isFeatureFlagSet(m_app, "EndeavourJava")) {
                // This inner catch keeps a tracing failure away from the outer handler, so startup
                // still succeeds without tracing.
                try {
                    EndeavourBoot.start(m_app);
                    StandardSpans.StartAppStartupSpan().end();
                } catch (Throwable ex) {
                    m_logger.error("Failed to intialize endeavour: ", ex);
                }
            }
            m_logger.info("Vizql started successfully");
        } catch (Throwable ex) {
            m_logger.error("Vizql failed to start successfully:", ex);
            m_logger.error("Terminating...\n\n");
            //Basically want to be able to exit cleanly when there are 
            //exceptions in the pipeline.
            stop();
            // Reached for any Throwable, Errors included; stop has already run, so the shutdown
            // span and log line come before the JVM ends with status 1.
            System.exit(1);
        }
    }

    /**
     * Stop
     */
    @PreDestroy
    public void stop() {
        // stop can run after a partial start, from start's failure path, so it touches only the
        // flag and the logger.
        if (FeatureFlags.isFeatureFlagSet(m_app, "EndeavourJava")) {
            StandardSpans.StartAppShutdownSpan().end();
        }
        m_logger.info("Vizql stopped successfully.");
    }
}
