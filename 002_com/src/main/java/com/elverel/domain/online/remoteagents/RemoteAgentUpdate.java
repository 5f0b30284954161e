package com.elverel.domain.online.remoteagents;

/**
 * Describes the update to be made to a remote agent. Only updatable attributes are set.
 */
public class RemoteAgentUpdate {
    private final String m_agentName;
    /**
     * Boxed and null until set, so null means leave unchanged rather than false.
     */
    private Boolean m_pooled;
    private String m_poolId;

    public RemoteAgentUpdate(String agentName) {
        m_agentName = agentName;
        m_pooled = null;  //only set updated attributes
        m_poolId = null; //only set updated pool
    }

    /**
     * The getters are package-private, so only this package reads an update.
     */
    String getAgentName() {
        return m_agentName;
    }

    /**
     * Sets or updates "pooled" attribute of an agent
     *
     * @param pooled Pass <code>true</code> if an agent belongs to a pool, <code>false</code> otherwise
     */
    public void setPooled(boolean pooled) {
        m_pooled = pooled;
    }

    Boolean isPooled() {
        return m_pooled;
    }

    /**
     * Sets or updates pool ID of an agent.
     *
     * @param poolId ID of a pool to assign to the agent
     */
    public void setPoolId(String poolId) {
        m_poolId = poolId;
    }

    /**
     * Null means no pool change was requested. After setPoolId(null), an update looks exactly the
     * same.
     */
    String getPoolId() {
        return m_poolId;
    }
}
