/*
 * Holds the identifiers and finish code of one flow run, all set by the constructor and never
 * changed afterwards. equals and hashCode compare the run id, the owner user id at start, the task
 * id and the finish code, but not the background job id. As a result, two instances that differ
 * only in background job id are equal and hash alike.
 */
package com.elverel.domain.content.flows.common.metadata;

import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.metadata.IFlowRunDetails;

import java.util.Objects;

public class FlowRunCommonDetails implements IFlowRunDetails{

  private int m_flowRunId;
  private int m_ownerUserIdAtStart;
  /**
   * The only nullable identifier; the run, owner and background job ids are primitives and cannot
   * be null.
   */
  private Integer m_taskId;
  private int m_backgroundJobId;
  private IFlowService.FinishCode m_finishCode;

  public FlowRunCommonDetails(int inFlowRunId, int inOwnerUserIdAtStart, Integer inTaskId, int inBackgroundJobId,
                        IFlowService.FinishCode inFinishCode) {
    m_flowRunId = inFlowRunId;
    m_ownerUserIdAtStart = inOwnerUserIdAtStart;
    m_taskId = inTaskId;
    m_backgroundJobId = inBackgroundJobId;
    m_finishCode = inFinishCode;
  }

  /**
   * Boxes the primitive id, so the returned Integer is never null.
   */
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

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FlowRunCommonDetails that = (FlowRunCommonDetails) o;
    // The task id goes through Objects.equals because it may be null; the finish code uses ==
    // since it is an enum constant.
    return m_flowRunId == that.m_flowRunId && m_ownerUserIdAtStart == that.m_ownerUserIdAtStart && Objects.equals(m_taskId, that.m_taskId) && m_finishCode == that.m_finishCode;
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_flowRunId, m_ownerUserIdAtStart, m_taskId, m_finishCode);
  }
}
