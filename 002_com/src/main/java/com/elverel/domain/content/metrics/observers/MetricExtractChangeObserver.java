/*
 * Translates extract change events into change metadata for the workbook, view or datasource they
 * belong to, and forwards it to the matching metric observer. notify picks the target from the
 * content item's type. Each helper rebuilds the event with the site's service process user and the
 * site LUID, mapping extract refreshes to the target's update-like event type. Extract events that
 * map to no type produce null, which is forwarded unchanged.
 */
package com.elverel.domain.content.metrics.observers;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.extracts.metadata.IExtractChangeMetadata;
import com.elverel.domain.content.extracts.observers.IExtractChangeObserver;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.metadata.ViewChangeMetadata;
import com.elverel.domain.content.views.metadata.ViewLifeCycleEventType;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.metadata.WorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookLifeCycleEventType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MetricExtractChangeObserver implements IExtractChangeObserver {

	private final static Logger LOGGER = LoggerFactory.getLogger(MetricExtractChangeObserver.class);
	private final IAuthorizationService m_authService;
	private final MetricDatasourceChangeObserver m_datasourceChangeObserver;
	private final ViewMetricServiceObserver m_viewMetricServiceObserver;
	private final MetricWorkbookChangeObserver m_workbookChangeObserver;

	@Autowired
	public MetricExtractChangeObserver(
			final IAuthorizationService authorizationService,
			final MetricDatasourceChangeObserver datasourceChangeObserver,
			final ViewMetricServiceObserver viewMetricServiceObserver,
			final MetricWorkbookChangeObserver workbookChangeObserver) {
		m_authService = authorizationService;
		m_datasourceChangeObserver = datasourceChangeObserver;
		m_viewMetricServiceObserver = viewMetricServiceObserver;
		m_workbookChangeObserver = workbookChangeObserver;
	}

	@Override
	public void notify(IExtractChangeMetadata metadata) {
		if (metadata == null || metadata.getContentItem() == null) {
			return;
		}
		// Routing depends only on the item's ContentType, and each helper then casts the item to
		// the matching interface, so the declared type and the runtime class must agree.
		final ContentType contentType = metadata.getContentItem().getType();

		if (contentType == null) {
			LOGGER.debug("Metrics Content Type does not care about events without " +
					"ContentType (metadata type = '{}')", metadata.getClass().getSimpleName());
			return;
		}

		switch (contentType) {
			case WORKBOOK: {
				// The helper returns null for events other than REFRESH and REFRESH_JOB_SUCCEEDED,
				// and that null reaches the workbook observer as is.
				m_workbookChangeObserver.notify(getWorkbookChangeMetadata(metadata));
				break;
			}
			case VIEW: {
				m_viewMetricServiceObserver.notify(getViewChangeMetadata(metadata));
				break;
			}
			case DATASOURCE: {
				// A null from the helper makes MetricDatasourceChangeObserver.notify return at
				// once.
				m_datasourceChangeObserver.notify(getDatasourceChangeMetadata(metadata));
				break;
			}
			default:
				// Reached for every content type other than workbook, view and datasource.
				LOGGER.debug("Metrics Content Type does not care about '{}' events.", contentType);
		}
	}

	/**
	 * Util method to get and build Datasource change metadata.
	 * @param metadata - extract metadata with details of what content item was modified.
	 * @return DatasourceChangeMetadata
	 */
	@Nullable
	private DatasourceChangeMetadata getDatasourceChangeMetadata(final IExtractChangeMetadata metadata) {
		final int siteId = metadata.getContentItem().getSiteId();
		// The service user is looked up on each call from the item's own site id.
		final IAuthenticatedUser serviceUser = m_authService.getAuthenticatedServiceProcessUser(siteId);

		final DatasourceChangeMetadata.DatasourceChangeMetadataBuilder metadataBuilder = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
				.setDatasource((IDatasource) metadata.getContentItem())
				.setAuthenticatedUser(serviceUser)
				.setSiteLuid(metadata.getSiteLuid());

		// Only REFRESH and REFRESH_JOB_SUCCEEDED set an event type; they fall through into an
		// empty default, so every other value leaves the type null.
		switch (metadata.getChangeEventType()) {
			case REFRESH:
			case REFRESH_JOB_SUCCEEDED:
				metadataBuilder.setChangeEventType(DatasourceLifeCycleEventType.Update);
				// No break
			default:
		}

		DatasourceChangeMetadata changeMetadata = metadataBuilder.build();
		// An unset type means the extract event has no datasource meaning, so null is returned
		// instead of metadata without a type. For example, REFRESH yields Update metadata, while
		// any other extract event yields null.
		if (changeMetadata.getChangeEventType() == null) {
			return null;
		}
		return changeMetadata;
	}

	/**
	 * Util method to get and build View change metadata.
	 * @param metadata - extract metadata with details of what content item was modified.
	 * @return ViewChangeMetadata
	 */
	@Nullable
	private ViewChangeMetadata getViewChangeMetadata(final IExtractChangeMetadata metadata) {
		final int siteId = metadata.getContentItem().getSiteId();
		final IAuthenticatedUser serviceUser = m_authService.getAuthenticatedServiceProcessUser(siteId);

		// Unlike the datasource metadata, view and workbook metadata carry a change time, set to
		// the moment the extract event is translated.
		final ViewChangeMetadata.ViewChangeMetadataBuilder metadataBuilder = new ViewChangeMetadata.ViewChangeMetadataBuilder()
				.withView((IView) metadata.getContentItem())
				.withUser(serviceUser)
				.withSiteLuid(metadata.getSiteLuid())
				.withChangeDateTime(new Date());

		switch (metadata.getChangeEventType()) {
			case REFRESH:
			case REFRESH_JOB_SUCCEEDED:
				// Refresh events are reported as Update.
				metadataBuilder.withChangeEventType(ViewLifeCycleEventType.Update);
				// No break
			default:
		}

		ViewChangeMetadata changeMetadata = metadataBuilder.build();
		// Same rule as for datasources: events other than the two refresh kinds produce null.
		if (changeMetadata.getChangeEventType() == null) {
			return null;
		}
		return changeMetadata;
	}

	/**
	 * Util method to get and build Workbook change metadata.
	 * @param metadata - extract metadata with details of what content item was modified.
	 * @return WorkbookChangeMetadata
	 */
	@Nullable
	private WorkbookChangeMetadata getWorkbookChangeMetadata(final IExtractChangeMetadata metadata) {
		final int siteId = metadata.getContentItem().getSiteId();
		final IAuthenticatedUser serviceUser = m_authService.getAuthenticatedServiceProcessUser(siteId);

		final WorkbookChangeMetadata.WorkbookChangeMetadataBuilder metadataBuilder = new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
				.setWorkbook((IWorkbook) metadata.getContentItem())
				.setUser(serviceUser)
				.setSiteLuid(metadata.getSiteLuid())
				.setChangeDateTime(new Date());

		switch (metadata.getChangeEventType()) {
			case REFRESH:
			case REFRESH_JOB_SUCCEEDED:
				// A workbook's extract refresh is reported as Republish rather than Update.
				metadataBuilder.setChangeEventType(WorkbookLifeCycleEventType.Republish);
				// No break
			default:
		}

		WorkbookChangeMetadata changeMetadata = metadataBuilder.build();
		// Same rule as the other helpers: an unset type yields null instead of workbook metadata.
		if (changeMetadata.getChangeEventType() == null) {
			return null;
		}
		return changeMetadata;
	}
}
