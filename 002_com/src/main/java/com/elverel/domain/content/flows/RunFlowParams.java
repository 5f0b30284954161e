/*
 * Pairs a flow id with its flow parameter set for IFlowService.runFlow; the set reference is
 * stored as given, not copied.
 */
package com.elverel.domain.content.flows;

import java.util.Set;

public class RunFlowParams {
   private final int m_id;
   private final Set<FlowParameterParams> m_flowParameters;

   public RunFlowParams(int id, Set<FlowParameterParams> flowParameters) {
      m_id = id;
      m_flowParameters = flowParameters;
   }

   public int getId() {return m_id;}
   public Set<FlowParameterParams> getFlowParameters() {return m_flowParameters;}
}
