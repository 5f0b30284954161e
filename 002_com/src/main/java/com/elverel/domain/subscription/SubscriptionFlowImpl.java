/*
 * Presents a stored subscription-flow entity, together with a subscriber count, as an
 * ISubscriptionFlow. The constructor checks its inputs once. After that, every getter except the
 * count simply delegates to the wrapped entity, so its values always match the entity's current
 * state.
 */
package com.elverel.domain.subscription;

import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.subscription.entity.SubscriptionFlow;

public class SubscriptionFlowImpl implements ISubscriptionFlow
{
    private final SubscriptionFlow m_subscriptionFlow;
    private final int m_subscriberCount;

    public SubscriptionFlowImpl(SubscriptionFlow subscriptionFlow, int subscriberCount)
    {
        // A null entity or a subscriber count below 1 (for example 0 or -1) is rejected with the
        // common null-or-empty parameter error, so every instance has at least one subscriber.
        if (subscriptionFlow == null || subscriberCount < 1)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER);
        }
        m_subscriptionFlow = subscriptionFlow;
        m_subscriberCount = subscriberCount;
    }

    public int getSiteId()
    {
        return m_subscriptionFlow.getSiteId();
    }

    public int getFlowRunSpecId()
    {
        return m_subscriptionFlow.getFlowRunSpecId();
    }

    public Integer getOutputId()
    {
        return m_subscriptionFlow.getOutputId();
    }

    public boolean includeOutputData()
    {
        return m_subscriptionFlow.getIncludeOutputData();
    }

    public boolean includeLinkToOutputData()
    {
        return m_subscriptionFlow.getIncludeLinkToOutputData();
    }

    public boolean showRowsInEmailBody()
    {
        return m_subscriptionFlow.getShowRowsInEmailBody();
    }

    public boolean attachOutputData()
    {
        return m_subscriptionFlow.getAttachOutputData();
    }

    public AttachedOutputFormat attachedOutputDataFormat()
    {
        return m_subscriptionFlow.getAttachedOutputDataFormat();
    }

    /**
     * The count is the value given at construction, not one read from the entity.
     */
    public int getSubscriberCount()
    {
        return m_subscriberCount;
    }
}
