/*
 * Gathers the values that describe one flow run (processor run id, run spec id, run id, user,
 * start and completion times, task, progress, finish code, notes, background job and site) into a
 * set of final fields read back through getters. An instance comes from one of two places. The
 * public constructor has no user id parameter. The nested Builder collects values through chained
 * setters, and its build() hands them to the private constructor, which also takes the user id. No
 * value is checked, and the Date objects are stored as given, so changing a Date after
 * construction changes what its getter returns.
 */
package com.elverel.domain.content.flows;

import java.util.Date;

public class FlowRunParams {

    private final String m_flowProcessorRunId;
    private final Integer m_flowRunId;
    /**
     * Primitive, so unlike the boxed ids it is never null; when the Builder never sets it, it is
     * 0.
     */
    private final int m_flowRunSpecId;
    private final Date m_startedAt;
    private final Date m_completedAt;
    private final Integer m_taskId;
    /**
     * Kept as a plain int; no range is enforced here or in the Builder.
     */
    private final int m_progress;
    private final IFlowService.FinishCode m_finishCode;
    private final String m_notes;
    private final Integer m_backgroundJobId;
    /**
     * Set only by the private constructor; objects made with the public constructor always hold
     * null here.
     */
    private final Integer m_userId;
    private final Integer m_siteId;

    /**
     * Takes every value except the user id, so getUserId on the result always returns null; use
     * the Builder when a user id must be recorded.
     */
    public FlowRunParams(String flowProcessorRunId, int flowRunSpecId, Integer flowRunId, Date startedAt, Date completedAt, Integer taskId, int progress, IFlowService.FinishCode finishCode, String notes, Integer backgroundJobId, Integer siteId) {
        m_flowProcessorRunId = flowProcessorRunId;
        m_flowRunSpecId = flowRunSpecId;
        m_flowRunId = flowRunId;
        m_startedAt = startedAt;
        m_completedAt = completedAt;
        m_taskId = taskId;
        m_progress = progress;
        m_finishCode = finishCode;
        m_notes = notes;
        m_backgroundJobId = backgroundJobId;
        m_userId = null;
        m_siteId = siteId;
    }

    /**
     * Reached only through Builder.build(). It differs from the public overload by the userId
     * argument after flowRunId, and that difference in argument count keeps the two overloads
     * apart.
     */
    private FlowRunParams(String flowProcessorRunId, int flowRunSpecId, Integer flowRunId, Integer userId, Date startedAt, Date completedAt, Integer taskId, int progress, IFlowService.FinishCode finishCode, String notes, Integer backgroundJobId, Integer siteId) {
        m_flowProcessorRunId = flowProcessorRunId;
        m_flowRunSpecId = flowRunSpecId;
        m_flowRunId = flowRunId;
        m_startedAt = startedAt;
        m_completedAt = completedAt;
        m_taskId = taskId;
        m_progress = progress;
        m_finishCode = finishCode;
        m_notes = notes;
        m_backgroundJobId = backgroundJobId;
        m_userId = userId;
        m_siteId = siteId;
    }

    public String getFlowProcessorRunId() {
        return m_flowProcessorRunId;
    }

    public int getFlowRunSpecId() {
        return m_flowRunSpecId;
    }

    public Integer getFlowRunId() {
        return m_flowRunId;
    }

    public Integer getUserId() {
        return m_userId;
    }

    public Date getStartedAt() {
        return m_startedAt;
    }

    public Date getCompletedAt() {
        return m_completedAt;
    }

    public Integer getTaskId() {
        return m_taskId;
    }

    public int getProgress() {
        return m_progress;
    }

    public IFlowService.FinishCode getFinishCode() {
        return m_finishCode;
    }

    public String getNotes() {
        return m_notes;
    }

    public Integer getBackgroundJobId() {
        return m_backgroundJobId;
    }

    public Integer getSiteId() {
        return m_siteId;
    }

    /**
     * Collects the same twelve values as the outer class. Fields that are never set keep Java
     * defaults, so flowRunSpecId and progress become 0 and every other value is null. Each setter
     * returns this for chaining, and build() can be called again, each time making a new
     * FlowRunParams from the current values.
     */
    public static class Builder {

        private String m_flowProcessorRunId;
        private Integer m_flowRunId;
        private int m_flowRunSpecId;
        private Integer m_userId;
        private Date m_startedAt;
        private Date m_completedAt;
        private Integer m_taskId;
        private int m_progress;
        private IFlowService.FinishCode m_finishCode;
        private String m_notes;
        private Integer m_backgroundJobId;
        private Integer m_siteId;

        /**
         * Arguments must follow the private constructor's order, with userId fourth; swapping two
         * Integer values such as taskId and backgroundJobId would still compile, so keep this list
         * in step with that signature.
         */
        public FlowRunParams build() {
            return new FlowRunParams(
                    m_flowProcessorRunId,
                    m_flowRunSpecId,
                    m_flowRunId,
                    m_userId,
                    m_startedAt,
                    m_completedAt,
                    m_taskId,
                    m_progress,
                    m_finishCode,
                    m_notes,
                    m_backgroundJobId,
                    m_siteId
            );
        }

        public Builder setFlowProcessorRunId(String flowProcessorRunId) {
            m_flowProcessorRunId = flowProcessorRunId;
            return this;
        }

        public Builder setFlowRunId(Integer flowRunId) {
            m_flowRunId = flowRunId;
            return this;
        }

        public Builder setFlowRunSpecId(int flowRunSpecId) {
            m_flowRunSpecId = flowRunSpecId;
            return this;
        }

        public Builder setUserId(Integer userId) {
            m_userId = userId;
            return this;
        }

        public Builder setStartedAt(Date startedAt) {
            m_startedAt = startedAt;
            return this;
        }

        public Builder setCompletedAt(Date completedAt) {
            m_completedAt = completedAt;
            return this;
        }

        public Builder setTaskId(Integer taskId) {
            m_taskId = taskId;
            return this;
        }

        public Builder setProgress(int progress) {
            m_progress = progress;
            return this;
        }

        public Builder setFinishCode(IFlowService.FinishCode finishCode) {
            m_finishCode = finishCode;
            return this;
        }

        public Builder setNotes(String notes) {
            m_notes = notes;
            return this;
        }

        public Builder setBackgroundJobId(Integer backgroundJobId) {
            m_backgroundJobId = backgroundJobId;
            return this;
        }

        public Builder setSiteId(Integer siteId) {
            m_siteId = siteId;
            return this;
        }
    }

}
