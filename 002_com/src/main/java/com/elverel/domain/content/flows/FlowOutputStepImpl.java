/*
 * Read-only view of a flow output step entity. Scalar getters pass straight through to the wrapped
 * entity, while the collection getters build new objects on every call. getDataConnections wraps
 * each connection entity in the nested FlowOutputStepDataConnection. The two getAll methods merge
 * the ids from the step's connections with the step's own single id.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.content.flows.entity.FlowOutputStepDataConnectionEntity;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class FlowOutputStepImpl implements IFlowOutputStep
{
    private final FlowOutputStep m_flowOutputStepEntity;

    public FlowOutputStepImpl(final FlowOutputStep outputStep)
    {
        m_flowOutputStepEntity = outputStep;
    }

    @Override
    public int getId()
    {
        return m_flowOutputStepEntity.getId();
    }

    @Override
    public String getStepId()
    {
        return m_flowOutputStepEntity.getStepId();
    }

    @Override
    public int getFlowId()
    {
        return m_flowOutputStepEntity.getFlowId();
    }

    @Override
    public Integer getDataConnectionId()
    {
        return m_flowOutputStepEntity.getDataConnectionId();
    }

    @Override
    public List<IFlowOutputStepDataConnection> getDataConnections()
    {
        // A new list of new wrappers is built on each call, so results are not cached and reflect
        // the entity's current connections.
        return m_flowOutputStepEntity.getDataConnections()
            .stream()
            .map(FlowOutputStepDataConnection::new)
            .collect(Collectors.toList());
    }

    @Override
    public String getName()
    {
        return m_flowOutputStepEntity.getName();
    }

    @Override
    public int getSiteId()
    {
        return m_flowOutputStepEntity.getSiteId();
    }

    @Override
    public String getLuid()
    {
        return m_flowOutputStepEntity.getLuid();
    }

    @Override
    public Integer getDataRoleId()
    {
        return m_flowOutputStepEntity.getDataRoleId();
    }

    @Override
    public Integer getDatasourceId()
    {
        return m_flowOutputStepEntity.getDatasourceId();
    }

    @Override
    public boolean getIsIncrementalEnabled()
    {
        return m_flowOutputStepEntity.getIsIncrementalEnabled();
    }

    @Override
    public boolean getIsIncrementalDefault()
    {
        return m_flowOutputStepEntity.getIsIncrementalDefault();
    }

    @Override
    public FlowOutputOperationType getOutputOperationType()
    {
        return m_flowOutputStepEntity.getOutputOperationType();
    }

    @Override
    public FlowOutputOperationType getIncrementalOutputOperationType()
    {
        return m_flowOutputStepEntity.getIncrementalOutputOperationType();
    }

    @Override
    public Set<Integer> getAllDatasourceIds()
    {
        // Connection datasource ids that are null are dropped, and the step's own datasource id is
        // added only if present. For example, connections with 5, null and 5 plus a step id of 8
        // give {5, 8}.
        Set<Integer> allDatasourceIds = m_flowOutputStepEntity.getDataConnections().stream()
            .map(FlowOutputStepDataConnectionEntity::getDatasourceId).filter(Objects::nonNull)
            .collect(Collectors.toSet());
        if(m_flowOutputStepEntity.getDatasourceId() != null) {
            allDatasourceIds.add(m_flowOutputStepEntity.getDatasourceId());
        }
        return allDatasourceIds;
    }

    @Override
    public Set<Integer> getAllDataConnectionIds() {
        // Unlike getAllDatasourceIds, the connection ids are not filtered for null. The step's own
        // connection id is added only when it is non-null, and duplicates collapse in the set.
        Set<Integer> allDataConnectionIds = m_flowOutputStepEntity.getDataConnections().stream()
            .map(FlowOutputStepDataConnectionEntity::getDataConnectionId)
            .collect(Collectors.toSet());

        if(m_flowOutputStepEntity.getDataConnectionId() != null) {
            allDataConnectionIds.add(m_flowOutputStepEntity.getDataConnectionId());
        }

        return allDataConnectionIds;
    }

    /**
     * Adapts a single connection entity to the interface type returned by getDataConnections.
     */
    public static class FlowOutputStepDataConnection implements IFlowOutputStep.IFlowOutputStepDataConnection {

        private final FlowOutputStepDataConnectionEntity m_flowOutputStepDataConnectionEntity;

        public FlowOutputStepDataConnection(final FlowOutputStepDataConnectionEntity flowOutputStepDataConnectionEntity) {
            m_flowOutputStepDataConnectionEntity = flowOutputStepDataConnectionEntity;
        }

        @Override
        public int getDataConnectionId() {
            return m_flowOutputStepDataConnectionEntity.getDataConnectionId();
        }

        @Override
        public Optional<Integer> getDatasourceId() {
            // The entity's datasource id may be null, so it is exposed as an Optional instead.
            return Optional.ofNullable(m_flowOutputStepDataConnectionEntity.getDatasourceId());
        }
    }
}
