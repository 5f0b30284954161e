package com.elverel.domain.broadcast;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.broadcast.entity.BroadcastEntity;

import okhttp3.HttpUrl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides the Broadcast host value to use for given Broadcast entities.
 */
@Component
class BroadcastHostProvider {
    static final String TABLEAU_PUBLIC_URL = "broadcast.tableau_public.url";
    static final String BROADCAST_HOST = "broadcast.public_facing_host";

    private final IAppConfig m_appConfig;

    @Autowired
    BroadcastHostProvider(IAppConfig appConfig) {
        m_appConfig = appConfig;
    }

    /**
     * Returns the configured public facing host, falling back to the host part of the Tableau
     * Public URL.
     */
    String getHost(BroadcastEntity broadcast) {
        String host = m_appConfig.getString(BROADCAST_HOST);
        // A value of only whitespace counts as unset.
        if (host.trim().isEmpty()) {
            // Fall back to the Tableau Public host if no public facing host is configured
            host = HttpUrl.get(m_appConfig.getString(TABLEAU_PUBLIC_URL)).host();
        }
        return host;
    }
}
