package com.elverel.domain.site;

/**
 * A site's settings for subscriptions to flow outputs: whether they are on, and whether the data
 * may go in the email body or as an attachment. A null value means "leave as it is".
 */
public class FlowOutputSubscriptionSettings {
    private final Boolean m_flowOutputSubscriptionsEnabled;
    private final Boolean m_flowOutputSubscriptionsDataInEmailBodyEnabled;
    private final Boolean m_flowOutputSubscriptionsDataAsEmailAttachmentEnabled;

    public FlowOutputSubscriptionSettings(Boolean flowOutputSubscriptionsEnabled,
                                          Boolean flowOutputSubscriptionsDataInEmailBodyEnabled,
                                          Boolean flowOutputSubscriptionsDataAsEmailAttachmentEnabled) {
        m_flowOutputSubscriptionsEnabled = flowOutputSubscriptionsEnabled;
        m_flowOutputSubscriptionsDataInEmailBodyEnabled = flowOutputSubscriptionsDataInEmailBodyEnabled;
        m_flowOutputSubscriptionsDataAsEmailAttachmentEnabled = flowOutputSubscriptionsDataAsEmailAttachmentEnabled;
    }

    public Boolean isFlowOutputSubscriptionsEnabled() {
        return m_flowOutputSubscriptionsEnabled;
    }

    public Boolean isFlowOutputSubscriptionsDataInEmailBodyEnabled() {
        return m_flowOutputSubscriptionsDataInEmailBodyEnabled;
    }

    public Boolean isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled() {
        return m_flowOutputSubscriptionsDataAsEmailAttachmentEnabled;
    }
}
