/*
 * Describes a task that runs a flow, on top of TaskViewModel's task fields: which outputs to run,
 * per-output-step parameters, the flow run spec, parameter values and suspension status. Two
 * shorter constructors feed one full constructor. The @JsonCreator one builds an instance with no
 * task, last run time, status or parameter runs, while the ten-argument one builds an instance
 * with empty parameter lists. Getters return stored values as they are, except that output step
 * ids are turned into strings and the flow parameter list never comes back null.
 */
package com.elverel.api.webclient.viewmodels.linkedTasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.api.webclient.viewmodels.FlowParameterParamsViewModel;
import com.elverel.api.webclient.viewmodels.FlowParameterRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowParameterViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunSpecOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.TaskViewModel;
import com.elverel.domain.backgroundjobs.ITask;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RunFlowTaskBaseViewModel extends TaskViewModel
{
    private final boolean m_runAllOutputs;
    private final Boolean m_isRunAllIncremental;
    private final Integer m_flowRunSpecId;
    private final List<Integer> m_flowOutputStepIds;
    private final Map<Integer, FlowRunSpecOutputStepViewModel> m_flowRunSpecOutputStepParamsMap;
    private final List<FlowParameterRunViewModel> m_flowParameters;
    private final boolean m_suspended;
    private final String m_status;
    private final List<FlowParameterParamsViewModel> m_flowParameterParams;
    private final List<FlowParameterViewModel> m_flowParameterViewModels;


    /**
     * Only this constructor sets every field, and the other two delegate here with defaults, so a
     * new field must be threaded through both this(...) calls.
     */
    public RunFlowTaskBaseViewModel(ITask task,
                                    Date lastRunAt,
                                    Integer targetId,
                                    boolean runAllOutputs,
                                    Boolean isRunAllIncremental,
                                    List<Integer> flowOutputStepIds,
                                    Map<Integer, FlowRunSpecOutputStepViewModel> flowRunSpecOutputStepParamsMap,
                                    List<FlowParameterRunViewModel> flowParameters,
                                    Integer flowRunSpecId,
                                    boolean suspended,
                                    String status,
                                    List<FlowParameterParamsViewModel> parameterParamsViewModels,
                                    List<FlowParameterViewModel> flowParameterViewModels)
    {
        super(task, lastRunAt, targetId);
        m_flowRunSpecId = flowRunSpecId;
        m_runAllOutputs = runAllOutputs;
        m_isRunAllIncremental = isRunAllIncremental;
        m_flowOutputStepIds = flowOutputStepIds;
        m_flowRunSpecOutputStepParamsMap = flowRunSpecOutputStepParamsMap;
        m_flowParameters = flowParameters;
        m_suspended = suspended;
        m_status = status;
        m_flowParameterParams = parameterParamsViewModels;
        m_flowParameterViewModels = flowParameterViewModels;
    }

    @JsonCreator
    public RunFlowTaskBaseViewModel(@JsonProperty("targetId") Integer targetId,
                                    @JsonProperty("runAllOutputs") boolean runAllOutputs,
                                    @JsonProperty("isRunAllIncremental") Boolean isRunAllIncremental,
                                    @JsonProperty("flowOutputStepIds") List<Integer> flowOutputStepIds,
                                    @JsonProperty("flowRunSpecOutputStepParamsMap") Map<Integer, FlowRunSpecOutputStepViewModel> flowRunSpecOutputStepParamsMap,
                                    @JsonProperty("flowRunSpecId") Integer flowRunSpecId,
                                    @JsonProperty("parameterParams") List<FlowParameterParamsViewModel> parameterParams)
    {
        // Request JSON carries no task, run time, suspension or status, so task and lastRunAt are
        // null, suspended is false and status is null. Parameter runs and parameter view models
        // stay null. parameterParams is whatever the body held, which is null when the key is
        // absent.
        this(null, null, targetId, runAllOutputs, isRunAllIncremental, flowOutputStepIds, flowRunSpecOutputStepParamsMap, null, flowRunSpecId, false, null, parameterParams, null);
    }

    public RunFlowTaskBaseViewModel(ITask task,
                                    Date lastRunAt,
                                    Integer targetId,
                                    boolean runAllOutputs,
                                    Boolean isRunAllIncremental,
                                    List<Integer> flowOutputStepIds,
                                    Map<Integer, FlowRunSpecOutputStepViewModel> flowRunSpecOutputStepParamsMap,
                                    Integer flowRunSpecId,
                                    boolean suspended,
                                    String status)
    {
        // Passes null for parameter runs but empty lists for parameter params and view models, so
        // getFlowParameterParams returns an empty list here rather than null. Arrays.asList() with
        // no arguments gives a fixed-size list, so adding to these lists throws
        // UnsupportedOperationException.
        this(task, lastRunAt, targetId, runAllOutputs, isRunAllIncremental, flowOutputStepIds, flowRunSpecOutputStepParamsMap, null, flowRunSpecId, suspended, status, Arrays.asList(), Arrays.asList());
    }

    public Integer getFlowRunSpecId()
    {
        return m_flowRunSpecId;
    }

    public boolean getRunAllOutputs()
    {
        return m_runAllOutputs;
    }

    /**
     * This is boxed, so null is kept when the JSON key was absent, distinct from false.
     */
    public Boolean getIsRunAllIncremental()
    {
        return m_isRunAllIncremental;
    }

    public List<String> getFlowOutputStepIds()
    {
        // Converts each id to a string, e.g. [3, 17] becomes ["3", "17"]. Each element is unboxed,
        // so a null element throws NullPointerException. A null list gives null.
        if (m_flowOutputStepIds == null)
        {
            return null;
        }
        return m_flowOutputStepIds
                .stream()
                .map(i -> Integer.toString(i))
                .collect(Collectors.toList());
    }

    /**
     * The map is keyed by Integer; when it is built from JSON, Jackson turns the object's string
     * keys into these Integer keys.
     */
    public Map<Integer, FlowRunSpecOutputStepViewModel> getFlowRunSpecOutputStepParamsMap()
    {
        return m_flowRunSpecOutputStepParamsMap;
    }

    public boolean getSuspended()
    {
        return m_suspended;
    }

    public String getStatus()
    {
        return m_status;
    }

    /**
     * This is null only when the instance was built from JSON without parameterParams; the
     * ten-argument constructor supplies an empty list.
     */
    public List<FlowParameterParamsViewModel> getFlowParameterParams()
    {
        return m_flowParameterParams;
    }

    /**
     * This is null from both shorter constructors, which never receive parameter runs; only the
     * full constructor sets it.
     */
    public List<FlowParameterRunViewModel> getFlowParameterRuns()
    {
        return m_flowParameters;
    }

    public List<FlowParameterViewModel> getFlowParameters()
    {
        // null when the instance was built from JSON through the @JsonCreator constructor
        return m_flowParameterViewModels == null ? Arrays.asList() : m_flowParameterViewModels;
    }
}
