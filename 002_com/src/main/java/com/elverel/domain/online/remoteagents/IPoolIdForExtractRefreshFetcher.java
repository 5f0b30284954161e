/*
 * Returns the pool id used for a data source's extract refresh within the given site.
 */
package com.elverel.domain.online.remoteagents;

import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.site.ISite;

public interface IPoolIdForExtractRefreshFetcher {

    String getPoolId(final ISite site, final IDatasource datasource);
}
