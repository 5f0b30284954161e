/*
 * Records the outcome of one flow output step run: step id, start and completion times, progress,
 * finish code, rows produced, notes, and the ids of the datasource, data role and data connection
 * involved. Fields are final and set only through the constructors; the shorter constructor
 * delegates to the full one.
 */
package com.elverel.domain.content.flows;

import java.util.Date;

public class FlowOutputStepRunParams {
    private final String m_flowOutputStepStepId;
    /**
     * Date objects are stored and returned as given, so a caller changing one also changes this
     * record's value.
     */
    private final Date m_startedAt;
    private final Date m_completedAt;
    private final int m_progress;
    private final IFlowService.FinishCode m_finishCode;
    /**
     * This and the boxed id fields may be null, while progress is a plain int.
     */
    private final Long m_rowsProduced;
    private final String m_notes;
    private final Integer m_datasourceId;
    private final Integer m_dataRoleId;
    private final Integer m_dataConnectionId;

    public FlowOutputStepRunParams(String flowOutputStepStepId, Date startedAt, Date completedAt, int progress, IFlowService.FinishCode finishCode, Long rowsProduced, String notes, Integer datasourceId, Integer dataRoleId, Integer dataConnectionId)
    {
        m_flowOutputStepStepId = flowOutputStepStepId;
        m_startedAt = startedAt;
        m_completedAt =completedAt;
        m_progress = progress;
        m_finishCode = finishCode;
        m_rowsProduced = rowsProduced;
        m_notes = notes;
        m_datasourceId = datasourceId;
        m_dataRoleId = dataRoleId;
        m_dataConnectionId = dataConnectionId;
    }

    public FlowOutputStepRunParams(String flowOutputStepStepId, Date startedAt, Date completedAt, int progress, IFlowService.FinishCode finishCode, Long rowsProduced, String notes, Integer datasourceId)
    {
        // Passes null for the data role and data connection ids.
        this(flowOutputStepStepId, startedAt, completedAt, progress, finishCode, rowsProduced, notes, datasourceId, null, null);
    }

    public String getFlowOutputStepStepId() { return m_flowOutputStepStepId; }
    public Date getStartedAt() { return m_startedAt; }
    public Date getCompletedAt() { return m_completedAt; }

    public int getProgress() { return m_progress; }
    public IFlowService.FinishCode getFinishCode() { return m_finishCode; }
    public Long getRowsProduced() { return m_rowsProduced; }
    public String getNotes() { return m_notes; }
    public Integer getDatasourceId() { return m_datasourceId; }
    public Integer getDataRoleId() { return m_dataRoleId; }
    public Integer getDataConnectionId() { return m_dataConnectionId; }
}
