/*
 * Describes one step when a linked task is created or updated: its step number, content type and
 * id, and whether a failure stops downstream steps. It also carries action, task, data quality
 * warning, email and subscription settings. ILinkedTaskService.createLinkedTask and
 * updateLinkedTask each take a list of these. The constructor stores each argument as given and
 * the getters return it; no field is checked or defaulted.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.content.flows.subscriptions.SubscriptionParams;

public class LinkedTaskStepParams {
  private final int m_stepNumber;
  private final ILinkedTaskStep.ContentType m_contentType;
  private final int m_contentId;
  private final boolean m_stopDownstreamOnFailure;
  private LinkedTaskActionParams m_linkedTaskActionParams;
  /**
   * Typed as the abstract TaskParams, so it can hold any subclass such as FlowTaskParams; reading
   * flow-specific fields needs a cast after checking the runtime type.
   */
  private TaskParams m_taskParams;
  private DQWParams m_dqwParams;
  /**
   * This is a boxed Boolean, so null is possible and getSendEmailWhenDone() returns it as is.
   */
  private Boolean m_sendEmailWhenDone;
  private SubscriptionParams m_subscriptionParams;
  /**
   * Integer rather than int, so it can be null; getLinkedTaskStepId() returns it unchanged.
   */
  private final Integer m_linkedTaskStepId;

  public LinkedTaskStepParams(int stepNumber,
                              ILinkedTaskStep.ContentType contentType,
                              int contentId,
                              boolean stopDownstreamOnFailure,
                              LinkedTaskActionParams linkedTaskActionParams,
                              TaskParams taskParams,
                              DQWParams dqwParams,
                              Boolean sendEmailWhenDone,
                              SubscriptionParams subscriptionParams,
                              Integer linkedTaskStepId) {

    this.m_stepNumber = stepNumber;
    this.m_contentType = contentType;
    this.m_contentId = contentId;
    this.m_stopDownstreamOnFailure = stopDownstreamOnFailure;
    this.m_linkedTaskActionParams = linkedTaskActionParams;
    this.m_taskParams = taskParams;
    this.m_dqwParams = dqwParams;
    this.m_sendEmailWhenDone = sendEmailWhenDone;
    this.m_subscriptionParams = subscriptionParams;
    this.m_linkedTaskStepId = linkedTaskStepId;
  }

  public int getStepNumber() {
    return m_stepNumber;
  }

  public int getContentId() {
    return m_contentId;
  }

  public boolean getStopDownstreamOnFailure() {
    return this.m_stopDownstreamOnFailure;
  }

  public ILinkedTaskStep.ContentType getContentType() {
    return this.m_contentType;
  }

  public LinkedTaskActionParams getLinkedTaskActionParams() {
    return this.m_linkedTaskActionParams;
  }

  public TaskParams getTaskParams() {
    return this.m_taskParams;
  }

  public DQWParams getDQWParams() {
    return this.m_dqwParams;
  }

  public Boolean getSendEmailWhenDone() {
    return m_sendEmailWhenDone;
  }

  public SubscriptionParams getSubscriptionParams() {
    return m_subscriptionParams;
  }

  public Integer getLinkedTaskStepId() {
    return m_linkedTaskStepId;
  }
}
