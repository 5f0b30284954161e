/*
 * Declares metric data catalog lookups: a graphlet builder for one metric, and catalog ids fetched
 * in batches from a start index.
 */
package com.elverel.domain.content.metrics.datacatalog;

import com.vallalor.metadata.graphletbuilder.MetricGraphletBuilder;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.UUID;

public interface IMetricDataCatalogService {
  MetricGraphletBuilder getMetricGraphlet(final IAuthenticatedUser user, final UUID metricUuid, final UUID siteId);

  List<String> getMetricDataCatalogIds(IAuthenticatedUser user, int startIndex, int batchSize);

  /**
   * Unlike getMetricGraphlet, this names the site by an int id, not a UUID.
   */
  List<String> getMetricDataCatalogIdsForSite(IAuthenticatedUser user, int startIndex, int batchSize, int siteId);
}
