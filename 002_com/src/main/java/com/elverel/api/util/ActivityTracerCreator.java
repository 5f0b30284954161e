/*
 * Configures the static ActivityTracer once, when Spring constructs this bean, from two boolean
 * application settings. The enable setting decides whether an ActivityProxyFactory is installed.
 * The logging setting is applied in both cases.
 */
package com.elverel.api.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.art.ActivityTracer;
import com.elverel.core.metrics.ActivityProxyFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ActivityTracerCreator {

    @Autowired
    public ActivityTracerCreator(final IAppConfig app) {
        m_app = app;

        final boolean useArtSwig = m_app.getBool("vizportal.enable_art");
        final boolean logArtJava = m_app.getBool("vizportal.log_art_java");

        if (useArtSwig) {
            m_logger.info("ART Enabled in Java");

            // Double-brace initialization: an anonymous subclass whose instance initializer sets
            // fields. Only this branch sets activityProxyFactory; the else branch leaves it at the
            // Configuration default.
            ActivityTracer.configure(new ActivityTracer.Configuration() {{
                activityProxyFactory = new ActivityProxyFactory();
                logActivities = logArtJava;
            }});
        } else {
            m_logger.info("ART NOT Enabled in Java");

            ActivityTracer.configure(new ActivityTracer.Configuration() {{
                logActivities = logArtJava;
            }});
        }

    }

    private IAppConfig m_app;
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
}
