/*
 * Builds and starts the gRPC server for the authorization service once Spring has injected the
 * three service implementations. The factory gets the service name and all three bindable services
 * in one call, so they are served together on one server. A null result from the factory means
 * nothing is started.
 */
package com.elverel.domain.authorization;

import com.vallalor.grpc.channels.GrpcServerFactory;

import io.grpc.BindableService;
import io.grpc.Server;

import java.io.IOException;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registers gRPC implementations of the authorization service with the GRPC server
 */
@Component
public class AuthorizationGrpcServer {

    /**
     * Name handed to the factory when the server is built; it is package-visible so other classes
     * in this package can use it.
     */
    static final String SERVICE_NAME = "authorization";

    private final GrpcServerFactory m_grpcServerFactory;
    private final AuthorizationGrpcService m_authorizationGrpcService;
    private final AuthorizationV1GrpcService m_authorizationV1GrpcService;
    private final AuthorizationV2GrpcService m_authorizationV2GrpcService;

    @Autowired
    public AuthorizationGrpcServer(
            GrpcServerFactory grpcServerFactory,
            AuthorizationGrpcService authorizationGrpcService,
            AuthorizationV1GrpcService authorizationV1GrpcService,
            AuthorizationV2GrpcService authorizationV2GrpcService
    ) {
        m_grpcServerFactory = grpcServerFactory;
        m_authorizationGrpcService = authorizationGrpcService;
        m_authorizationV1GrpcService = authorizationV1GrpcService;
        m_authorizationV2GrpcService = authorizationV2GrpcService;
    }

    /**
     * Runs once after constructor injection. An IOException from starting the server propagates
     * out and fails initialization of this bean.
     */
    @PostConstruct
    public void grpcStart() throws IOException {
        Server server = m_grpcServerFactory.buildGrpcServer(
                SERVICE_NAME,
                new BindableService[]{
                        m_authorizationGrpcService,
                        m_authorizationV1GrpcService,
                        m_authorizationV2GrpcService});
        // The factory may return null, in which case no server is started and the method returns
        // normally.
        if (server != null) {
            server.start();
        }
    }
}
