/*
 * Read-only view of one output step of a flow, covering its ids, the datasource and data
 * connections it writes through, data role, incremental settings, and the operation types for full
 * and incremental output. The nested interface pairs each data connection id with an optional
 * datasource id.
 */
package com.elverel.domain.content.flows;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface IFlowOutputStep {

    interface IFlowOutputStepDataConnection {
        int getDataConnectionId();
        Optional<Integer> getDatasourceId();
    }

    int getId();

    String getStepId();

    int getFlowId();

    String getName();

    int getSiteId();

    String getLuid();

    Integer getDatasourceId();

    Integer getDataConnectionId();

    List<IFlowOutputStepDataConnection> getDataConnections();

    Integer getDataRoleId();

    boolean getIsIncrementalEnabled();

    boolean getIsIncrementalDefault();

    FlowOutputOperationType getOutputOperationType();

    FlowOutputOperationType getIncrementalOutputOperationType();

    Set<Integer> getAllDatasourceIds();

    Set<Integer> getAllDataConnectionIds();

}
