/*
 * Exposes GET /check/health and GET /check/ready as JSON endpoints that pass the call to the
 * injected status service and return its response with HTTP 200. When the service throws
 * ServiceStatusException, the handler at the bottom turns it into a 503 whose body is the response
 * carried by the exception. Callers therefore get the same JSON shape whether the check passes or
 * fails. On success, each endpoint logs the response as JSON at debug level before returning it.
 */
package com.elverel.api.status;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.instrumentation.Instrumented;
import com.elverel.service.status.rest.ServiceStatusResponse;
import com.elverel.utils.json.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * A controller to expose service health status
 */
@ApiRegistry( teamAlias = "vpmon" )
@RestController
@RequestMapping( value = "/check", produces = "application/json; charset=utf-8" )
public class StatusController
{
    private static final Logger LOGGER = LoggerFactory.getLogger( StatusController.class );

    /**
     * This is the only collaborator for both endpoints; the controller keeps no status of its own.
     */
    private final IStatusService m_healthService;

    @Autowired
    public StatusController( final IStatusService healthService )
    {
        m_healthService = healthService;
    }

    /**
     * @return a service health response with OK status if the service is healthy.
     * @throws ServiceStatusException if the service is not healthy.
     */
    @ResponseStatus( HttpStatus.OK )
    @RequestMapping( value = "/health", method = RequestMethod.GET )
    @Instrumented( value = "api.status.health" )
    @ApiRegistry( teamAlias = "vizportal-ops",
                  criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
                  latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
                  dependencies = "None",
                  supports = "HealthCheck" )
    public ServiceStatusResponse getHealth() throws ServiceStatusException
    {
        final ServiceStatusResponse healthStatus = m_healthService.getHealth();
        // This line runs only on success; a thrown ServiceStatusException skips it and goes
        // straight to the handler below.
        LOGGER.debug( "Current health status: " + JsonUtil.objectToJsonString( healthStatus ) );

        return healthStatus;
    }

    /**
     * @return a service ready response with OK status if the service is ready, throws otherwise.
     * @throws ServiceStatusException if the service is not ready.
     */
    @ResponseStatus( HttpStatus.OK )
    @RequestMapping( value = "/ready", method = RequestMethod.GET )
    @Instrumented( value = "api.status.ready" )
    @ApiRegistry( teamAlias = "vizportal-ops",
                  criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
                  latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
                  dependencies = "None",
                  supports = "HealthCheck" )
    public ServiceStatusResponse getReady() throws ServiceStatusException
    {
        final ServiceStatusResponse readyStatus = m_healthService.getReady();
        // The JSON string is built here, before the logger decides whether debug is on, so it is
        // built on every successful ready call.
        LOGGER.debug( "Current ready status: " + JsonUtil.objectToJsonString( readyStatus ) );

        return readyStatus;
    }

    @ResponseBody
    @ResponseStatus( HttpStatus.SERVICE_UNAVAILABLE )
    @ExceptionHandler( ServiceStatusException.class )
    ServiceStatusResponse handleServiceUnhealthyException( final ServiceStatusException ex )
    {
        return ex.getServiceStatus();
    }
}
