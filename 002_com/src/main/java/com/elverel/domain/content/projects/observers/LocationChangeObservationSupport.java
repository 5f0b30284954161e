/*
 * Spring component that binds the generic observation support to content-location-change metadata
 * and its observer type. It passes whatever IContentLocationChangesObserver beans the context
 * holds to the base class.
 */
package com.elverel.domain.content.projects.observers;

import com.elverel.domain.content.projects.metadata.IContentLocationChangeMetadata;
import com.elverel.domain.observers.AbstractObservationSupport;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LocationChangeObservationSupport extends AbstractObservationSupport<IContentLocationChangeMetadata, IContentLocationChangesObserver>
{
    /**
     * With required = false, creating this bean does not fail when the context holds no observer
     * of this type.
     */
    public LocationChangeObservationSupport(@Autowired(required = false) Collection<IContentLocationChangesObserver> observers)
    {
        super(observers);
    }
}
