/*
 * Describes one step of a linked task for the web client. Jackson builds it from request JSON
 * through its @JsonCreator constructor, and server code can also call that constructor directly.
 * Each value is stored once in a final field and returned by a getter. The nested
 * RunFlowTaskBaseViewModel and SubscriptionFlowViewModel carry the step's flow task and
 * subscription flow.
 */
package com.elverel.api.webclient.viewmodels.linkedTasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowViewModel;
import com.elverel.domain.linkedtasks.ILinkedTaskStep;

public class LinkedTaskItemViewModel
{
    /**
     * Keys map one-to-one to parameters; shouldEnableDQWHighVisibility is read from the longer key
     * shouldEnableDataQualityWarningHighVisibility. Under Jackson's default settings a missing key
     * gives false for the primitive boolean parameters but null for the boxed stepNumber,
     * shouldAddDataQualityWarning, linkedTaskStepId and sendEmailWhenDone. So only the boxed ones
     * can tell an absent value from false.
     */
    @JsonCreator
    public LinkedTaskItemViewModel(@JsonProperty("stepNumber") Integer stepNumber,
                                   @JsonProperty("taskType") ILinkedTaskStep.ContentType taskType,
                                   @JsonProperty("dataQualityWarningMessage") String dataQualityWarningMessage,
                                   @JsonProperty("shouldAddDataQualityWarning") Boolean shouldAddDataQualityWarning,
                                   @JsonProperty("shouldEnableDataQualityWarningHighVisibility") boolean shouldEnableDQWHighVisibility,
                                   @JsonProperty("shouldStopRemainingTasksOnFailure") boolean shouldStopRemainingTasksOnFailure,
                                   @JsonProperty("userCanEditDataQualityWarning") boolean userCanEditDataQualityWarning,
                                   @JsonProperty("shouldObfuscate") boolean shouldObfuscate,
                                   @JsonProperty("linkedTaskContentItem") RunFlowTaskBaseViewModel linkedTaskContentItem,
                                   @JsonProperty("linkedTaskStepId") Integer linkedTaskStepId,
                                   @JsonProperty("sendEmailWhenDone") Boolean sendEmailWhenDone,
                                   @JsonProperty("subscriptionFlow") SubscriptionFlowViewModel subscriptionFlow)
    {
        m_stepNumber = stepNumber;
        m_taskType = taskType;
        m_dataQualityWarningMessage = dataQualityWarningMessage;
        m_shouldEnableDQWHighVisibility = shouldEnableDQWHighVisibility;
        m_shouldAddDataQualityWarning = shouldAddDataQualityWarning;
        m_shouldStopRemainingTasksOnFailure = shouldStopRemainingTasksOnFailure;
        m_userCanEditDataQualityWarning = userCanEditDataQualityWarning;
        m_shouldObfuscate = shouldObfuscate;
        m_linkedTaskContentItem = linkedTaskContentItem;
        m_linkedTaskStepId = linkedTaskStepId;
        m_sendEmailWhenDone = sendEmailWhenDone;
        m_subscriptionFlow = subscriptionFlow;
    }

    public Integer getStepNumber()
    {
        return m_stepNumber;
    }

    /**
     * This calls toString on the task type directly, so a null taskType, for example from a JSON
     * body without that key, throws NullPointerException here.
     */
    public String getTaskType()
    {
        return (m_taskType).toString();
    }

    public String getDataQualityWarningMessage()
    {
        return m_dataQualityWarningMessage;
    }

    /**
     * This is boxed, so null is returned when the value was never supplied; callers must check it
     * before unboxing.
     */
    public Boolean getShouldAddDataQualityWarning()
    {
        return m_shouldAddDataQualityWarning;
    }

    public boolean getShouldEnableDataQualityWarningHighVisibility()
    {
        return m_shouldEnableDQWHighVisibility;
    }

    public boolean getShouldStopRemainingTasksOnFailure()
    {
        return m_shouldStopRemainingTasksOnFailure;
    }

    public boolean getUserCanEditDataQualityWarning()
    {
        return m_userCanEditDataQualityWarning;
    }

    public boolean getShouldObfuscate()
    {
        return m_shouldObfuscate;
    }

    public RunFlowTaskBaseViewModel getLinkedTaskContentItem()
    {
        return m_linkedTaskContentItem;
    }

    /**
     * Returns the step's linkedTaskStepId. By Jackson's bean naming this getter is written under
     * the key id, while the creator reads the value from linkedTaskStepId.
     */
    public Integer getId() {
        return m_linkedTaskStepId;
    }

    public Boolean getSendEmailWhenDone()
    {
        return m_sendEmailWhenDone;
    }

    public SubscriptionFlowViewModel getSubscriptionFlow()
    {
        return m_subscriptionFlow;
    }

    /**
     * Fields mirror the constructor parameters; boxed types can keep null for absent values,
     * primitives cannot.
     */
    private final Integer m_stepNumber;
    private final ILinkedTaskStep.ContentType m_taskType;
    private final String m_dataQualityWarningMessage;
    private final Boolean m_shouldAddDataQualityWarning;
    private final boolean m_shouldStopRemainingTasksOnFailure;
    private final boolean m_shouldEnableDQWHighVisibility;
    private final boolean m_userCanEditDataQualityWarning;
    private final boolean m_shouldObfuscate;
    private final RunFlowTaskBaseViewModel m_linkedTaskContentItem;
    private final Integer m_linkedTaskStepId;
    private final Boolean m_sendEmailWhenDone;
    private final SubscriptionFlowViewModel m_subscriptionFlow;
}
