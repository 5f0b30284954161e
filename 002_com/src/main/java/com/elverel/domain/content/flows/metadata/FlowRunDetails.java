/*
 * Records one flow run's identifiers (run id, owner user id at start, task id and background job
 * id) together with its finish code, all set once through the constructor and read back through
 * getters.
 */
package com.elverel.domain.content.flows.metadata;

import com.elverel.domain.content.flows.IFlowService;

import java.util.Objects;

public class FlowRunDetails implements IFlowRunDetails {
  /**
   * The run id and task id are boxed and may be null; the owner and background job ids are
   * primitives and always hold a number, 0 at least.
   */
  private Integer m_flowRunId;
  private int m_ownerUserIdAtStart;
  private Integer m_taskId;
  private int m_backgroundJobId;
  private IFlowService.FinishCode m_finishCode;

  public FlowRunDetails(
    Integer flowRunId,
    int ownerUserIdAtStart,
    Integer taskId,
    int backgroundJobId,
    IFlowService.FinishCode finishCode) {
    m_flowRunId = flowRunId;
    m_ownerUserIdAtStart = ownerUserIdAtStart;
    m_taskId = taskId;
    m_backgroundJobId = backgroundJobId;
    m_finishCode = finishCode;
  }

  public Integer getFlowRunId() {
    return m_flowRunId;
  }

  public int getOwnerUserIdAtStart() {
    return m_ownerUserIdAtStart;
  }

  public Integer getTaskId() {
    return m_taskId;
  }

  public int getBackgroundJobId() {
    return m_backgroundJobId;
  }

  public IFlowService.FinishCode getFinishCode() {
    return m_finishCode;
  }

  /**
   * Equality compares run id, owner, task id and finish code but not the background job id, so two
   * details that differ only in that id are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FlowRunDetails that = (FlowRunDetails) o;
    return Objects.equals(m_flowRunId, that.m_flowRunId) &&
      m_ownerUserIdAtStart == that.m_ownerUserIdAtStart &&
      Objects.equals(m_taskId, that.m_taskId) &&
      m_finishCode == that.m_finishCode;
  }

  /**
   * Hashes the same four fields that equals compares, which keeps equal objects on equal hash
   * codes.
   */
  @Override
  public int hashCode() {
    return Objects.hash(m_flowRunId, m_ownerUserIdAtStart, m_taskId, m_finishCode);
  }
}
