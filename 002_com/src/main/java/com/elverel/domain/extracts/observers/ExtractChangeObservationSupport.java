/*
 * Spring component that collects the IExtractChangeObserver beans and passes them to the
 * AbstractObservationSupport base, typed for IExtractChangeMetadata.
 */
package com.elverel.domain.extracts.observers;

import com.elverel.domain.content.extracts.metadata.IExtractChangeMetadata;
import com.elverel.domain.content.extracts.observers.IExtractChangeObserver;
import com.elverel.domain.observers.AbstractObservationSupport;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractChangeObservationSupport extends AbstractObservationSupport<IExtractChangeMetadata, IExtractChangeObserver> {

    /**
     * With required = false the context still starts when no extract change observer beans exist.
     */
    @Autowired
    public ExtractChangeObservationSupport(@Autowired(required = false) Collection<IExtractChangeObserver> observers) {
        super(observers);
    }
}
