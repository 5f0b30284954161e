package com.elverel.backgrounder.status;

import com.elverel.backgrounder.config.BackgrounderAppEnvironment;
import com.elverel.service.StatusService;
import com.elverel.service.status.ServiceStatusServer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers the backgrounder's status requests through its handler. Created as a bean by AppConfig;
 * it listens from the time the bean is wired until the context shuts down.
 */
public final class BackgrounderServiceStatusServer extends ServiceStatusServer
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(BackgrounderServiceStatusServer.class);

    public BackgrounderServiceStatusServer(BackgrounderServiceStatusHandler handler, BackgrounderAppEnvironment env)
    {
        super(new StatusService.Processor<>(handler), env.getServiceUniqueName());
        S_LOGGER.info("Created BackgrounderServiceStatusServer");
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
