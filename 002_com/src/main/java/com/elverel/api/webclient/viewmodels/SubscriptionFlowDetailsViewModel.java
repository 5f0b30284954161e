/*
 * Receives a flow subscription's output options from JSON with every id kept as text, and converts
 * those ids to Integers only when a getter is called. A null or empty single id reads back as
 * null, a null group list reads back as null, and a missing attachment format reads back as
 * "EXCEL".
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.elverel.api.shared.utils.UtilMethods;

import java.util.List;
import java.util.stream.Collectors;

public class SubscriptionFlowDetailsViewModel
{
    /**
     * Ids are stored as strings exactly as received; parsing waits until the getters, so whatever
     * UtilMethods.fromString does with a given string happens on each read, not during
     * deserialization.
     */
    private final String m_outputId;
    private final String m_taskId;
    private final String m_stepNumber;
    private final List<String> m_groupIds;
    private final boolean m_includeOutputData;
    private final boolean m_includeLinkToOutputData;
    private final boolean m_showRowsInEmailBody;
    private final boolean m_attachOutputData;
    private final String m_attachedOutputDataFormat;

    @JsonCreator
    public SubscriptionFlowDetailsViewModel(@JsonProperty("outputId") final String outputId,
                                            @JsonProperty("taskId") final String taskId,
                                            @JsonProperty("stepNumber") final String stepNumber,
                                            @JsonProperty("groupIds") final List<String> groupIds,
                                            @JsonProperty("includeOutputData") final boolean includeOutputData,
                                            @JsonProperty("includeLinkToOutputData") final boolean includeLinkToOutputData,
                                            @JsonProperty("showRowsInEmailBody") final boolean showRowsInEmailBody,
                                            @JsonProperty("attachOutputData") final boolean attachOutputData,
                                            @JsonProperty("attachedOutputDataFormat") final String attachedOutputDataFormat)
    {
        m_outputId = outputId;
        m_taskId = taskId;
        m_stepNumber = stepNumber;
        m_groupIds = groupIds;
        m_includeOutputData = includeOutputData;
        m_includeLinkToOutputData  = includeLinkToOutputData;
        m_showRowsInEmailBody = showRowsInEmailBody;
        m_attachOutputData = attachOutputData;
        m_attachedOutputDataFormat = attachedOutputDataFormat;
    }

    /**
     * Both null and "" map to null before any parsing, so for example "" gives null without
     * calling UtilMethods.fromString; any other string is handed to that method.
     */
    public Integer getOutputId()
    {
        return Strings.isNullOrEmpty(m_outputId)
                ? null : UtilMethods.fromString(m_outputId);
    }

    public Integer getTaskId()
    {
        return Strings.isNullOrEmpty(m_taskId)
                ? null : UtilMethods.fromString(m_taskId);
    }

    public Integer getStepNumber()
    {
        return Strings.isNullOrEmpty(m_stepNumber)
                ? null : UtilMethods.fromString(m_stepNumber);
    }

    /**
     * Builds a new list on each call; an empty list gives an empty list, and each element is
     * passed to UtilMethods.fromString without the null-or-empty check the single ids get.
     */
    public List<Integer> getGroupIds()
    {
        return m_groupIds == null
                ? null : m_groupIds.stream().map(x -> UtilMethods.fromString(x)).collect(Collectors.toList());
    }

    public boolean getIncludeOutputData()
    {
        return m_includeOutputData;
    }

    public boolean getIncludeLinkToOutputData()
    {
        return m_includeLinkToOutputData;
    }

    public boolean getShowRowsInEmailBody()
    {
        return m_showRowsInEmailBody;
    }

    public boolean getAttachOutputData()
    {
        return m_attachOutputData;
    }

    /**
     * Defaults to "EXCEL" when the format is null or empty, so "" yields "EXCEL" while "CSV" is
     * returned unchanged; the field itself keeps the raw value.
     */
    public String getAttachedOutputDataFormat()
    {
        return Strings.isNullOrEmpty(m_attachedOutputDataFormat) ? "EXCEL" : m_attachedOutputDataFormat;
    }
}
