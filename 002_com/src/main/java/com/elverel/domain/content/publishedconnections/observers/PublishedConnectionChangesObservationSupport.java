package com.elverel.domain.content.publishedconnections.observers;

import com.elverel.domain.content.publishedconnections.metadata.IPublishedConnectionChangeMetadata;
import com.elverel.domain.observers.AbstractObservationSupport;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Utility class to handle fan-out for observation of pconn changes
 */
@Component
public class PublishedConnectionChangesObservationSupport extends
        AbstractObservationSupport<IPublishedConnectionChangeMetadata, IPublishedConnectionChangesObserver> {

    /**
     * Constructor. Spring will autowire the observers collection.
     * @param observers The collection of loaded IPublishedConnectionChangesObserver implementers
     */
    @Autowired
    public PublishedConnectionChangesObservationSupport(
            @Autowired(required=false) Collection<IPublishedConnectionChangesObserver> observers) {
        // required=false lets this bean be created even when no
        // IPublishedConnectionChangesObserver beans are defined.
        super(observers);
    }
}
