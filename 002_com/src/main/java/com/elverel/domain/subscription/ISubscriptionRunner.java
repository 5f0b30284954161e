package com.elverel.domain.subscription;

import java.util.Date;
import java.util.UUID;

public interface ISubscriptionRunner {
  /**
   * Runs the subscription with the supplied id and reports its status.
   */
  ISubscriptionStatus runSubscription(Integer subscriptionId, Date runDate, boolean force,
      UUID jobId);

  /**
   * Same as the four-argument overload but without a job id.
   */
  ISubscriptionStatus runSubscription(Integer subscriptionId, Date runDate, boolean force);
}
