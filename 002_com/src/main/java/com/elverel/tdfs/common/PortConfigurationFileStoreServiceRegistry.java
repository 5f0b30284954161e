package com.elverel.tdfs.common;

import com.vallalor.core.config.IAppConfig;

/**
 * The file store registry whose status ports come from the port configuration
 * ("filestore.status.port", the same on every node).
 */
public class PortConfigurationFileStoreServiceRegistry extends FileStoreServiceRegistry {
    private final IAppConfig m_app;

    public PortConfigurationFileStoreServiceRegistry(IAppConfig app, HostLocator hostLocator) {
        super(hostLocator);
        m_app = app;
    }

    @Override
    protected Integer getStatusPort(FileStoreHostInfo host) {
        return m_app.getProperty("filestore.status.port", Integer.class).orElse(null);
    }
}
