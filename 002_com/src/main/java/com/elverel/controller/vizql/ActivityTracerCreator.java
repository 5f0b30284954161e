/*
 * Sets up the global ActivityTracer once, when Spring builds this component, from two boolean
 * settings in the application config. When the feature flag is on, the tracer gets an
 * ActivityProxyFactory and the logging setting. When it is off, only the logging setting is passed
 * to ActivityTracer.configure.
 */
package com.elverel.controller.vizql;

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
    public ActivityTracerCreator(IAppConfig app) {
        m_app = app; 
    
    // Both settings are read once, here at construction, and only after m_app is assigned, because
    // the reads go through the injected config.
    final boolean foregroundActivityContext = m_app.getBool("features.ForegroundActivityContext");
    final boolean logArtJava = m_app.getBool("vizqlserver.log_art_java");
    

    if (foregroundActivityContext) {
        m_logger.info("ART Enabled in Java");
        // The anonymous subclass's instance initializer fills the Configuration fields before
        // configure receives the object.
        ActivityTracer.configure(new ActivityTracer.Configuration() {
            {
                activityProxyFactory = new ActivityProxyFactory();
                logActivities = logArtJava;
            }
        });
    } else {
        m_logger.info("ART NOT Enabled in Java");
        ActivityTracer.configure(new ActivityTracer.Configuration() {
            // No activity proxy factory; only the logging setting is applied
            {
                logActivities = logArtJava;
            }
        });
    }
    }
}
