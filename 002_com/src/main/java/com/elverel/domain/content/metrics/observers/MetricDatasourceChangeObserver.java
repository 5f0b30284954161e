/*
 * Reacts to datasource publish and update events by collecting the ids of every view in each
 * workbook connected to that datasource. It hands those ids to the base class, which checks the
 * site's MetricsDataPipeline feature and refreshes metrics on each view. The work runs as the
 * site's service process user in place of the event's user. Null metadata, a missing datasource, a
 * null event type and all other event types cause no refresh.
 */
package com.elverel.domain.content.metrics.observers;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.datasources.observers.IDatasourceChangeObserver;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Schedules metric refreshes when a datasource is refreshed.
 *
 */
@Component
public class MetricDatasourceChangeObserver extends AbstractMetricChangeObserver<IDatasourceChangeMetadata> implements IDatasourceChangeObserver {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(MetricDatasourceChangeObserver.class);

	private final IWorkbookService m_workbookService;
	private final IAuthorizationService m_authorizationService;

	@Autowired
	public MetricDatasourceChangeObserver(
			final IMetricService metricService,
			final IFeatureActivationService featureActivationService,
			final IWorkbookService workbookService,
			final IAuthorizationService authorizationService,
			final ISingleSiteQueryHandler singleSiteQueryHandler) {

		super(metricService, featureActivationService, singleSiteQueryHandler);
		m_workbookService = workbookService;
		m_authorizationService = authorizationService;
	}

	@Override
	public void notify(IDatasourceChangeMetadata datasourceChangeMetadata) {
		// Null metadata is a normal input: MetricExtractChangeObserver passes null when an extract
		// event has no datasource meaning.
		if(datasourceChangeMetadata==null || datasourceChangeMetadata.getDatasource() == null) {
			return;
		}
		
		DatasourceLifeCycleEventType changeEventType = datasourceChangeMetadata.getChangeEventType();
		if(changeEventType==null) {
			LOGGER.debug("No action defined for null event type (metadata type '{}')", datasourceChangeMetadata.getClass().getSimpleName());
			return;
		}
		switch (changeEventType) {
			case Publish:
			case Update: {
				IDatasource datasource = datasourceChangeMetadata.getDatasource();
				LOGGER.info("Received notification of datasource refresh: site {}, datasource {}", datasource.getSiteId(), datasource.getId());
				// A service process user for the datasource's site does the lookups and the
				// refreshes.
				IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(datasource.getSiteId());
				// notifyOfContentItemRefresh runs the feature check first, and only then calls
				// getViewIdsForContentItem below.
				this.notifyOfContentItemRefresh(serviceUser, datasource);
				break;
			}
			default:
				// Reached for every event type other than Publish and Update.
				LOGGER.debug("No action defined for a Workbook {} event", datasourceChangeMetadata.getChangeEventType());
		}
	}
	
	/**
	 * For example, workbooks 1 and 2 that both contain view 10 yield 10 only once because of
	 * distinct. Null views are skipped, and an unconnected datasource gives an empty list, which
	 * the base class treats as nothing to refresh.
	 */
	@Override
	protected List<Integer> getViewIdsForContentItem(IAuthenticatedUser processUser, IContentItem contentItem) {
		// Get all workbooks connected to this (extract-)datasource,
		// then expand workbooks into the view ids they have
		return m_workbookService.getConnectedWorkbookIdsForDatasourceIds(processUser, contentItem.getId()).stream()
							.flatMap(id -> m_workbookService.getViewsForWorkbook(processUser, id).stream())
							.filter(Objects::nonNull)
							.map(ISearchServiceItem::getId)
							.distinct()
							.collect(Collectors.toList());
	}
}
