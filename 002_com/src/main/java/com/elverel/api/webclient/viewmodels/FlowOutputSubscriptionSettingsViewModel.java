/*
 * Holds three nullable on/off settings for flow output subscriptions. They cover whether
 * subscriptions are enabled, whether data may go in the email body, and whether it may go as an
 * attachment. Jackson builds instances through the annotated constructor, matching JSON property
 * names to its parameters. The package-private no-argument constructor leaves all three null, and
 * the setters can change them afterward.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FlowOutputSubscriptionSettingsViewModel
{
    /**
     * Boolean rather than boolean, so null means no value was supplied; callers must check for
     * null before unboxing.
     */
    private Boolean m_flowOutputSubscriptionsEnabled;
    private Boolean m_flowOutputSubscriptionsDataInEmailBodyEnabled;
    private Boolean m_flowOutputSubscriptionsDataAsEmailAttachmentEnabled;

    FlowOutputSubscriptionSettingsViewModel()
    {
    }

    @JsonCreator
    public FlowOutputSubscriptionSettingsViewModel( @JsonProperty("flowOutputSubscriptionsEnabled") Boolean flowOutputSubscriptionsEnabled,
                                                    @JsonProperty("flowOutputSubscriptionsDataInEmailBodyEnabled") Boolean flowOutputSubscriptionsDataInEmailBodyEnabled,
                                                    @JsonProperty("flowOutputSubscriptionsDataAsEmailAttachmentEnabled") Boolean flowOutputSubscriptionsDataAsEmailAttachmentEnabled )
    {
        m_flowOutputSubscriptionsEnabled = flowOutputSubscriptionsEnabled;
        m_flowOutputSubscriptionsDataInEmailBodyEnabled = flowOutputSubscriptionsDataInEmailBodyEnabled;
        m_flowOutputSubscriptionsDataAsEmailAttachmentEnabled = flowOutputSubscriptionsDataAsEmailAttachmentEnabled;
    }

    public Boolean isFlowOutputSubscriptionsEnabled()
    {
        return m_flowOutputSubscriptionsEnabled;
    }

    public void setFlowOutputSubscriptionsEnabled( Boolean flowOutputSubscriptionsEnabled )
    {
        m_flowOutputSubscriptionsEnabled = flowOutputSubscriptionsEnabled;
    }

    public Boolean isFlowOutputSubscriptionsDataInEmailBodyEnabled()
    {
        return m_flowOutputSubscriptionsDataInEmailBodyEnabled;
    }

    public void setFlowOutputSubscriptionsDataInEmailBodyEnabled( Boolean flowOutputSubscriptionsDataInEmailBody )
    {
        m_flowOutputSubscriptionsDataInEmailBodyEnabled = flowOutputSubscriptionsDataInEmailBody;
    }

    public Boolean isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled()
    {
        return m_flowOutputSubscriptionsDataAsEmailAttachmentEnabled;
    }

    public void setFlowOutputSubscriptionsDataAsEmailAttachmentEnabled( Boolean flowOutputSubscriptionsDataAsEmailAttachment )
    {
        m_flowOutputSubscriptionsDataAsEmailAttachmentEnabled = flowOutputSubscriptionsDataAsEmailAttachment;
    }
}
