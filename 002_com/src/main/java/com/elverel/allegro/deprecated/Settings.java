/*
 * Supplies server settings: the lease retry limit, the policy-store sync flag, and the SQS client
 * and queue URL.
 */
package com.elverel.allegro.deprecated;

import com.amazonaws.services.sqs.AmazonSQS;

/**
 * Settings for the server.
 */

public interface Settings {


  int getMaxLeaseRetries();

  boolean isPolicyStoreSyncEnabled();

  AmazonSQS getSqsClient();

  String getSqsQueueUrl();


}
