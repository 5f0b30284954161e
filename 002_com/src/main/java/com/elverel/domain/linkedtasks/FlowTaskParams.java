/*
 * Extends the abstract TaskParams base with the settings for running a flow as a linked task step:
 * the flow id, whether to run all outputs, an incremental flag, the chosen output step ids,
 * per-output-step settings and parameter values. The constructor stores each argument as given,
 * and the getters return the same references. The constructor takes the per-step map before the id
 * list, the reverse of the field order, so callers must follow the constructor signature when
 * passing them.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.content.flows.FlowParameterParams;
import com.elverel.domain.content.flows.FlowRunSpecOutputStepParams;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Flow specific TaskParams
 */
public class FlowTaskParams extends TaskParams {
  private final int m_flowId;
  private final boolean m_runAllOutputs;
  /**
   * This is a boxed Boolean, so null is possible and getIsIncremental() returns it as is; callers
   * that unbox it must handle that case.
   */
  private final Boolean m_isIncremental;
  private final List<Integer> m_flowOutputStepIds;
  private final Map<Integer, FlowRunSpecOutputStepParams> m_flowRunSpecOutputStepParams;
  private final Set<FlowParameterParams> m_flowParameterParams;

  public FlowTaskParams(int flowId,
                        boolean runAllOutputs,
                        Boolean isIncremental,
                        Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParams,
                        List<Integer> flowOutputStepIds,
                        Set<FlowParameterParams> flowParameterParams) {
    super();
    m_flowId = flowId;
    m_runAllOutputs = runAllOutputs;
    m_isIncremental = isIncremental;
    m_flowOutputStepIds = flowOutputStepIds;
    m_flowRunSpecOutputStepParams = flowRunSpecOutputStepParams;
    m_flowParameterParams = flowParameterParams;
  }

  public int getFlowId() {
    return m_flowId;
  }

  public Boolean getIsIncremental() {
    return m_isIncremental;
  }

  public boolean getRunAllOutputs() {
    return m_runAllOutputs;
  }

  public List<Integer> getFlowOutputStepIds() {
    return m_flowOutputStepIds;
  }

  public Map<Integer, FlowRunSpecOutputStepParams> getFlowRunSpecOutputStepParams() {
    return m_flowRunSpecOutputStepParams;
  }

  public Set<FlowParameterParams> getParameterParams() {
    return m_flowParameterParams;
  }
}
