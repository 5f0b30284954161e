/*
 * Answers the Postgres-specific Thrift status call. It reads the runner's current status and turns
 * it into the Thrift PostgresStatus, which carries the state and the process id.
 */
package com.elverel.cluster.postgres.status;

import com.elverel.cluster.postgres.IPostgresRunner;
import com.elverel.cluster.postgres.status.endpoint.PostgresState;
import com.elverel.cluster.postgres.status.endpoint.PostgresStatus;
import com.elverel.cluster.postgres.status.endpoint.PostgresStatusService;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PostgresStatusServiceHandler implements PostgresStatusService.Iface {

    private static Logger s_logger =
        LoggerFactory.getLogger(PostgresStatusServiceHandler.class);

    private final IPostgresRunner m_postgresRunner;

    @Autowired
    public PostgresStatusServiceHandler(IPostgresRunner postgresRunner) {
        m_postgresRunner = postgresRunner;
    }

    @Override
    public PostgresStatus getStatus() throws TException {
        com.elverel.cluster.status.PostgresStatus status = m_postgresRunner.getStatus();
        // The guard skips String.format when debug logging is off, since the argument would be
        // built before debug is called.
        if (s_logger.isDebugEnabled()) {
            s_logger.debug(String.format("Returning %s", status.toString()));
        }

        // Translate the "native" state to the Thrift type.
        PostgresState tState = PostgresState.findByValue(status.getState().getValue());
        // The state crosses between the native and Thrift enums by numeric value, and the pid is
        // passed through unchanged.
        return new PostgresStatus(tState, status.getPid());
    }
}
