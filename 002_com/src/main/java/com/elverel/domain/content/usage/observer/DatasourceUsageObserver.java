/*
 * Listens for datasource life-cycle changes and, for data server load events only, records a
 * DATASERVER_LOAD usage entry through the content usage service, keyed by the datasource's id and
 * site. An exception thrown while recording is logged with the datasource id and is not rethrown,
 * so the code that raised the event carries on.
 */
package com.elverel.domain.content.usage.observer;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.datasources.observers.IDatasourceChangeObserver;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.usage.IContentUsageService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatasourceUsageObserver implements IDatasourceChangeObserver
{
    private final Logger m_logger = LoggerFactory.getLogger(DatasourceUsageObserver.class);
    private final IContentUsageService m_contentUsageService;

    @Autowired
    public DatasourceUsageObserver(final IContentUsageService contentUsageService)
    {
        m_contentUsageService = contentUsageService;
    }

    @Override
    public void notify(final IDatasourceChangeMetadata metadata)
    {
        // Every other life-cycle event type is ignored without logging.
        if( metadata.getChangeEventType() == DatasourceLifeCycleEventType.DataserverLoad )
        {
            try
            {
                m_contentUsageService.recordActivity(metadata.getDatasource().getId(), ContentType.DATASOURCE, metadata.getDatasource().getSiteId(),
                                                     ContentUsageEventType.DATASERVER_LOAD);
            }
            catch(final Exception e)
            {
                // The exception is passed after the placeholder argument, so SLF4J treats it as
                // the throwable and logs its stack trace.
                m_logger.error("Failed to record usage entries for datasource id={}", metadata.getDatasource().getId(), e);
            }
        }
    }
}
