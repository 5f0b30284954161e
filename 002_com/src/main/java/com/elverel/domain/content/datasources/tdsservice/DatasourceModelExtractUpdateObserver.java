/*
 * Turns extract change events on datasource content into Modified lifecycle events and passes them
 * to DatasourceModelClientObserver. Extract refreshes therefore reach the model service through
 * the same null checks and dispatch as direct datasource changes. The bean uses the same feature
 * key as that observer, which it injects. Extract event types with no mapping are dropped.
 */
package com.elverel.domain.content.datasources.tdsservice;

import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.extracts.metadata.IExtractChangeMetadata;
import com.elverel.domain.content.extracts.observers.IExtractChangeObserver;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * If datasource extract is updated, we should attempt to notify the datasource model service that the datasource model has changed
 */
@Component
@ConditionalOnAppConfiguration(key = "features.TDSDataSourceModelEvents")
public class DatasourceModelExtractUpdateObserver implements IExtractChangeObserver
{
    private final Logger m_logger = LoggerFactory.getLogger(DatasourceModelExtractUpdateObserver.class);

    /**
     * Called instead of the client service directly, so events go through that observer's null
     * checks and event-type dispatch.
     */
    private final DatasourceModelClientObserver m_datasourceModelClientObserver;
    private final IAuthorizationService m_authService;

    @Autowired
    public DatasourceModelExtractUpdateObserver(DatasourceModelClientObserver datasourceModelClientObserver,
                                                IAuthorizationService authorizationService)
    {
        m_datasourceModelClientObserver = datasourceModelClientObserver;
        m_authService = authorizationService;
    }

    @Override
    public void notify(IExtractChangeMetadata metadata)
    {
        // getDatasourceChangeMetadata casts the content item to IDatasource, so this type check
        // must come first.
        if (metadata.getContentItem().getType() != ContentType.DATASOURCE) {
            return;
        }
        com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata datasourceMetadata = getDatasourceChangeMetadata(metadata);
        // A null result means the extract event type has no datasource mapping, so nothing is
        // sent.
        if (datasourceMetadata == null) {
            return;
        }
        m_datasourceModelClientObserver.notify(datasourceMetadata);
    }

    @Nullable
    private com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata getDatasourceChangeMetadata(IExtractChangeMetadata metadata)
    {
        int siteId = metadata.getContentItem().getSiteId();
        // The acting user on the built event is the site's service process user, looked up by the
        // content item's site id.
        IAuthenticatedUser user = m_authService.getAuthenticatedServiceProcessUser(siteId);
        DatasourceChangeMetadata.DatasourceChangeMetadataBuilder builder = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
            .setDatasource((IDatasource)(metadata.getContentItem()))
            .setAuthenticatedUser(user)
            .setSiteLuid(metadata.getSiteLuid());
        // The user lookup and builder setup above run before this switch, so their work is
        // discarded for unmapped types. For example, REMOVED becomes Modified and ends in
        // notifyDatasourceModified. Removing an extract is reported as a change to the datasource,
        // not as its deletion.
        switch (metadata.getChangeEventType()) {
        case REFRESH_JOB_SUCCEEDED:
        case CREATE_JOB_SUCCEEDED:
        case REFRESH:
        case REMOVED:
            builder.setChangeEventType(DatasourceLifeCycleEventType.Modified);
            return builder.build();
        default:
            return null;
        }
    }
}
