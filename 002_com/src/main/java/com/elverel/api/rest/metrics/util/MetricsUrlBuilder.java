/*
 * Builds a metric's web page link from a base URL, a hash fragment, an optional site segment and
 * the metric id.
 */
package com.elverel.api.rest.metrics.util;

import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.site.ISite;

public class MetricsUrlBuilder {
	
	public static String createMetricUrl(String url, ISite site, IMetric metric) {
		String sitePart = "";
		
		if (site != null && !site.isDefaultSite()) {
			sitePart = "/site/" + site.getUrlNamespace();
		}
		
		// With base U and id 42 this gives U/#/metrics/42 for a null or default site, or
		// U/#/site/ns/metrics/42 for a site with namespace ns.
		return String.format("%s/#%s/metrics/%d", url, sitePart, metric.getId());
	}

}
