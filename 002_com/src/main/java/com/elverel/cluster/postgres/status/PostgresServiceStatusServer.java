/*
 * Serves PostgresServiceStatusHandler through a Thrift StatusService processor, registered under a
 * unique name built from the service environment. Spring builds it with the autowired constructor.
 * It starts after construction and stops before destruction, both by delegating to the base
 * server.
 */
package com.elverel.cluster.postgres.status;

import com.elverel.cluster.config.ClusterControllerAppEnvironment;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.StatusService;
import com.elverel.service.status.ServiceStatusServer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class PostgresServiceStatusServer extends ServiceStatusServer {

    @Autowired
    public PostgresServiceStatusServer(PostgresServiceStatusHandler handler,
        ClusterControllerAppEnvironment appEnv) {
        // The unique name is derived first, because the other constructor expects it ready-made.
        this(handler, getUniqueServiceName(appEnv));
    }


    /**
     * This path is for callers that already hold the name and have no app environment.
     */
    public PostgresServiceStatusServer(PostgresServiceStatusHandler handler, String uniqueServiceName) {
        super(new StatusService.Processor<>(handler), uniqueServiceName);
    }

    @Override
    @PostConstruct
    public void start() {
        super.start();
    }

    @Override
    @PreDestroy
    public void stop() {
        super.stop();
    }


    private static String getUniqueServiceName(ClusterControllerAppEnvironment appEnv) {
        ServiceEnvironment env = appEnv.getServiceEnvironment();
        String uniqueName =
            env.formatUniqueName("pgsql", env.getInstanceId(), env.getConfigName());

        return uniqueName;
    }


}
