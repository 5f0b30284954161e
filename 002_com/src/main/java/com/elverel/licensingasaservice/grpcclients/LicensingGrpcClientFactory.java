package com.elverel.licensingasaservice.grpcclients;

import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Makes the gRPC clients of the licensing service from their remotable interfaces.
 *
 * @param <T> the remotable interface of the clients
 */
@Component("licensingGrpcClientFactory")
public class LicensingGrpcClientFactory<T> {
    private final ProxyClientFactory m_proxyClientFactory;

    @Autowired
    public LicensingGrpcClientFactory(ProxyClientFactory proxyClientFactory) {
        m_proxyClientFactory = proxyClientFactory;
    }

    public T getGrpcClient(Class<T> serviceInterface) {
        return m_proxyClientFactory.createClient(serviceInterface);
    }
}
