/*
 * Collects metric annotators in insertion order and hands them out as a read-only list. The static
 * factory preloads the user, language, failure and publish-params annotators, and callers can
 * append more before build.
 */
package com.elverel.domain.publishing.service.operation_builder.metric;

import com.vallalor.publishing.orchestration.api.IMetricAnnotator;
import com.elverel.domain.publishing.metric.PublishParamsToMetricMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MetricAnnotatorCollectionBuilder {

  /**
   * Creates a builder for the collection of standard annotator collection components
   */
  public static MetricAnnotatorCollectionBuilder createBuilderWithStandardAnnotators() {
    return new MetricAnnotatorCollectionBuilder()
        .withAnnotator(new AuthenticatedUserMetricAnnotator())
        .withAnnotator(new LanguageCodeMetricAnnotator())
        .withAnnotator(new PublishingFailureMetricAnnotator())
        .withAnnotator(new PublishParamsToMetricMapper());
  }

  /**
   * Owned by this builder; build wraps it without copying, so annotators added after build also
   * appear in lists already returned.
   */
  private final List<IMetricAnnotator> m_collection = new ArrayList<>();

  public MetricAnnotatorCollectionBuilder withAnnotator(IMetricAnnotator annotator) {
    // No check is made, so duplicates and nulls are appended as given.
    m_collection.add(annotator);
    return this;
  }

  public List<IMetricAnnotator> build() { return Collections.unmodifiableList(m_collection); }
}
