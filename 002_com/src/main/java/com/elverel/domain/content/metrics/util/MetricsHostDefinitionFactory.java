package com.elverel.domain.content.metrics.util;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.metrics.edge.p4.HostDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Generate HostDefinition objects.
 */
@Component
public class MetricsHostDefinitionFactory {
    private final IAppConfig m_app;

    @Autowired
    public MetricsHostDefinitionFactory(IAppConfig app) {
        m_app = app;
    }

    /**
     * Creates the HostDefinition object that will be embedded inside the requests once they're constructed.
     *
     * @return A `HostDefinition` built from the configured public gateway host, port and SSL setting.
     */
    public HostDefinition createHostDefinition() {
        // Configuration is read on every call rather than once in the constructor. The scheme
        // follows ssl.enabled alone and the port is never derived from it, so ssl on with port 80
        // gives HTTPS on 80.
        String hostname = m_app.getString("gateway.public.host");
        int port = m_app.getInt("gateway.public.port");
        HostDefinition.Scheme scheme = m_app.getBool("ssl.enabled") ? HostDefinition.Scheme.HTTPS : HostDefinition.Scheme.HTTP;
        return HostDefinition.newBuilder()
                .setHostName(hostname)
                .setPort(port)
                .setScheme(scheme)
                .build();
    }
}
