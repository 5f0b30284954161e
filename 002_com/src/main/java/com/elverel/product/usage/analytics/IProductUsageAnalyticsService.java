package com.elverel.product.usage.analytics;

 /**
 * Interface for a service that can be called to report product usage analytics.
 */
public interface IProductUsageAnalyticsService {

	 /**
	 * Reports the specified event, including any associated properties.
	 * @param item event to report.
	 */
	void reportEvent(ProductUsageReportBasedEvent item);

}
