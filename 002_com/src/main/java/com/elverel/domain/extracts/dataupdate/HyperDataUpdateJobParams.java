package com.elverel.domain.extracts.dataupdate;

import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateAction;

import java.util.List;

/**
 * What a data update job does: the actions to apply, to the extract of which connection, for which
 * user, and the source data uploaded for them. Kept as JSON with the job.
 */
public class HyperDataUpdateJobParams {
    private String m_connectionLuid;
    private int m_userId;
    private List<HyperDataUpdateAction> m_actions;
    private List<SourceArtifact> m_sourceArtifacts;

    /**
     * For JSON deserialization.
     */
    public HyperDataUpdateJobParams() {
    }

    public HyperDataUpdateJobParams(String connectionLuid, int userId, List<HyperDataUpdateAction> actions) {
        m_connectionLuid = connectionLuid;
        m_userId = userId;
        m_actions = actions;
    }

    public String getConnectionLuid() {
        return m_connectionLuid;
    }

    public void setConnectionLuid(String connectionLuid) {
        m_connectionLuid = connectionLuid;
    }

    public int getUserId() {
        return m_userId;
    }

    public void setUserId(int userId) {
        m_userId = userId;
    }

    public List<HyperDataUpdateAction> getActions() {
        return m_actions;
    }

    public void setActions(List<HyperDataUpdateAction> actions) {
        m_actions = actions;
    }

    /**
     * Null until the source data is uploaded.
     */
    public List<SourceArtifact> getSourceArtifacts() {
        return m_sourceArtifacts;
    }

    public void setSourceArtifacts(List<SourceArtifact> sourceArtifacts) {
        m_sourceArtifacts = sourceArtifacts;
    }
}
