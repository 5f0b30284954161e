/*
 * Starts the native API runtime once Spring has built this bean. start takes the app's properties,
 * tags them with a log id, switches the manager to no-license mode and then starts it. Any
 * failure, even an Error, is only logged, so context startup continues.
 */
package com.elverel.siteimportexport;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.nativeapi.INativeApiManager;

import java.util.Properties;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * AppLifecycle contains the necessary code to start the native api runtime
 * environment.
 *
 */
public class AppLifecycle {

    private final INativeApiManager m_nativeApiManager;
    private final IAppConfig m_app;

    private Logger m_logger = LoggerFactory.getLogger(getClass());

    @Autowired
    public AppLifecycle(INativeApiManager nativeApiManager, IAppConfig app) {
        m_nativeApiManager = nativeApiManager;
        m_app = app;
    }

    /**
     * Runs once after injection. setNoLicense is called before start so the mode is set before the
     * manager begins.
     */
    @PostConstruct
    void start() {
        try {
            m_logger.info("Starting up native api manager");
            Properties props = m_app.getAllProperties();
            props.setProperty("native_api.logid", "siteimportexport");
            m_nativeApiManager.setNoLicense();
            m_nativeApiManager.start(props);
        } catch (Throwable ex) {
            m_logger.error("Failure to start native api manager", ex);
        }

    }
}
