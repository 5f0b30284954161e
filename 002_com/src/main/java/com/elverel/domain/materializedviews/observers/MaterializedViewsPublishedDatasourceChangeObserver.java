/*
 * Reacts to lifecycle events on published datasources by telling the materialized view service
 * that the datasource was published or deleted. notify drops null or unpublished datasources,
 * resolves the site's service process user, and for Publish or Delete calls the service inside a
 * single-site query scope for the datasource's site. Unlike the extract observer, this one takes
 * the datasource object straight from the event metadata instead of reloading it.
 */
package com.elverel.domain.materializedviews.observers;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.datasources.observers.IDatasourceChangeObserver;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@UseDelayedInstantiationProxy(justification = "Used service requires DatasourceService to be wired in")
public class MaterializedViewsPublishedDatasourceChangeObserver implements IDatasourceChangeObserver {

    private final IMaterializedViewService m_materializedViewsService;

    private final IAuthorizationService m_authorizationService;

    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    private static final Logger S_LOGGER = LoggerFactory.getLogger(MaterializedViewsPublishedDatasourceChangeObserver.class);

    @Autowired
    public MaterializedViewsPublishedDatasourceChangeObserver(
        IMaterializedViewService materializedViewsService,
        IAuthorizationService authorizationService,
        ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_materializedViewsService = materializedViewsService;
        m_authorizationService = authorizationService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Override
    public void notify(IDatasourceChangeMetadata metadata) {
        IDatasource datasource = metadata.getDatasource();
        DatasourceLifeCycleEventType eventType = metadata.getChangeEventType();

        if (shouldIgnore(datasource, eventType)) {
            return;
        }
        // The service user is resolved for every event that passes the filter, before the event
        // type is checked; types other than Publish and Delete end without any service call.
        int siteId = datasource.getSiteId();
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        if (eventType == DatasourceLifeCycleEventType.Publish) {
            // Both branches pass the same user, repository URL and id and differ only in the
            // trigger event. Their lambdas return null, so they are value-returning lambdas.
            m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> {
                m_materializedViewsService.handlePublishedDatasourceChangeEvent(
                    user,
                    datasource.getRepositoryUrl(),
                    datasource.getId(),
                    IMaterializedViewService.MaterializedViewTriggerEvent.DatasourcePublished
                );
                return null;
            });
        } else if (eventType == DatasourceLifeCycleEventType.Delete) {
            m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> {
                m_materializedViewsService.handlePublishedDatasourceChangeEvent(
                    user,
                    datasource.getRepositoryUrl(),
                    datasource.getId(),
                    IMaterializedViewService.MaterializedViewTriggerEvent.DatasourceDeleted
                );
                return null;
            });
        }
    }

    private boolean shouldIgnore(IDatasource datasource, DatasourceLifeCycleEventType eventType) {
        // A missing datasource is checked first because the publish check below would otherwise
        // dereference null.
        if (datasource == null) {
            S_LOGGER.debug("tableau-materialized-views: ignoring datasource change event {} as datasource is null", eventType);
            return true;
        }

        // Unpublished datasources never reach the service; events on them produce only a debug log
        // line naming the event and the datasource id.
        if (!datasource.isPublished()) {
            S_LOGGER.debug("tableau-materialized-views: ignoring datasource change event {} as datasource id {} is not published", eventType, datasource.getId());
            return true;
        }

        return false;
    }
}
