package com.elverel.tdfs.common;

import com.vallalor.core.config.IAppConfig;

/**
 * The file store registry of the older deployments, whose file store nodes have no status
 * service: nodes are offered with their primary port only.
 */
public class LegacyFileStoreServiceRegistry extends FileStoreServiceRegistry {

    public LegacyFileStoreServiceRegistry(IAppConfig app, HostLocator hostLocator) {
        super(hostLocator);
    }

    @Override
    protected Integer getStatusPort(FileStoreHostInfo host) {
        return null;
    }
}
