/*
 * Registers the pending-items tracker factory as a Spring bean. It builds a
 * PendingItemsTrackerFactory from three collaborators that Spring resolves from the context: the
 * pending search items service, the app config and the authorization service.
 */
package com.elverel.core.search.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.search.IPendingSearchItemsService;
import com.elverel.core.search.impl.PendingItemsTrackerFactory;
import com.elverel.domain.authorization.IAuthorizationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PendingItemsTrackerConfig
{
    @Autowired
    @Bean
    public IPendingItemsTrackerFactory getTrackerFactory(
        IPendingSearchItemsService pendingSearchItemsService,
        IAppConfig appConfig,
        IAuthorizationService authorizationService)
    {
        // The bean's declared type is the interface, so this is the one place the concrete factory
        // is chosen.
        return new PendingItemsTrackerFactory(pendingSearchItemsService, appConfig, authorizationService);
    }
}
