/*
 * Holds one subscription run's outcome: a log message, a UI message, a success flag and error
 * results keyed by integer. All fields are final and are set only in the constructor. The error
 * map is stored by reference, not copied, so later changes the caller makes to it show through
 * getSubscriptionErrorResults.
 */
package com.elverel.domain.subscription;

import java.util.Map;

public class SubscriptionStatus implements ISubscriptionStatus
{
    private final String m_logMessage;
    private final String m_uiMessage;
    private final boolean m_succeeded;
    private final Map<Integer, ISubscriptionErrorResult> m_subscriptionErrorResults;

    public SubscriptionStatus(String logMessage, boolean succeeded, Map<Integer, ISubscriptionErrorResult> subscriptionErrorResults, String uiMessage)
    {
        m_logMessage = logMessage;
        m_succeeded = succeeded;
        m_subscriptionErrorResults = subscriptionErrorResults;
        m_uiMessage = uiMessage;
    }

    @Override
    public String getLogMessage()
    {
        return m_logMessage;
    }

    @Override
    public String getUiMessage()
    {
        return m_uiMessage;
    }

    @Override
    public boolean getSucceeded()
    {
        return m_succeeded;
    }

    @Override
    public Map<Integer, ISubscriptionErrorResult> getSubscriptionErrorResults()
    {
        return m_subscriptionErrorResults;
    }
}
