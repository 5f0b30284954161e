/*
 * Starts the data server once Spring has built this bean, and marks its shutdown when the
 * container destroys it. On start, caches are filled first, then the native API manager is started
 * with every configuration property, then the JVM default locale is set. If the EndeavourJava flag
 * is on, Endeavour tracing is also booted. Any throwable during start is logged, stop is run, and
 * the process exits with status 1.
 */
package com.elverel.dataserver;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.util.IRemoteIP;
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

public class AppLifecycle {
	private final IAppConfig m_app;
	private final INativeApiManager m_nativeApiManager;
	private final ICacheInitializer m_cacheInitializer;
	private final IRemoteIP m_remoteIP;
	private Logger m_logger = LoggerFactory.getLogger(AppLifecycle.class);

	@Autowired
	public AppLifecycle(
			IAppConfig app,
			INativeApiManager nativeApiManager,
			final ICacheInitializer cacheService,
			IRemoteIP remoteIP) {
		m_cacheInitializer = cacheService;
		m_app = app;
		m_nativeApiManager = nativeApiManager;
		m_remoteIP = remoteIP;
	}

	@PostConstruct
	public void start() {
		try {
			m_cacheInitializer.initializeCaches();

			m_nativeApiManager.start(m_app.getAllProperties());

			String language = m_app.getString("wgserver.default_language");
			// The configured value may use underscores, but forLanguageTag expects hyphens, so
			// "en_US" becomes "en-US", which is read as language en and region US.
			Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
			Locale.setDefault(locale);

			if (FeatureFlags.isFeatureFlagSet(m_app, "EndeavourJava")) {
				// This inner catch keeps Endeavour failures from reaching the outer catch, so they
				// never terminate the process.
				try {
					EndeavourBoot.start(m_app);
					StandardSpans.StartAppStartupSpan().end();
				} catch (Throwable ex) {
					// don't rethrow. Failure to intialize endeavour shouldn't cause dataserver failure.
					m_logger.error("Failed to intialize endeavour: ", ex);
				}
            }
            m_logger.info("Dataserver started successfully");
			m_logger.info("Listening for dataserver requests on these hosts: " + m_remoteIP.getWorkerHostsString());

		} catch (Throwable ex) {
			m_logger.error("Dataserver failed to start successfully:", ex);
			m_logger.error("Terminating...\n\n");
			// stop runs here by hand so the shutdown span and log line are still produced before
			// System.exit ends the JVM.
			stop();
			System.exit(1);
		}
	}

	@PreDestroy
	public void stop() {
		if (FeatureFlags.isFeatureFlagSet(m_app, "EndeavourJava")) {
			StandardSpans.StartAppShutdownSpan().end();
		}
		m_logger.info("Dataserver stopped successfully.");
	}
}
