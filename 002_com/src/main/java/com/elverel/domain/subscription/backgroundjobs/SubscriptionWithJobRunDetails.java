/*
 * Bundles one subscription with the outcome of its background job runs: whether it failed, how
 * many failures happened in a row, and a detailed message. All four values are set once in the
 * constructor and are only read afterwards, so an instance never changes after construction.
 */
package com.elverel.domain.subscription.backgroundjobs;

import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionWithJobRunDetails;

/**
 * Class which represents ISubscription and extra data such as failure count
 * Used to return result of the getSubscriptionsWithJobRunDetails function
 */
public class SubscriptionWithJobRunDetails implements ISubscriptionWithJobRunDetails
{
	private final ISubscription m_subscription;
	private final boolean m_isFailed;
	private final int m_consecutiveFailureCount;
	private final String m_detailedMessage;

	/**
	 * Argument order differs from field order: the message comes second and the failure flag
	 * third.
	 */
	public SubscriptionWithJobRunDetails(ISubscription subscription, String detailedMessage, boolean isFailed, int consecutiveFailureCount)
	{
		m_subscription = subscription;
		m_detailedMessage = detailedMessage;
		m_consecutiveFailureCount = consecutiveFailureCount;
		m_isFailed = isFailed;
	}

	public boolean isFailed()
	{
		return m_isFailed;
	}

	public int getConsecutiveFailureCount()
	{
		return m_consecutiveFailureCount;
	}

	public String getDetailedMessage()
	{
		return m_detailedMessage;
	}

	@Override
	public ISubscription getSubscription()
	{
		return m_subscription;
	}
}
