/*
 * Adds site name and id to a metric when a site is present; an empty Optional adds nothing.
 */
package com.elverel.domain.publishing.service.operation_builder.metric;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.site.ISite;

import java.util.Optional;
import java.util.function.BiConsumer;

/**
 * Annotates metrics with the following properties:
 *   - site_name
 *   - site_id
 */
public class SiteMetricAnnotator implements BiConsumer<Optional<ISite>, IMetric> {
  @Override
  public void accept(Optional<ISite> site, IMetric metric) {
    // The Optional must itself be non-null; only its contents may be absent.
    site.ifPresent(realSite -> {
      metric.annotate("site_name", realSite.getName());
      metric.annotate("site_id", realSite.getId());
    });
  }
}
