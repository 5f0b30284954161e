package com.elverel.domain.subscription;

/**
 * This represents a napkin-level joining of job details related to the subscription.
 * This makes it easier to answer a bunch of questions about the subscription in one shot rather than trying to query each thing
 */
public interface ISubscriptionWithJobRunDetails {
  /**
   * Is the most recent run of this subscription failed?
   */
  boolean isFailed();

  /**
   * Returns the number of sequential runs of this subscription that have failed
   * @return the number
   */
  int getConsecutiveFailureCount();

  /**
   * Stores whatever message we have saved with the most recent failed run of this subscription.
   * If the run is successful or hasn't run at all, will be null
   */
  String getDetailedMessage();

  /**
   * The subscription this is referencing.
   * @return the subscription
   */
  ISubscription getSubscription();
}
