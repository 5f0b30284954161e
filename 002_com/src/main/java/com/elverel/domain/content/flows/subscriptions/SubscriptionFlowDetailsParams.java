/*
 * Final-field holder for the delivery side of a flow subscription request. It holds target group
 * ids, optional output and run spec ids, and the same email options the subscription interface
 * exposes, including the attachment format enum. Each value is set once in the constructor and
 * read back through a getter, with no validation or defaults.
 */
package com.elverel.domain.content.flows.subscriptions;

import java.util.List;

public class SubscriptionFlowDetailsParams {

    /**
     * Keeps the caller's list reference without a copy. A null or empty list is accepted as is.
     */
    private final List<Integer> m_groupIds;
    /**
     * Both this id and the run spec id are boxed Integers and may be null, unlike the int run spec
     * id that the subscription interface returns.
     */
    private final Integer m_outputId;
    private final Integer m_flowRunSpecId;
    private final boolean m_includeOutputData;
    private final boolean m_includeLinkToOutputData;
    private final boolean m_showRowsInEmailBody;
    private final boolean m_attachOutputData;
    /**
     * The constructor does not check this against m_attachOutputData, so the format can be null
     * even when attaching is switched on.
     */
    private final ISubscriptionFlow.AttachedOutputFormat m_attachedOutputDataFormat;

    public SubscriptionFlowDetailsParams(final List<Integer> groupIds,
            final Integer outputId,
            final Integer flowRunSpecId,
            final boolean includeOutputData,
            final boolean includeLinkToOutputData,
            final boolean showRowsInEmailBody,
            final boolean attachOutputData,
            final ISubscriptionFlow.AttachedOutputFormat attachedOutputDataFormat) {
        m_groupIds = groupIds;
        m_outputId = outputId;
        m_flowRunSpecId = flowRunSpecId;
        m_includeOutputData = includeOutputData;
        m_includeLinkToOutputData = includeLinkToOutputData;
        m_showRowsInEmailBody = showRowsInEmailBody;
        m_attachOutputData = attachOutputData;
        m_attachedOutputDataFormat = attachedOutputDataFormat;
    }

    public List<Integer> getGroupIds() {
        return m_groupIds;
    }

    public Integer getOutputId() {
        return m_outputId;
    }

    public Integer getFlowRunSpecId() {
        return m_flowRunSpecId;
    }

    public boolean getIncludeOutputData() {
        return m_includeOutputData;
    }

    public boolean getIncludeLinkToOutputData() {
        return m_includeLinkToOutputData;
    }

    public boolean getShowRowsInEmailBody() {
        return m_showRowsInEmailBody;
    }

    public boolean getAttachOutputData() {
        return m_attachOutputData;
    }

    public ISubscriptionFlow.AttachedOutputFormat getAttachedOutputDataFormat() {
        return m_attachedOutputDataFormat;
    }

}
