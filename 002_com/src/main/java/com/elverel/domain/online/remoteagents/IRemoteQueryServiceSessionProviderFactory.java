/*
 * Builds a session provider for one data source on a site, with a flag that turns logging on.
 */
package com.elverel.domain.online.remoteagents;

import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.site.ISite;

public interface IRemoteQueryServiceSessionProviderFactory {

    IRemoteQueryServiceSessionProvider buildRemoteQuerySessionProvider(
            ISite site,
            IDatasource datasource,
            boolean enableLogging);
}
