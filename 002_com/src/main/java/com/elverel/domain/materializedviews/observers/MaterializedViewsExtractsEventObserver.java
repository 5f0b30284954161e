/*
 * Turns extract lifecycle events on datasources into materialized view trigger events. notify
 * filters by event type and content type, resolves the site's service process user, and runs
 * handleDatasourceChange inside a single-site query scope for the datasource's site. That handler
 * reloads the datasource by its LUID, maps the extract event to a trigger event, and passes the
 * datasource's repository URL and id to the materialized view service. shouldIgnore and
 * mapExtractEventToMVTriggerEvent must accept the same four event types.
 */
package com.elverel.domain.materializedviews.observers;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.metadata.ExtractLifeCycleEventType;
import com.elverel.domain.content.extracts.metadata.IExtractChangeMetadata;
import com.elverel.domain.content.extracts.observers.IExtractChangeObserver;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MaterializedViewsExtractsEventObserver implements IExtractChangeObserver {
    private final IMaterializedViewService m_materializedViewsService;
    private final IAuthorizationService m_authorizationService;
    private final IDatasourceService m_datasourceService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    private static final Logger S_LOGGER = LoggerFactory.getLogger(MaterializedViewsExtractsEventObserver.class);

    @Autowired
    public MaterializedViewsExtractsEventObserver(
        IMaterializedViewService materializedViewsService,
        IAuthorizationService authorizationService,
        IDatasourceService datasourceService,
        ISingleSiteQueryHandler singleSiteQueryHandler
    ) {
        m_materializedViewsService = materializedViewsService;
        m_authorizationService = authorizationService;
        m_datasourceService = datasourceService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Override
    public void notify(IExtractChangeMetadata metadata) {
        ExtractLifeCycleEventType eventType = metadata.getChangeEventType();
        if (shouldIgnore(eventType)) {
            return;
        }

        // Extract events on other content types pass the event filter but are dropped here without
        // any log line.
        if (metadata.getContentItem().getType() == ContentType.DATASOURCE) {
            // The site id comes from the event's content item, so the user lookup and the query
            // scope both target that datasource's site.
            int siteId = metadata.getContentItem().getSiteId();

            // Act as the site's service process user rather than the event's actor.
            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            // The handler runs through the single-site query handler, so its datasource lookup and
            // service call are scoped to siteId.
            m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> {
                handleDatasourceChange(metadata, eventType, user);
            });
        }
    }

    private void handleDatasourceChange(IExtractChangeMetadata metadata, ExtractLifeCycleEventType eventType, IAuthenticatedUser user) {
        // Load the full datasource for its repository URL and id.
        IDatasource datasource = m_datasourceService.getDatasourceByLuid(user, metadata.getContentItem().getLuid());

        // Mapping happens only after the event has passed shouldIgnore, so the throwing default
        // branch of the mapper is not reached for filtered events.
        m_materializedViewsService.handlePublishedDatasourceChangeEvent(
            user,
            datasource.getRepositoryUrl(),
            datasource.getId(),
            mapExtractEventToMVTriggerEvent(eventType)
        );
    }

    private boolean shouldIgnore(ExtractLifeCycleEventType eventType) {
        // Only the two refresh variants, successful creation and removal pass; every other type is
        // logged at debug level and ignored. For example, CREATE_JOB_SUCCEEDED passes, while any
        // type outside this list returns true before the content type is ever checked.
        if (eventType != ExtractLifeCycleEventType.REFRESH_JOB_SUCCEEDED &&
            eventType != ExtractLifeCycleEventType.REFRESH &&
            eventType != ExtractLifeCycleEventType.CREATE_JOB_SUCCEEDED &&
            eventType != ExtractLifeCycleEventType.REMOVED
        ) {
            S_LOGGER.debug("tableau-materialized-views: ignoring extract change event {}", eventType);
            return true;
        }

        return false;
    }

    private IMaterializedViewService.MaterializedViewTriggerEvent mapExtractEventToMVTriggerEvent(ExtractLifeCycleEventType eventType) {
        // Both refresh event types collapse into one DatasourceExtractRefreshed trigger, so the
        // service cannot tell a completed refresh job from a plain REFRESH event.
        switch(eventType) {
            case REFRESH_JOB_SUCCEEDED:
            case REFRESH:
                return IMaterializedViewService.MaterializedViewTriggerEvent.DatasourceExtractRefreshed;
            case CREATE_JOB_SUCCEEDED:
                return IMaterializedViewService.MaterializedViewTriggerEvent.DatasourceExtractCreated;
            case REMOVED:
                return IMaterializedViewService.MaterializedViewTriggerEvent.DatasourceExtractRemoved;
            default:
                // Reached only if an event type passes shouldIgnore without a case here, so adding
                // a type to one method requires adding it to the other.
                throw new TableauRuntimeException(
                    String.format("tableau-materialized-views: Invalid ExtractLifeCycleEventType: %s to handle in MaterializedViewsExtractsEventObserver", eventType),
                    new ServerStatusInfo(
                        new TableauErrorCode(-373313174),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN
                    )
                );
        }
    }
}
