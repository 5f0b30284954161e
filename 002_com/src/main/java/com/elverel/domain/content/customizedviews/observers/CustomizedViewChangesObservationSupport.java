/*
 * Spring component that hands customized-view change observers to the shared observation base
 * class. Spring supplies every bean implementing ICustomizedViewChangesObserver, plus the
 * type-agnostic IContentChangeObserver beans.
 */
package com.elverel.domain.content.customizedviews.observers;

import com.elverel.domain.content.customizedviews.metadata.ICustomizedViewChangeMetadata;
import com.elverel.domain.observers.AbstractContentObservationSupport;
import com.elverel.domain.observers.IContentChangeObserver;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registration and notification support for observers of customized views life-cycle
 */
@Component
public class CustomizedViewChangesObservationSupport
    extends AbstractContentObservationSupport<ICustomizedViewChangeMetadata, ICustomizedViewChangesObserver> {

    /**
     * Both collections are optional, so startup does not fail when no such beans exist; the
     * constructor forwards them unchanged to the superclass.
     */
    @Autowired
    public CustomizedViewChangesObservationSupport(@Autowired(required = false) Collection<ICustomizedViewChangesObserver> typeSpecificObservers,
                                                   @Autowired(required = false) Collection<IContentChangeObserver> typeAgnosticObservers) {
        super(typeSpecificObservers, typeAgnosticObservers);
    }
}
