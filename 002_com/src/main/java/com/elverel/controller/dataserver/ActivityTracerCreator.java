/*
 * Configures the activity tracer once, when Spring builds this component, from two boolean
 * settings in the app config. With dataserver.enable_art set, the tracer also gets an
 * ActivityProxyFactory. Without it, the tracer is configured for logging only. In both cases
 * dataserver.log_art_java decides whether activities are logged.
 */
package com.elverel.controller.dataserver;

import com.vallalor.core.config.IAppConfig;
import com.elverel.art.ActivityTracer;
import com.elverel.core.metrics.ActivityProxyFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ActivityTracerCreator {
    private IAppConfig m_app;
    private final Logger m_logger = LoggerFactory.getLogger(getClass());


    @Autowired
    public ActivityTracerCreator(final IAppConfig app){
        m_app = app;

        boolean useArtSwig = m_app.getBool("dataserver.enable_art");
        boolean logArtJava = m_app.getBool("dataserver.log_art_java");

        if(useArtSwig) {
            m_logger.info("ART Enabled in Java");
            // Configure ART (Activity Reporting) with the ActivityProxyFactory
            // to use the SWIG wrapper ActivityFactory class
            ActivityTracer.configure(new ActivityTracer.Configuration() {{
                activityProxyFactory = new ActivityProxyFactory();
                // Assigned in an instance initializer of an anonymous Configuration subclass;
                // logArtJava can be read here because it is effectively final.
                logActivities = logArtJava;
            }});
        } else {
            m_logger.info("ART NOT Enabled in Java");
            // Configure ART without an activity proxy factory, only logging
            ActivityTracer.configure(new ActivityTracer.Configuration() {{
                logActivities = logArtJava;
            }});
        }
    }
}
