/*
 * Gathers the flow-related data for one linked task step: the flow, its run spec, latest run,
 * output steps and their runs, the step's task, parameters and an optional data quality trigger.
 * The constructor copies each argument into a field, and the getters return those references
 * unchanged, with no validation or copying. Only the two parameter lists are normalized: a null
 * for either becomes an empty list, so callers of those two getters can iterate without a null
 * check. Every other reference may still be null.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.flows.parameters.IFlowRunSpecParameter;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.dataquality.IDataQualityTrigger;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * DTO to represent all the flow data of a linked task step.
 */
public class FlowData {
  private final IFlowRunSpec m_flowRunSpec;
  private final IFlow m_flow;
  private final IFlowRun m_flowRun;
  private final List<IFlowOutputStepRun> m_flowOutputStepRuns;
  private final List<IFlowOutputStep> m_flowOutputSteps;
  private final ITask m_task;
  private final boolean m_suspended;
  /**
   * Date is mutable and is stored by reference, so a later change to the Date object that was
   * passed in shows through getLastRunAt().
   */
  private final Date m_lastRunAt;
  private final boolean m_shouldObfuscate;
  private final boolean m_canEditDQW;
  /**
   * Unlike the other fields, this one is not final, but nothing in this class reassigns it after
   * construction; it is stored exactly as passed, so it can be null rather than an empty Optional.
   */
  private Optional<IDataQualityTrigger> m_dataQualityTrigger;
  private final ISubscriptionFlow m_subscriptionFlow;
  private final List<IFlowRunSpecParameter> m_flowRunSpecParameters;
  private final List<IFlowParameter> m_flowParameters;

  public FlowData(IFlowRunSpec flowRunSpec,
                  IFlow flow,
                  IFlowRun flowRun,
                  List<IFlowOutputStepRun> flowOutputStepRuns,
                  List<IFlowOutputStep> flowOutputSteps,
                  ITask task,
                  boolean suspended,
                  Date lastRunAt,
                  boolean shouldObfuscate,
                  boolean canEditDQW,
                  Optional<IDataQualityTrigger> dataQualityTrigger,
                  ISubscriptionFlow subscriptionFlow,
                  List<IFlowRunSpecParameter> flowRunSpecParameters,
                  List<IFlowParameter> flowParameters) {
    m_flowRunSpec = flowRunSpec;
    m_flow = flow;
    m_flowRun = flowRun;
    m_flowOutputStepRuns = flowOutputStepRuns;
    m_flowOutputSteps = flowOutputSteps;
    m_task = task;
    m_suspended = suspended;
    m_lastRunAt = lastRunAt;
    m_shouldObfuscate = shouldObfuscate;
    m_canEditDQW = canEditDQW;
    m_dataQualityTrigger = dataQualityTrigger;
    m_subscriptionFlow = subscriptionFlow;

    // Arrays.asList() with no arguments gives a fixed-size empty list, so a caller holding this
    // default cannot add to it; for example, passing null here makes getFlowRunSpecParameters()
    // return a list of size 0.
    m_flowRunSpecParameters = flowRunSpecParameters == null ? Arrays.asList() : flowRunSpecParameters;
    // The same null-to-empty rule applies to the flow parameters, but each list is defaulted on
    // its own, so one getter may return the caller's list while the other returns the empty
    // default.
    m_flowParameters = flowParameters == null ? Arrays.asList() : flowParameters;
  }

  public IFlow getFlow() {
    return m_flow;
  }

  public IFlowRunSpec getFlowRunSpec() {
    return m_flowRunSpec;
  }

  public IFlowRun getFlowRun() {
    return m_flowRun;
  }

  public List<IFlowOutputStepRun> getFlowOutputStepRuns() {
    return m_flowOutputStepRuns;
  }

  public List<IFlowOutputStep> getFlowOutputSteps() {
    return m_flowOutputSteps;
  }

  public ITask getTask() {
    return m_task;
  }

  public boolean getSuspended() {
    return m_suspended;
  }

  public Date getLastRunAt() {
    return m_lastRunAt;
  }

  public boolean getShouldObfuscate() {
    return m_shouldObfuscate;
  }

  public boolean getCanEditDQW() {
    return m_canEditDQW;
  }

  public Optional<IDataQualityTrigger> getDataQualityTrigger() {
    return m_dataQualityTrigger;
  }

  public ISubscriptionFlow getSubscriptionFlow() {
    return m_subscriptionFlow;
  }

  public List<IFlowRunSpecParameter> getFlowRunSpecParameters() {
    return m_flowRunSpecParameters;
  }

  public List<IFlowParameter> getFlowParameters() {
    return m_flowParameters;
  }
}
