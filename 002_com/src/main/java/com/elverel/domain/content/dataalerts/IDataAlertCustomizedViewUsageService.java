/*
 * Declares a site-scoped check of whether listed customized views are unused by data alerts.
 */
package com.elverel.domain.content.dataalerts;

import java.util.List;

public interface IDataAlertCustomizedViewUsageService
{
	boolean areCustomizedViewsUnusedByDataAlerts( int siteId, List<Integer> customizedViewIds );
}
