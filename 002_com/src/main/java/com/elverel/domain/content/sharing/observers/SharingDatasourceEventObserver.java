package com.elverel.domain.content.sharing.observers;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.datasources.observers.IDatasourceChangeObserver;
import com.elverel.domain.content.sharing.ISharingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A change observer implementation to process data source delete events for the sharing service.
 */
@Component
@UseDelayedInstantiationProxy(justification = "For an unresolvable circular reference for smtpEmailService in sharingService")
public class SharingDatasourceEventObserver implements IDatasourceChangeObserver
{
    private final Logger m_logger = LoggerFactory.getLogger(SharingDatasourceEventObserver.class);

    /**
     * Set once by the constructor and not changed afterwards.
     */
    private ISharingService m_sharingService;

    /**
     * Initializes a new instance of {@link SharingDatasourceEventObserver}.
     *
     * @param sharingService the sharingService to be used with this observer to deleted shared actions assoicated with a deleted
     *        data source.
     */
    @Autowired
    public SharingDatasourceEventObserver(ISharingService sharingService)
    {
        m_sharingService = sharingService;
    }

    /**
     * Acts on Delete only; other event types fall through to the default branch and do nothing
     * beyond the debug log.
     */
    @Override
    public void notify(IDatasourceChangeMetadata metadata)
    {
        m_logger.debug("Received datasource change event of type " + metadata.getChangeEventType());

        // Switching on a null event type throws NullPointerException, so the metadata must always
        // carry a type.
        switch (metadata.getChangeEventType())
        {
            case Delete:
                // Shared actions are removed by data source id and site id, tagged with the
                // "datasource" content type string.
                m_sharingService.deleteSharedActionForDeletedContent(metadata.getDatasource().getId(), "datasource", metadata.getDatasource()
                    .getSiteId());
                break;
            default:
                break;
        }
    }
}
