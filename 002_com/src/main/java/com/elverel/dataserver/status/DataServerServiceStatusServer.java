package com.elverel.dataserver.status;

import com.elverel.dataserver.config.DataServerAppEnvironment;
import com.elverel.service.StatusService;
import com.elverel.service.status.ServiceStatusServer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves the data server's status, as its status handler reports it, under the service's unique
 * name; runs from the start of the application context to its end.
 */
public final class DataServerServiceStatusServer extends ServiceStatusServer
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(DataServerServiceStatusServer.class);

    public DataServerServiceStatusServer(DataServerServiceStatusHandler handler, DataServerAppEnvironment env)
    {
        super(new StatusService.Processor<>(handler), env.getServiceUniqueName());
        S_LOGGER.info("Created DataServerServiceStatusServer");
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
