package com.elverel.backuprestore;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.nativeapi.INativeApiManager;

import java.util.Properties;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Class is responsible for starting up the native api manager
 */

public class AppLifecycle {
    private final INativeApiManager m_nativeApiManager;
    private final IAppConfig m_app;
    private Logger m_logger = LoggerFactory.getLogger(AppLifecycle.class);

    /**
     * Constructs AppLifecycle object.
     *
     * @param nativeApiManager the Native Api manager object
     * @param app the application configuration
     */
    @Autowired
    public AppLifecycle(INativeApiManager nativeApiManager, IAppConfig app) {
        this.m_nativeApiManager = nativeApiManager;
        this.m_app = app;
    }

    /**
     * Startup calls for site import export
     */
    @PostConstruct
    void start() {
        // Any failure, including an Error, is only logged, so context startup goes on without a
        // running native api manager.
        try {
            m_logger.info("Starting up native api manager");
            Properties props = m_app.getAllProperties();
            // Must be set before start, which receives these properties.
            props.setProperty("native_api.logid", "siteimportexport");
            this.m_nativeApiManager.setNoLicense();
            // Start comes last so it sees both the log id and the no-license setting.
            this.m_nativeApiManager.start(props);
        } catch (Throwable ex) {
            m_logger.error("Failure to start native api manager", ex);
        }
    }

}
