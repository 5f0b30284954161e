/*
 * Pairs the delivery details and the metadata of a flow subscription request in one object under
 * the common subscription parameter base type. Both parts are stored as given, so either may be
 * null, and each is read back through its own getter.
 */
package com.elverel.domain.content.flows.subscriptions;

/**
 * DTO containing all data required to create a flow subscription
 */
public class SubscriptionFlowParams extends SubscriptionParams {
    private final SubscriptionFlowDetailsParams m_subscriptionFlowDetailsParams;
    private final SubscriptionFlowMetadataParams m_subscriptionFlowMetadataParams;

    public SubscriptionFlowParams(
            final SubscriptionFlowDetailsParams subscriptionFlowDetailsParams,
            final SubscriptionFlowMetadataParams subscriptionFlowMetadataParams) {
        m_subscriptionFlowDetailsParams = subscriptionFlowDetailsParams;
        m_subscriptionFlowMetadataParams = subscriptionFlowMetadataParams;
    }

    public SubscriptionFlowMetadataParams getSubscriptionFlowMetaDataParams() {
        return m_subscriptionFlowMetadataParams;
    }

    public SubscriptionFlowDetailsParams getSubscriptionFlowDetailsParams() {
       return m_subscriptionFlowDetailsParams;
    }
}
