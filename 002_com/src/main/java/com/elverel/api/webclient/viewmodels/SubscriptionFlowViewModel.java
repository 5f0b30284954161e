/*
 * Groups a flow subscription's metadata and details into one immutable object that Jackson builds
 * from the "subscriptionFlowMetadata" and "subscriptionFlowDetails" properties; either part may be
 * null if absent.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscriptionFlowViewModel
{

    private final SubscriptionFlowMetadataViewModel m_subscriptionFlowMetadata;
    private final SubscriptionFlowDetailsViewModel m_subscriptionFlowDetails;

    @JsonCreator
    public SubscriptionFlowViewModel(@JsonProperty("subscriptionFlowMetadata") final SubscriptionFlowMetadataViewModel subscriptionFlowMetadata,
                                     @JsonProperty("subscriptionFlowDetails") final SubscriptionFlowDetailsViewModel subscriptionFlowDetails)
    {
        // Assignment order has no effect; each final field is set once from its own parameter, and
        // the getters return those same objects.
        m_subscriptionFlowDetails = subscriptionFlowDetails;
        m_subscriptionFlowMetadata = subscriptionFlowMetadata;
    }

    public SubscriptionFlowMetadataViewModel getSubscriptionFlowMetadata()
    {
        return m_subscriptionFlowMetadata;
    }

    public SubscriptionFlowDetailsViewModel getSubscriptionFlowDetails()
    {
        return m_subscriptionFlowDetails;
    }
}
