package com.elverel.domain.publishing.service.operation_builder.metric;

import com.vallalor.publishing.metrics.contracts.IMetric;

import java.util.Optional;
import java.util.function.Function;

/**
 * Annotates metrics depending on whether the content already exists.
 *
 *  Metric annotations:
 *   - is_new: false if the content exists, otherwise true.
 *   - content_id: If the content exists, its id. Otherwise, not annotated.
 */

public class ExistingContentMetricAnnotator<T> {

  /**
   * is_new is always annotated. idRetriever is called only when the content exists, so it never
   * sees a missing value.
   */
  public void accept(Optional<T> existingContentType, Function<T, Integer> idRetriever, IMetric metric) {
    if (existingContentType.isPresent()) {
      T existingResource = existingContentType.get();
      metric.annotate("is_new", false);     // Existing resource, is_new = false
      metric.annotate("content_id", idRetriever.apply(existingResource));
    } else {
      metric.annotate("is_new", true);      // No existing resource, is_new = true
    }
  }
}
