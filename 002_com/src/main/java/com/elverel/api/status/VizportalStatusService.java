/*
 * Builds a health scheduler with one service check, a database ping on the workgroup data source,
 * and answers health and readiness queries from it. Each query parses the scheduler's JSON status
 * output into a ServiceStatusResponse and throws ServiceStatusException carrying that response
 * when the reported status is 503. A scheduled task calls pingDependencies on a fixed delay, 5000
 * ms unless the property sets another value.
 */
package com.elverel.api.status;

import com.vallalor.voltron.health.HealthScheduler;
import com.vallalor.voltron.health.HealthStatus;
import com.vallalor.voltron.health.HttpStatus;
import com.elverel.instrumentation.Instrumented;
import com.elverel.service.status.rest.ServiceStatusResponse;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class VizportalStatusService implements IStatusService
{
    private static final Logger LOGGER =
        LoggerFactory.getLogger( VizportalStatusService.class );

    /**
     * The request-handling getters and the scheduled ping share this one instance; it is built
     * once, in the constructor.
     */
    private final HealthScheduler m_healthChecker;

    @Autowired
    public VizportalStatusService(
        @Qualifier( "workgroupDataSource" ) DataSource workgroupDataSource )
    {
        m_healthChecker = new HealthScheduler.Builder().
            withServiceCheck( new DatabaseCheck( workgroupDataSource ) ).
            build();
    }

    @Override
    public ServiceStatusResponse getHealth()
    {
        final HealthStatus healthStatus = m_healthChecker.healthcheck();
        // The output is parsed before the status test, so the same object is either returned or
        // attached to the thrown exception.
        final ServiceStatusResponse currentStatus =
            ServiceStatusResponse.fromJsonString( healthStatus.getStatusOutput().getJson() );

        // Only 503 counts as failure; with any other status the scheduler reports, the method
        // returns normally and the controller answers 200.
        if ( healthStatus.getHttpStatus() == HttpStatus.SERVICE_UNAVAILABLE )
        {
            LOGGER.warn( "Service is not healthy. Status: {}", healthStatus.getStatusOutput() );
            throw new ServiceStatusException( currentStatus );
        }

        return currentStatus;
    }

    @Override
    public ServiceStatusResponse getReady()
    {
        final HealthStatus readyStatus = m_healthChecker.ready();
        final ServiceStatusResponse currentStatus =
            ServiceStatusResponse.fromJsonString( readyStatus.getStatusOutput().getJson() );

        if ( readyStatus.getHttpStatus() == HttpStatus.SERVICE_UNAVAILABLE )
        {
            LOGGER.warn( "Service is not 'ready'. Status: {}", readyStatus.getStatusOutput() );
            throw new ServiceStatusException( currentStatus );
        }

        return currentStatus;
    }

    /**
     * A fixed delay is counted from the end of one run to the start of the next, so a slow ping
     * pushes the next one back instead of overlapping it.
     */
    @Scheduled( fixedDelayString = "${vizportal.ping_dependencies_fixed_delay_ms:5000}" )
    @Instrumented( value = "api.status.pingdependencies" )
    private void checkDependencies()
    {
        m_healthChecker.pingDependencies();
    }
}
