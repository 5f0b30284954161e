package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.flows.IFlowOutputStep;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Viewmodel for representing a flow output step
 */
public class FlowOutputStepViewModel
{
    /**
     * Non-static so that it can read the outer m_datasourceIdsToUnifiedDataConnectionIds;
     * instances must be created through an enclosing FlowOutputStepViewModel, as getConnectionIds
     * does.
     */
    public class ConnectionIdViewModel
    {
        private final IFlowOutputStep.IFlowOutputStepDataConnection m_flowOutputStepDataConnection;

        public ConnectionIdViewModel( IFlowOutputStep.IFlowOutputStepDataConnection flowOutputStepDataConnection )
        {
            m_flowOutputStepDataConnection = flowOutputStepDataConnection;
        }

        public String getDatasourceId()
        {
            // Returns the mapped id only when the map exists, the connection carries a datasource
            // id and that id has an entry. For example, datasource 7 mapped to 42 yields "42",
            // while an unmapped 7 or a null map yields an empty string.
            if ( m_datasourceIdsToUnifiedDataConnectionIds != null
                    && !m_flowOutputStepDataConnection.getDatasourceId().isEmpty()
                    && m_datasourceIdsToUnifiedDataConnectionIds.get( m_flowOutputStepDataConnection.getDatasourceId().get() ) != null )
            {
                return Integer.toString( m_datasourceIdsToUnifiedDataConnectionIds.get( m_flowOutputStepDataConnection.getDatasourceId().get() ) );
            }
            return "";
        }

        public String getConnectionId()
        {
            return Integer.toString( m_flowOutputStepDataConnection.getDataConnectionId() );
        }
    }

    private final IFlowOutputStep m_flowOutputStep;
    /**
     * Null when built through the (step, flag) or one-argument constructor; every datasource
     * lookup then returns an empty string.
     */
    private final Map<Integer, Integer> m_datasourceIdsToUnifiedDataConnectionIds;
    /**
     * When true, getName returns an empty string; only the four-argument constructor and the
     * (step, flag) constructor can set it.
     */
    private boolean m_shouldObfuscate = false;
    /**
     * Returned as given by getRelevantParameters; null when built through a constructor that omits
     * it.
     */
    private final List<FlowParameterViewModel> m_relevantParameters;

    public FlowOutputStepViewModel( final IFlowOutputStep flowOutputStep,
            final Map<Integer, Integer> datasourceIdsToUnifiedDataConnectionIds, final List<FlowParameterViewModel> relevantParameters )
    {
        this( flowOutputStep, datasourceIdsToUnifiedDataConnectionIds, false,  relevantParameters);
    }

    /**
     * Leaves the id map and relevant parameters null, so getDatasourceId here and in each
     * ConnectionIdViewModel returns an empty string, and getRelevantParameters returns null.
     */
    public FlowOutputStepViewModel( final IFlowOutputStep flowOutputStep, boolean shouldObfuscate )
    {
        this( flowOutputStep, null, shouldObfuscate, null );
    }

    /**
     * Every other constructor delegates here, directly or through the three-argument one.
     */
    public FlowOutputStepViewModel( final IFlowOutputStep flowOutputStep, final Map<Integer, Integer> datasourceIdsToUnifiedDataConnectionIds,
                                                                            final boolean shouldObfuscate, final List<FlowParameterViewModel> relevantParameters )
    {
        m_flowOutputStep = flowOutputStep;
        m_datasourceIdsToUnifiedDataConnectionIds = datasourceIdsToUnifiedDataConnectionIds;
        m_shouldObfuscate = shouldObfuscate;
        m_relevantParameters = relevantParameters;
    }

    public FlowOutputStepViewModel( final IFlowOutputStep flowOutputStep )
    {
        this( flowOutputStep, null, null );
    }

    public FlowOutputStepViewModel( final IFlowOutputStep flowOutputStep, final Map<Integer, Integer> datasourceIdsToUnifiedConnectionIds )
    {
        this( flowOutputStep, datasourceIdsToUnifiedConnectionIds, null );
    }

    public String getId()
    {
        return Integer.toString( m_flowOutputStep.getId() );
    }

    public String getName()
    {
        return m_shouldObfuscate ? "" : m_flowOutputStep.getName();
    }

    public String getFlowId()
    {
        return Integer.toString( m_flowOutputStep.getFlowId() );
    }

    public String getConnectionId()
    {
        // An absent data connection id becomes an empty string rather than the text "null".
        return m_flowOutputStep.getDataConnectionId() == null ? "" : Integer.toString( m_flowOutputStep.getDataConnectionId() );
    }

    public String getDatasourceId()
    {
        // Same three checks as the nested class, but here the step's datasource id is a nullable
        // Integer rather than an Optional.
        if( m_datasourceIdsToUnifiedDataConnectionIds != null && m_flowOutputStep.getDatasourceId() != null
                && m_datasourceIdsToUnifiedDataConnectionIds.get( m_flowOutputStep.getDatasourceId() ) != null )
        {
            return Integer.toString( m_datasourceIdsToUnifiedDataConnectionIds.get( m_flowOutputStep.getDatasourceId() ) );
        }
        return "";
    }

    public String getDataRoleId()
    {
        Integer id =  m_flowOutputStep.getDataRoleId();
        return id == null ? "" : Integer.toString( id );
    }

    public boolean getIsIncrementalEnabled()
    {
        return m_flowOutputStep.getIsIncrementalEnabled();
    }

    public boolean getIsIncrementalDefault()
    {
        return m_flowOutputStep.getIsIncrementalDefault();
    }

    /**
     * Enum name() gives the constant's declared identifier, unaffected by any toString override.
     */
    public String getOutputOperationType()
    {
        return m_flowOutputStep.getOutputOperationType().name();
    }

    public String getIncrementalOutputOperationType()
    {
        return m_flowOutputStep.getIncrementalOutputOperationType().name();
    }

    /**
     * Builds a new list on every call; each element reads this object's id map when its own
     * getDatasourceId is called.
     */
    public List<ConnectionIdViewModel> getConnectionIds()
    {
        return m_flowOutputStep.getDataConnections()
                .stream()
                .map( dataConnection -> new ConnectionIdViewModel( dataConnection ) )
                .collect( Collectors.toList() );
    }

    public List<FlowParameterViewModel> getRelevantParameters()
    {
        return m_relevantParameters;
    }
}
