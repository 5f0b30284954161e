/*
 * Forwards datasource lifecycle events to DatasourceModelClientService, mapping each event type to
 * one model-service notification. The bean exists only when the features.TDSDataSourceModelEvents
 * configuration key enables it.
 */
package com.elverel.domain.content.datasources.tdsservice;

import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.datasources.observers.IDatasourceChangeObserver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "features.TDSDataSourceModelEvents")
public class DatasourceModelClientObserver
    implements IDatasourceChangeObserver
{
    private final DatasourceModelClientService m_datasourceModelClientService;

    @Autowired
    public DatasourceModelClientObserver(DatasourceModelClientService datasourceModelClientService)
    {
        m_datasourceModelClientService = datasourceModelClientService;
    }

    @Override
    public void notify(IDatasourceChangeMetadata metadata)
    {
        // Events without metadata or without a datasource are dropped silently, because every
        // notification needs the datasource to build its URI.
        if (metadata == null || metadata.getDatasource() == null) {
            return;
        }

        // Only Publish, Delete and Modified lead to a call; any other event type is ignored. The
        // service calls are blocking, so this method waits for the remote reply and any failure
        // propagates to the caller.
        if (metadata.getChangeEventType() == DatasourceLifeCycleEventType.Publish) {
            m_datasourceModelClientService.notifyDatasourcePublished(metadata.getDatasource());
        } else if (metadata.getChangeEventType() == DatasourceLifeCycleEventType.Delete) {
            m_datasourceModelClientService.notifyDatasourceDeleted(metadata.getDatasource());
        } else if (metadata.getChangeEventType() == DatasourceLifeCycleEventType.Modified) {
            m_datasourceModelClientService.notifyDatasourceModified(metadata.getDatasource());
        }
    }
}
