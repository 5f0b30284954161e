/*
 * Contract for saving a session's recorded metrics data and for downloading a metrics-view
 * workbook, each keyed by vizql request parameters.
 */
package com.elverel.model.vizql.service.metrics;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.session.VizqlParams;

public interface IMetricsService
{
	SaveMetricsDataResponse saveMetricsData(VizqlParams vizqlParams, String wgSessionId, IAuthenticatedUser authenticatedUser);

	DownloadMetricsViewResponse downloadMetricsView(VizqlParams vizqlParams);
}
