/*
 * Pairs an optional flow subscription with a flag for emailing when done. The shorter constructors
 * derive that flag from whether a subscription is given, while the JSON constructor takes both
 * values as sent.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscriptionFlowInfoViewModel
{
    private boolean m_sendEmailWhenDone;
    private SubscriptionFlowViewModel m_subscriptionFlow;

    public SubscriptionFlowInfoViewModel()
    {
        this(null);
    }

    public SubscriptionFlowInfoViewModel(final SubscriptionFlowViewModel subscriptionFlow)
    {
        // The flag is true exactly when a subscription is supplied, so the no-argument constructor
        // ends with false and a null subscription.
        this(subscriptionFlow != null, subscriptionFlow);
    }

    @JsonCreator
    public SubscriptionFlowInfoViewModel(@JsonProperty("sendEmailWhenDone") final boolean sendEmailWhenDone,
                                         @JsonProperty("subscriptionFlow") final SubscriptionFlowViewModel subscriptionFlow)
    {
        m_sendEmailWhenDone = sendEmailWhenDone;
        m_subscriptionFlow = subscriptionFlow;
    }

    public boolean getSendEmailWhenDone()
    {
        return m_sendEmailWhenDone;
    }

    public SubscriptionFlowViewModel getSubscriptionFlow()
    {
        return m_subscriptionFlow;
    }
}
