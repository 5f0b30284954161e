/*
 * Holds the settings a pipeline starts with: the server endpoint, an opt-in flag and the resource
 * whose attributes describe this client. The constructor sets the queue size, batch size, draining
 * period and configuration download period to fixed defaults, and getters expose them. By default
 * the queue holds 10000 spans, is drained every 100 ms and posts batches of 500, and the
 * configuration is downloaded every 30 minutes.
 */
package com.elverel.endeavour.client.impl;

import com.elverel.io.opentelemetry.sdk.resources.Resource;

public class PipelineStartupInfo {
  private static final int DEFAULT_EVENTS_QUEUE_MAX_SIZE = 10000;
  private static final int DEFAULT_POST_EVENTS_BATCH_SIZE = 500;
  private static final long DEFAULT_EVENT_QUEUE_DRAINING_PERIOD_IN_MILLISECONDS = 100;
  private static final long DEFAULT_PIPELINE_CONFIGURATION_DOWNLOAD_PERIOD_IN_MINUTES = 30;

  private final String endpoint;
  private final Resource resource;
  private final boolean optIn;
  private int eventsQueueMaxSize;
  private int postEventsBatchSize;
  private long eventQueueDrainingPeriodInMilliseconds;
  private long pipelineConfigurationDownoadPeriodInMinutes;

  /**
   * No argument is checked; a null resource only makes toString skip the attributes.
   */
  public PipelineStartupInfo(
      final String endpoint, final boolean optIn, final Resource resource) {
    this.resource = resource;
    this.optIn = optIn;
    this.endpoint = endpoint;

    // defaults
    eventsQueueMaxSize = DEFAULT_EVENTS_QUEUE_MAX_SIZE;
    postEventsBatchSize = DEFAULT_POST_EVENTS_BATCH_SIZE;
    eventQueueDrainingPeriodInMilliseconds = DEFAULT_EVENT_QUEUE_DRAINING_PERIOD_IN_MILLISECONDS;
    pipelineConfigurationDownoadPeriodInMinutes =
        DEFAULT_PIPELINE_CONFIGURATION_DOWNLOAD_PERIOD_IN_MINUTES;
  }

  Resource getResource() {
    return resource;
  }

  public boolean getOptIn() {
    return optIn;
  }

  public String getEndpoint() {
    return endpoint;
  }

  @Override
  public String toString() {
    final StringBuffer sb = new StringBuffer();
    // Endpoint "E", opt-in false and one attribute k→v give "{endpoint=E, opt_in:false, k:v}",
    // with one ", k:v" pair per attribute in the resource's iteration order.
    sb.append("{endpoint=").append(endpoint).append(", opt_in:").append(optIn);
    if (resource != null) {
      resource.getAttributes().forEach((k, v) -> sb.append(", ").append(k.toString()).append(":").append(v.toString()));
    }
    sb.append("}");
    return sb.toString();
  }

  public int getEventsQueueMaxSize() {
    return eventsQueueMaxSize;
  }

  public int getPostEventsBatchSize() {
    return postEventsBatchSize;
  }

  public long getEventQueueDrainingPeriodInMilliseconds() {
    return eventQueueDrainingPeriodInMilliseconds;
  }

  public long getPipelineConfigurationDownoadPeriodInMinutes() {
    return pipelineConfigurationDownoadPeriodInMinutes;
  }
}
