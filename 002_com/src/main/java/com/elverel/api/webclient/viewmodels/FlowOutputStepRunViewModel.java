/*
 * Presents one run of a flow output step as client-facing values: ids as decimal strings, start
 * and completion times in ISO 8601, a status derived from progress and finish code, and the rows
 * produced. The constructor converts the run's errors into FlowRunErrorViewModel once and copies
 * the incremental flag, which the setter can later override. The optional parameter runs are
 * passed through unchanged.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.impl.WebClientAppUtils;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.flows.IFlowOutputStepRun;

import java.util.List;
import java.util.stream.Collectors;

public class FlowOutputStepRunViewModel {

    public FlowOutputStepRunViewModel(IFlowOutputStepRun flowOutputStepRun)
    {
        // Delegates with null, so getRelevantParameterRuns returns null for view models built this
        // way.
        this(flowOutputStepRun, null);
    }

    public FlowOutputStepRunViewModel(IFlowOutputStepRun flowOutputStepRun, List<FlowParameterRunViewModel> relevantParameterRuns) {
        m_flowOutputStepRun = flowOutputStepRun;
        // A null error collection stays null rather than becoming an empty list. Otherwise each
        // error is wrapped in stream order, and the list is built once, so later changes to the
        // run's errors are not seen.
        m_errors = flowOutputStepRun.getFlowRunErrors() == null ? null : flowOutputStepRun.getFlowRunErrors().stream().map(f->new FlowRunErrorViewModel(f)).collect(Collectors.toList());
        // The flag is copied at construction. getIsIncremental reads this copy, which
        // setIsIncremental may replace, not the underlying run.
        m_isIncremental = flowOutputStepRun.getIsIncremental();
        m_relevantParameterRuns = relevantParameterRuns;
    }

    public String getId()
    {
        return Integer.toString(m_flowOutputStepRun.getId());
    }

    public String getFlowId()
    {
        return Integer.toString(m_flowOutputStepRun.getFlowId());
    }

    public String getStartedAt(){
        return TimeFormats.ISO8601.formatDate(m_flowOutputStepRun.getStartedAt());
    }

    public String getCompletedAt(){
        return TimeFormats.ISO8601.formatDate(m_flowOutputStepRun.getCompletedAt());
    }

    public String getStatus(){
        // WebClientAppUtils combines the run's progress and finish code into one status string.
        return WebClientAppUtils.convertFlowProgressAndFinishCodeToStatus(m_flowOutputStepRun.getProgress(), m_flowOutputStepRun.getFinishCode());
    }

    /**
     * If getFlowRun() returns null, this throws NullPointerException. The same holds for
     * getFlowOutputStep() in getFlowOutputStepId.
     */
    public String getFlowRunId() { return Integer.toString(m_flowOutputStepRun.getFlowRun().getId()); }

    public String getFlowOutputStepId(){
        return Integer.toString(m_flowOutputStepRun.getFlowOutputStep().getId());
    }

    /**
     * Returned as a boxed Long straight from the run, so it can be null.
     */
    public Long getRowsProduced() { return m_flowOutputStepRun.getRowsProduced(); }

    public List<FlowRunErrorViewModel> getErrors() { return m_errors; }

    public boolean getIsIncremental(){
        return m_isIncremental;
    }

    public void setIsIncremental(boolean isIncremental)
    {
        m_isIncremental = isIncremental;
    }

    public List<FlowParameterRunViewModel> getRelevantParameterRuns(){
        return m_relevantParameterRuns;
    }

    final IFlowOutputStepRun m_flowOutputStepRun;

    final List<FlowParameterRunViewModel> m_relevantParameterRuns;

    final List<FlowRunErrorViewModel> m_errors;

    boolean m_isIncremental = false;
}
