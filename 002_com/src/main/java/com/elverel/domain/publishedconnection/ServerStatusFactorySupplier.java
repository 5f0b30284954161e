/*
 * Creates one StatusServerFactory with a fixed name when Spring builds this component, and returns
 * that same instance from every get() call.
 */
package com.elverel.domain.publishedconnection;

import com.vallalor.grpc.status.StatusServerFactory;

import org.springframework.stereotype.Component;

@Component
public class ServerStatusFactorySupplier {
    private final StatusServerFactory m_instance;

    public ServerStatusFactorySupplier() {
        m_instance = new StatusServerFactory("monolith_grpc");
    }

    public StatusServerFactory get() {
        return m_instance;
    }
}
