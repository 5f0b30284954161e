package com.elverel.domain.content.flows.subscriptions;

/**
 * Base class for subscription parameter DTOs
 */
public abstract class SubscriptionParams
{
}
