/*
 * Dispatches content-change events to type-agnostic observers, passing every event except Special
 * ones to the inherited asynchronous notification.
 */
package com.elverel.domain.observers;

import java.util.Collection;

class ContentChangeObservationSuport extends
    AbstractObservationSupport<IContentChangeMetadata, IContentChangeObserver>
{
    public ContentChangeObservationSuport( Collection<IContentChangeObserver> observers )
    {
        super( observers );
    }

    /**
     * A null data fails here before any observer is queued.
     */
    @Override
    public void notifyObservers( IContentChangeMetadata data )
    {
        // Fire off a change event on all non-special events
        if (data.getEventType() != IContentChangeMetadata.ContentLifeCycleEventType.Special)
            super.notifyObservers( data );
    }
}
