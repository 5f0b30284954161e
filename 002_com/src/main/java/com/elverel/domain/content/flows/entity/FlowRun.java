package com.elverel.domain.content.flows.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Generated;
import org.hibernate.annotations.GenerationTime;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "flow_runs")
@SuppressWarnings("PMD.UnusedPrivateField")
public class FlowRun implements Serializable {
    public FlowRun() {

    }

    @SequenceGenerator(
            name = "FlowRunIdGenerator",
            sequenceName = "flow_runs_id_seq"
    )
    @Id

    @GeneratedValue(generator = "FlowRunIdGenerator")
    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    @Column(name = "flow_id")
    public int getFlowId() {
        return m_flowId;
    }

    public void setFlowId(int flowId) {
        m_flowId = flowId;
    }

    @Column(name = "user_id")
    public Integer getUserId() {
        return m_userId;
    }

    public void setUserId(Integer userId) {
        m_userId = userId;
    }


    @Column(name = "flow_processor_run_id")
    public String getFlowProcessorRunId() {
        return m_flowProcessorRunId;
    }

    public void setFlowProcessorRunId(String flowProcessorRunId) {
        m_flowProcessorRunId = flowProcessorRunId;
    }

    @ManyToOne
    @JoinColumn(name = "flow_run_spec_id")
    public FlowRunSpec getFlowRunSpec() {
        return m_flowRunSpec;
    }

    public void setFlowRunSpec(FlowRunSpec flowRunSpec) {
        m_flowRunSpec = flowRunSpec;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "started_at")
    public Date getStartedAt() {
        return m_startedAt;
    }

    public void setStartedAt(Date startedAt) {
        m_startedAt = startedAt;
    }


    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "completed_at")
    public Date getCompletedAt() {
        return m_completedAt;
    }

    public void setCompletedAt(Date completedAt) {
        m_completedAt = completedAt;
    }


    @Column(name = "task_id")
    public Integer getTaskId() {
        return m_taskId;
    }

    public void setTaskId(Integer taskId) {
        m_taskId = taskId;
    }

    @Column(name = "progress")
    public int getProgress() {
        return m_progress;
    }

    public void setProgress(int progress) {
        m_progress = progress;
    }

    @Column(name = "finish_code")
    public FinishCode getFinishCode() {
        return FinishCode.fromIntValue(m_finishCode);
    }

    public void setFinishCode(FinishCode finishCode) {
        if (finishCode == null)
            return; // A null code leaves the stored value unchanged.
        m_finishCode = finishCode.getValue();
    }

    @Column(name = "notes")
    public String getNotes() {
        return m_notes;
    }

    public void setNotes(String notes) {
        m_notes = notes;
    }

    public void addNote(String notes) {
        if (notes == null || notes.equals(""))
            return;
        if (m_notes == null || m_notes.equals("")) {
            m_notes = notes;
        } else {
            m_notes = m_notes + "\n" + notes;
        }
    }

    @Column(name = "background_job_id")
    public Integer getBackgroundJobId() {
        return m_backgroundJobId;
    }

    public void setBackgroundJobId(Integer backgroundJobId) {
        m_backgroundJobId = backgroundJobId;
    }

    // String view of the luid; the mapped column is the UUID below.
    @Transient
    public String getLuid() {
        UUID luid = getLuidUUID();
        return luid == null ? null : luid.toString();
    }

    @Transient
    public void setLuid(String luid) {
        setLuidUUID(UUID.fromString(luid));
    }

    @Type(type = "pg-uuid") // DO NOT REMOVE
    @Generated(GenerationTime.INSERT)
    @Column(name = "luid")
    private UUID getLuidUUID() {
        return m_luid;
    }

    public void setLuidUUID(UUID luid) {
        m_luid = luid;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(final Integer siteId) {
        m_siteId = siteId;
    }

    @Column(name = "attachment_sos_id")
    public String getAttachmentSosId() {
        return m_attachmentSosId;
    }

    public void setAttachmentSosId(String attachmentSosId) {
        m_attachmentSosId = attachmentSosId;
    }


    private int m_id;
    private int m_flowId;
    private String m_flowProcessorRunId;
    private FlowRunSpec m_flowRunSpec;
    private Date m_startedAt;
    private Date m_completedAt;
    private Integer m_taskId;
    private int m_progress;
    private int m_finishCode;
    private String m_notes;
    private Integer m_backgroundJobId;

    private UUID m_luid;
    private Integer m_userId;
    private Integer m_siteId;
    private String m_attachmentSosId;

}
