/*
 * Spans pass through unchanged except that each gets the configuration in force set on it. onStart
 * first downloads a configuration synchronously with retries, falling back to FULL_RESTRICTIONS on
 * failure, then schedules a periodic asynchronous refresh. Every update goes through
 * updatePipelineConfiguration, which also publishes it as PipelineConfiguration's current one.
 */
package com.elverel.endeavour.client.impl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;

/**
 * Attaches the current pipeline configuration to spans and periodically refreshes it.
 */
public final class FilteringStage extends PipelineStage {

  private volatile PipelineConfiguration pipelineConfiguration = PipelineConfiguration.FULL_RESTRICTIONS;
  private PipelineConfigurationRefresher refresher;
  private static final Logger logger = EndeavourLoggerFactory.getLogger(FilteringStage.class);
  private HttpEngineClient httpClient;

  public FilteringStage() {

  }

  private static final int MAX_RETRIES = 3;

  public void processInput(final List<SpanModel> spans) {
    // Reading the volatile field once gives every span in this list the same configuration, even
    // if a refresh lands midway.
    final PipelineConfiguration localPC = pipelineConfiguration;
    spans.forEach(span -> span.setPipelineConfiguration(localPC));
    returnOutput(spans);
  }

  private void updatePipelineConfiguration(PipelineConfiguration pl) {
    // A null result is treated as the most restrictive preset.
    if (pl == null) {
      pl = PipelineConfiguration.FULL_RESTRICTIONS;
    }
    logger.info("Updating pipeline configuration: {}", pl);
    pipelineConfiguration = pl;
    PipelineConfiguration.setCurrent(pl);
  }

  @Override
  public void onStart(PipelineStartupInfo startupInfo) {
    refresher = new PipelineConfigurationRefresher(startupInfo);
    httpClient = HttpEngineClientProvider.get();

    // At most 3 retries after the first try, so up to 4 attempts, with waits of 1, 2 and 4 seconds
    // under Failsafe's default doubling, capped at 10. onStart blocks meanwhile.
    RetryPolicy retryPolicy = new RetryPolicy().retryOn(Throwable.class)
      .withBackoff(1L, 10L, TimeUnit.SECONDS)
      .withMaxRetries(MAX_RETRIES);

    try {
      Failsafe.with(retryPolicy).run(() -> updatePipelineConfiguration(refresher.downloadPipelineConfiguration(httpClient)));
    } catch (Throwable t) {
      logger.error("Failed to initialize pipeline configuration", t);
      updatePipelineConfiguration(PipelineConfiguration.FULL_RESTRICTIONS);
    }

    // The first refresh runs one period after start, since the initial download above has already
    // happened; each run passes the ETag of the configuration then in effect.
    scheduleAtFixedRate(() -> {
        refresher.downloadPipelineConfigurationAsync(httpClient,
          pipelineConfiguration.getETag(),
          new PipelineConfigurationRefresher.Callback() {
            public void update(final PipelineConfiguration pl) {
              updatePipelineConfiguration(pl);
            }
          });
        return null;
      },
      startupInfo.getPipelineConfigurationDownoadPeriodInMinutes(),
      startupInfo.getPipelineConfigurationDownoadPeriodInMinutes(),
      TimeUnit.MINUTES);
  }

}
