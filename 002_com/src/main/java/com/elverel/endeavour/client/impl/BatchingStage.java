/*
 * Splits each incoming span list into chunks of at most the batch size set in onStart and passes
 * them downstream; without a positive size nothing is passed on.
 */
package com.elverel.endeavour.client.impl;

import com.google.common.collect.Lists;

import java.util.List;

public final class BatchingStage extends PipelineStage {

  private int batchSize = 0;

  @Override
  public void processInput(final List<SpanModel> spans) {
    if (batchSize <= 0) {
      return;
    }

    if (spans.size() <= batchSize) {
      if (spans.size() > 0){
        returnOutput(spans);
      }
    } else {
      // Example: a size of 100 and 250 spans give asynchronous chunks of 100, 100 and 50.
      Lists.partition(spans, batchSize)
        .forEach(batchedSpans -> asyncReturnOutput(batchedSpans));
    }
  }

  @Override
  public void onStart(final PipelineStartupInfo startupInfo) throws Exception {
    batchSize = startupInfo.getPostEventsBatchSize();
  }
}
