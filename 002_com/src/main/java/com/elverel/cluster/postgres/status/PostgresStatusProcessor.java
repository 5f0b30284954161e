/*
 * Spring component that hands the injected PostgresStatusServiceHandler to the endpoint's
 * PostgresStatusService.Processor, which routes each status call it receives to that handler.
 */
package com.elverel.cluster.postgres.status;

import com.elverel.cluster.postgres.status.endpoint.PostgresStatusService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implements the Status service for the Postgres endpoint
 */
@Component
public class PostgresStatusProcessor extends PostgresStatusService.Processor<PostgresStatusService.Iface>
{
    @Autowired
    public PostgresStatusProcessor(PostgresStatusServiceHandler handler)
    {
        super(handler);
    }
}
