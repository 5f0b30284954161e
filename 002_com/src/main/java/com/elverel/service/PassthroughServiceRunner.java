package com.elverel.service;

import com.google.common.base.Preconditions;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a service in the foreground, as a console program: starts the implementation and keeps
 * running until the process is told to end (a signal or Ctrl-C), then stops the implementation.
 * Used where no system service manager drives the service (Linux, or Windows outside the service
 * control manager).
 */
public final class PassthroughServiceRunner implements IServiceRunner
{
    private static final Logger LOGGER = LoggerFactory.getLogger(PassthroughServiceRunner.class);
    private final ServiceEnvironment m_serviceEnvironment;
    private final IServiceImplementation m_serviceImplementation;
    private final CountDownLatch m_stopped = new CountDownLatch(1);

    public PassthroughServiceRunner(ServiceEnvironment serviceEnvironment,
            IServiceImplementation serviceImplementation)
    {
        Preconditions.checkNotNull(serviceEnvironment, "serviceEnvironment cannot be null");
        Preconditions.checkNotNull(serviceImplementation, "serviceImplementation cannot be null");
        m_serviceEnvironment = serviceEnvironment;
        m_serviceImplementation = serviceImplementation;
    }

    @Override
    public void run()
    {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            LOGGER.info("Stopping {}.", m_serviceEnvironment.getInstanceName());
            try
            {
                m_serviceImplementation.stop();
            }
            finally
            {
                m_stopped.countDown();
            }
        }, "service-stop"));

        LOGGER.info("Starting {} in the foreground.", m_serviceEnvironment.getInstanceName());
        m_serviceImplementation.start();
        try
        {
            m_stopped.await();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
