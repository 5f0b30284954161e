/*
 * Exposes the cluster controller's Thrift StatusService through a ServiceStatusServer. The
 * Spring-injected handler is wrapped in a StatusService.Processor and passed, with the
 * environment's unique service name, to the base server. Container lifecycle callbacks then drive
 * the base server's start and stop.
 */
package com.elverel.cluster.controller.status;

import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.config.ClusterControllerAppEnvironment;
import com.elverel.service.StatusService;
import com.elverel.service.status.ServiceStatusServer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class ClusterControllerServiceStatusServer extends ServiceStatusServer
{
    private static final Logger S_LOGGER =
        LoggerFactory.getLogger(ClusterControllerServiceStatusServer.class);

    /**
     * Returns its argument unchanged so the "Creating" message can be logged inside the super
     * call, because Java requires that call to be the constructor's first statement.
     */
    private static <T> T log(T v)
    {
        S_LOGGER.info("Creating ClusterControllerServiceStatusServer");
        return v;
    }

    @Autowired
    public ClusterControllerServiceStatusServer(ClusterControllerServiceStatusHandler handler,
                                                IAppConfig app,
                                                ClusterControllerAppEnvironment env)

    {
        super(new StatusService.Processor(log(handler)), env.getServiceUniqueName());
        S_LOGGER.info("Created ClusterControllerServiceStatusServer");
    }

    @Override
    @PostConstruct
    public void start()
    {
        super.start();
    }

    @Override
    @PreDestroy
    public void stop()
    {
        super.stop();

    }
}
