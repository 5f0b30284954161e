/*
 * Answers the generic Thrift status call for the Postgres process. Each call reads the runner's
 * current status and maps its state, by numeric value, onto the Thrift PostgresState. That state
 * is then mapped onto the neutral ServiceProcessStatus. The result is built with the Postgres
 * state's name as the detail code.
 */
package com.elverel.cluster.postgres.status;

import com.elverel.cluster.postgres.IPostgresRunner;
import com.elverel.cluster.postgres.status.endpoint.PostgresState;
import com.elverel.cluster.status.PostgresStatus;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.StatusService;
import com.elverel.service.status.ServiceInstanceStatusBuilder;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class PostgresServiceStatusHandler implements StatusService.Iface {

    private static Logger s_logger = LoggerFactory.getLogger(PostgresServiceStatusHandler.class);

    private final IPostgresRunner m_postgresRunner;


    @Autowired
    public PostgresServiceStatusHandler(IPostgresRunner postgresRunner) {
        m_postgresRunner = postgresRunner;
    }


    @Override
    public ServiceInstanceStatus getStatus() throws TException {
        PostgresStatus status = m_postgresRunner.getStatus();
        // The native and Thrift state enums are matched by numeric value, not by name, so their
        // values must line up. A value with no Thrift constant gets null from findByValue.
        PostgresState postgresState = PostgresState.findByValue(status.getState().getValue());
        ServiceProcessStatus reportedState = mapPostgresState(postgresState);
        s_logger.debug(String.format("PGSQL status: %s", reportedState.toString()));
        return ServiceInstanceStatusBuilder
            .newInstance()
            .withProcessStatus(reportedState)
            .withDetailCode(postgresState.toString())
            .build();
    }


    /**
     * Convert the internal Postgres state to the "neutral" service process status.
     *
     * @param state the internal postgres state.
     * @return the "neutral" status to return.
     */
    private ServiceProcessStatus mapPostgresState(PostgresState state) {
        // NOT_AVAILABLE is reported as BUSY. Only STATUS_NOT_AVAILABLE and unlisted constants
        // become STATUS_UNAVAILABLE.
        switch (state) {
        case ACTIVE:
            return ServiceProcessStatus.ACTIVE;
        case PASSIVE:
            return ServiceProcessStatus.PASSIVE;
        case NOT_AVAILABLE:
            return ServiceProcessStatus.BUSY;
        case DOWN:
            return ServiceProcessStatus.DOWN;
        case STATUS_NOT_AVAILABLE:
            return ServiceProcessStatus.STATUS_UNAVAILABLE;
        default:
            // This is reached only by a PostgresState constant not listed above. The call still
            // returns, reporting the status as unavailable, and the surprise is logged as an
            // error.
            s_logger.error(String.format("Unknown status: %s", state.toString()));
            return ServiceProcessStatus.STATUS_UNAVAILABLE;
        }
    }
}
