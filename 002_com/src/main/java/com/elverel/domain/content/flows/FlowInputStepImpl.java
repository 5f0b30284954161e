/*
 * Read-only view of a flow input step: the constructor keeps the given FlowInputStep reference,
 * and each getter returns the matching field of that entity.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.FlowInputStep;

public class FlowInputStepImpl implements IFlowInputStep {

  private final FlowInputStep m_flowInputStepEntity;

  public FlowInputStepImpl(FlowInputStep inputStep) {
    m_flowInputStepEntity = inputStep;
  }

  public int getId() {
    return m_flowInputStepEntity.getId();
  }

  public String getStepId() {
    return m_flowInputStepEntity.getStepId();
  }

  public int getFlowId() {
    return m_flowInputStepEntity.getFlowId();
  }

  /**
   * Returned boxed as the entity gives it, unlike the int getters, so callers must allow for a
   * null connection id.
   */
  public Integer getDataConnectionId() {
    return m_flowInputStepEntity.getDataConnectionId();
  }

  public String getName() {
    return m_flowInputStepEntity.getName();
  }

  public int getSiteId() {
    return m_flowInputStepEntity.getSiteId();
  }

  public String getLuid() {
    return m_flowInputStepEntity.getLuid();
  }
}
