/*
 * Presents a flow run to the web client, with ids as strings, times formatted as ISO 8601, and a
 * status derived from progress and finish code. Start and completion times set on the view model
 * are used only when the run itself has none. A time recorded on the run therefore takes priority.
 * The list of relevant parameter runs is null when built with the one-argument constructor.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.impl.WebClientAppUtils;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.flows.IFlowRun;

import java.util.Date;
import java.util.List;

public class FlowRunViewModel
{
    final IFlowRun m_flowRun;
    final List<FlowParameterRunViewModel> m_relevantParameterRuns; // can be null
    /**
     * Not final; stays null unless setStartedAt is called, as m_completedAt does for
     * setCompletedAt.
     */
    Date m_startedAt;
    Date m_completedAt;

    public FlowRunViewModel( IFlowRun flowRun )
    {
        this( flowRun, null );
    }

    public FlowRunViewModel( IFlowRun flowRun, List<FlowParameterRunViewModel> relevantParameterRuns )
    {
        m_flowRun = flowRun;
        m_relevantParameterRuns = relevantParameterRuns;
    }

    public String getId()
    {
        return Integer.toString( m_flowRun.getId() );
    }

    public String getFlowId()
    {
        return Integer.toString( m_flowRun.getFlowId() );
    }

    public String getStartedAt()
    {
        // For example, with the run's own start null and a supplied start set, the supplied one is
        // formatted; once the run records a start, that value is used instead.
        Date date = m_startedAt != null && m_flowRun.getStartedAt() == null ? m_startedAt : m_flowRun.getStartedAt();
        return TimeFormats.ISO8601.formatDate( date );
    }

    // Used as startedAt only while the flow run itself has none
    public void setStartedAt( Date startedAt )
    {
        m_startedAt = startedAt;
    }

    public String getCompletedAt()
    {
        Date date = m_completedAt != null && m_flowRun.getCompletedAt() == null ? m_completedAt : m_flowRun.getCompletedAt();
        return TimeFormats.ISO8601.formatDate( date );
    }

    // Used as completedAt only while the flow run itself has none
    public void setCompletedAt( Date completedAt )
    {
        m_completedAt = completedAt;
    }

    public String getStatus()
    {
        // Delegates the mapping of progress and finish code to a status string to
        // WebClientAppUtils.
        return WebClientAppUtils.convertFlowProgressAndFinishCodeToStatus( m_flowRun.getProgress(), m_flowRun.getFinishCode() );
    }

    public String getTaskId()
    {
        // A run with no task id yields an empty string rather than the text "null".
        if ( m_flowRun.getTaskId() == null )
        {
            return "";
        }
        return Integer.toString( m_flowRun.getTaskId() );
    }

    public String getTriggerType()
    {
        // Requires the run to have a flow run spec with a trigger type; that type's toString() is
        // returned unchanged.
        return m_flowRun.getFlowRunSpec().getTriggerType().toString();
    }

    public List<FlowParameterRunViewModel> getRelevantParameterRuns()
    {
        return m_relevantParameterRuns;
    }
}
