/*
 * Builds RemoteQueryServiceSessionProvider instances for RemoteExtractRefreshJobRunner, passing
 * each one the thrift client provider, pool id fetcher and feature config service that Spring
 * injected here. It uses the same conditional registration key as the runner that depends on it.
 */
package com.elverel.domain.online.remoteagents;

import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.site.ISite;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "saas.bridge.enabled")
public class RemoteQueryServiceSessionProviderFactory implements IRemoteQueryServiceSessionProviderFactory
{
    private final RemoteQueryServiceThriftClientProvider m_thriftClientProvider;
    private final IPoolIdForExtractRefreshFetcher m_poolIdForExtractRefreshFetcher;
    private final IBridgeFeatureConfigService m_bridgeFeatureConfigService;

    @Autowired
    public RemoteQueryServiceSessionProviderFactory(
            RemoteQueryServiceThriftClientProvider thriftClientProvider,
            IPoolIdForExtractRefreshFetcher poolIdForExtractRefreshFetcher,
            IBridgeFeatureConfigService bridgeFeatureConfigService)
    {
        m_thriftClientProvider = thriftClientProvider;
        m_poolIdForExtractRefreshFetcher = poolIdForExtractRefreshFetcher;
        m_bridgeFeatureConfigService = bridgeFeatureConfigService;
    }

    /**
     * Returns a new provider on every call. Because that constructor opens a session, each call
     * makes a createSession request and may throw. The runner calls this once per started job,
     * with isRemoteExtractRefresh set to true.
     */
    @Override
    public IRemoteQueryServiceSessionProvider buildRemoteQuerySessionProvider(ISite site, IDatasource datasource, boolean isRemoteExtractRefresh)
    {
        return new RemoteQueryServiceSessionProvider(site, datasource, isRemoteExtractRefresh, m_thriftClientProvider, m_poolIdForExtractRefreshFetcher, m_bridgeFeatureConfigService);
    }
}
