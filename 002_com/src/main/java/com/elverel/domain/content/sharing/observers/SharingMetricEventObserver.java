package com.elverel.domain.content.sharing.observers;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.metrics.metadata.IMetricChangeMetadata;
import com.elverel.domain.content.metrics.observers.IMetricChangesObserver;
import com.elverel.domain.content.sharing.ISharingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A change observer implementation to process metric delete events for the sharing service.
 */
@Component
@UseDelayedInstantiationProxy(justification = "For an unresolvable circular reference for smtpEmailService in sharingService")
public class SharingMetricEventObserver implements IMetricChangesObserver
{
    private final Logger m_logger = LoggerFactory.getLogger(SharingMetricEventObserver.class);

    /**
     * Set once by the constructor and not changed afterwards.
     */
    private ISharingService m_sharingService;

    /**
     * Initializes a new instance of {@link SharingMetricEventObserver}.
     *
     * @param sharingService the sharingService to be used with this observer to deleted shared actions associated with a deleted
     *        metric.
     */
    @Autowired
    public SharingMetricEventObserver(ISharingService sharingService)
    {
        m_sharingService = sharingService;
    }

    /**
     * Reacts to metric deletion only; every other change type reaches the default branch and does
     * nothing further.
     */
    @Override
    public void notify(IMetricChangeMetadata metadata)
    {
        m_logger.debug("Received metric change event of type " + metadata.getChangeEventType());

        // The metadata must be non-null with a non-null event type, or this switch throws.
        switch (metadata.getChangeEventType())
        {
            case Delete:
                // The deleted metric's id and site id, with the "metric" type string, select which
                // shared actions are removed.
                m_sharingService.deleteSharedActionForDeletedContent(metadata.getMetric().getId(), "metric", metadata.getMetric()
                    .getSiteId());
                break;
            default:
                break;
        }
    }
}
