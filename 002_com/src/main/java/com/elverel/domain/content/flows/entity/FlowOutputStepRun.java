/*
 * Maps a row of flow_output_step_runs, which records one run of a flow output step within a flow
 * run. It holds start and completion timestamps, progress, finish code, rows produced, whether the
 * run was incremental, free-text notes and the FlowRunError rows linked to it. It points to its
 * FlowRun and FlowOutputStep through many-to-one joins and also keeps the flow id as a plain
 * column. @Id is on getId, so Hibernate persists through the getters and setters. The finish code
 * is kept as an int and converted to FinishCode at the accessors.
 */
package com.elverel.domain.content.flows.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "flow_output_step_runs")
public class FlowOutputStepRun implements Serializable {
    public FlowOutputStepRun() {

    }

    @SequenceGenerator(
            name = "FlowOutputStepRunIdGenerator",
            sequenceName = "flow_output_step_runs_id_seq"
    )
    @Id

    @GeneratedValue(generator = "FlowOutputStepRunIdGenerator")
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

    @ManyToOne
    @JoinColumn(name = "flow_run_id")
    public FlowRun getFlowRun() {
        return m_flowRun;
    }

    public void setFlowRun(FlowRun flowRun) {
        m_flowRun = flowRun;
    }

    @ManyToOne
    @JoinColumn(name = "flow_output_step_id")
    public FlowOutputStep getFlowOutputStep() {
        return m_flowOutputStep;
    }

    public void setFlowOutputStep(FlowOutputStep flowOutputStep) {
        m_flowOutputStep = flowOutputStep;
    }

    /**
     * TIMESTAMP keeps both the date and the time of day in started_at and completed_at.
     */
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

    @Column(name = "progress")
    public int getProgress() {
        return m_progress;
    }

    public void setProgress(int progress) {
        m_progress = progress;
    }

    @Column(name = "finish_code")
    public FinishCode getFinishCode() {
        // Converts the int code with FinishCode.fromIntValue; before any code is set the field is
        // 0, so the result is fromIntValue(0).
        return FinishCode.fromIntValue(m_finishCode);
    }

    public void setFinishCode(FinishCode finishCode) {
        if (finishCode == null)
            return; // A null code leaves the stored value unchanged.
        m_finishCode = finishCode.getValue();
    }

    /**
     * Long rather than long, so a NULL rows_produced stays null instead of becoming 0.
     */
    @Column(name = "rows_produced")
    public Long getRowsProduced() {
        return m_rowsProduced;
    }

    public void setRowsProduced(Long rowsProduced) {
        m_rowsProduced = rowsProduced;
    }

    @Column(name = "is_incremental")
    public boolean getIsIncremental() {
        return m_isIncremental;
    }

    public void setIsIncremental(boolean isIncremental) {
        m_isIncremental = isIncremental;
    }

    @Column(name = "notes")
    public String getNotes() {
        return m_notes;
    }

    public void setNotes(String notes) {
        m_notes = notes;
    }

    /**
     * Appends a line to the notes. Null or empty input is ignored, and null or empty existing
     * notes are replaced outright. Otherwise a newline joins the two, so notes "load" followed by
     * addNote("done") gives "load\ndone".
     */
    public void addNote(String notes) {
        if (notes == null || notes.equals(""))
            return;
        if (m_notes == null || m_notes.equals("")) {
            m_notes = notes;
        } else {
            m_notes = m_notes + "\n" + notes;
        }
    }

    /**
     * FlowRunError owns the join column named by mappedBy, and no cascade is set, so errors must
     * be saved on their own. EAGER loads them together with the run. The field stays null until it
     * is set or loaded.
     */
    @OneToMany(mappedBy = "flowOutputStepRun", fetch=FetchType.EAGER)
    public Set<FlowRunError> getFlowRunErrors() {
        return m_flowRunErrors;
    }

    public void setFlowRunErrors(Set<FlowRunError> flowRunErrors) {
        m_flowRunErrors = flowRunErrors;
    }

    @Column(name = "site_id")
    public int getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        m_siteId = siteId;
    }


    private int m_id;
    private int m_flowId;
    private FlowRun m_flowRun;
    private FlowOutputStep m_flowOutputStep;
    private Date m_startedAt;
    private Date m_completedAt;
    private int m_progress;
    private int m_finishCode;
    private Long m_rowsProduced;
    private boolean m_isIncremental;
    private String m_notes;
    private int m_siteId;
    private Set<FlowRunError> m_flowRunErrors;

}
