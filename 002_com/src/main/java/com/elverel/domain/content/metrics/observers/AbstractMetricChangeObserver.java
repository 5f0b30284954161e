package com.elverel.domain.content.metrics.observers;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.observers.IObserver;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * Abstract class for observers that schedule metric refreshes when some IContentItem has changed. 
 *
 */
public abstract class AbstractMetricChangeObserver<T> implements IObserver<T> {
	
	private final IMetricService m_metricService;
	private final IFeatureActivationService m_featureActivationService;
	private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

	public AbstractMetricChangeObserver(
			final IMetricService metricService,
			final IFeatureActivationService featureActivationService,
			final ISingleSiteQueryHandler singleSiteQueryHandler) {

		m_metricService = metricService;
		m_featureActivationService = featureActivationService;
		m_singleSiteQueryHandler = singleSiteQueryHandler;
	}

	/**
	 * For the given IContentItem, find all view ids of views with metrics on them
	 * that should be scheduled for metric refresh due to change in this IContentItem
	 */
	protected abstract List<Integer> getViewIdsForContentItem(IAuthenticatedUser processUser, IContentItem contentItem);

	/**
	 * The feature flag is checked for the content item's site. The query itself is scoped to the
	 * process user's site.
	 */
	protected void notifyOfContentItemRefresh(IAuthenticatedUser processUser, IContentItem contentItem) {
		// Check if the site has the metrics pipeline active; if not, no need to do anything
		int siteId = contentItem.getSiteId();
		m_singleSiteQueryHandler.makeSingleSiteQuery(processUser.getSiteId(), () -> {
			// When the metrics pipeline is off for the site, no view lookup or refresh happens.
			if (m_featureActivationService.isFeatureActive("MetricsDataPipeline", siteId)) {
				List<Integer> viewIds = getViewIdsForContentItem(processUser, contentItem);
				
				this.scheduleMetricRefreshesForViews(processUser, viewIds);
			}
			// The single-site handler takes a value-returning callback; nothing is needed here.
			return null;
		});
	}
	
	private void scheduleMetricRefreshesForViews(IAuthenticatedUser processUser, List<Integer> viewIds) {
		// A null or empty list returns early, so no second single-site query is opened.
		if (viewIds == null || viewIds.isEmpty()) {
			return;
		}
		
		m_singleSiteQueryHandler.makeSingleSiteQuery(processUser.getSiteId(), () -> {
			// One update call per view id, in list order.
			viewIds.forEach(viewId -> {
				m_metricService.updateMetricsOnViewIfPresent(processUser, viewId);
			});
			return null;
		});
	}

}
