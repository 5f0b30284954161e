/*
 * Ties a gRPC server's lifetime to this Spring bean. After construction it asks the server factory
 * for a server named authentication that exposes both authentication services and starts it. When
 * the bean is destroyed, it shuts that server down.
 */
package com.elverel.grpc.authentication;

import com.vallalor.grpc.channels.GrpcServerFactory;

import io.grpc.BindableService;
import io.grpc.Server;

import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationGrpcServer {
    private final AuthenticationGrpcService m_authenticationGrpcService;
    private final AuthenticationV1GrpcService m_authenticationV1GrpcService;
    private final GrpcServerFactory m_grpcServerFactory;
    private Server m_server;

    @Autowired
    public AuthenticationGrpcServer(GrpcServerFactory grpcServerFactory,
                                    AuthenticationGrpcService authenticationGrpcService,
                                    AuthenticationV1GrpcService authenticationV1GrpcService) {

        m_grpcServerFactory = grpcServerFactory;
        m_authenticationGrpcService = authenticationGrpcService;
        m_authenticationV1GrpcService = authenticationV1GrpcService;
    }

    @PostConstruct
    public void grpcStart() throws IOException {
        m_server = m_grpcServerFactory.buildGrpcServer(
                "authentication",
                new BindableService[] {m_authenticationGrpcService, m_authenticationV1GrpcService});

        // A null server is tolerated: nothing starts, and grpcStop then skips the shutdown.
        if (null != m_server)
            m_server.start();
    }

    @PreDestroy
    public void grpcStop() {
        if (null != m_server) {
            // shutdown stops accepting new calls while letting calls already in flight finish.
            // Clearing the field makes a second grpcStop do nothing.
            m_server.shutdown();
            m_server = null;
        }
    }
}
