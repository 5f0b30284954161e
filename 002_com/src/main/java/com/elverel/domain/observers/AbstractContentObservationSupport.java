/*
 * Sends each change notification to two groups of observers: a type-agnostic group served by an
 * inner ContentChangeObservationSuport, and the type-specific group served by the inherited
 * asynchronous dispatch. Both constructors build the inner support the same way, so only the
 * type-specific side can be given its own executor.
 */
package com.elverel.domain.observers;

import java.util.Collection;
import java.util.concurrent.ExecutorService;

public abstract class AbstractContentObservationSupport<T extends IContentChangeMetadata, U extends IObserver<T>>
    extends AbstractObservationSupport<T, U>
{
    private final ContentChangeObservationSuport m_contentChangeObservationSupport;

    public AbstractContentObservationSupport(
        Collection<U> typeSpecificObservers,
        Collection<IContentChangeObserver> typeAgnisticObservers )
    {
        super( typeSpecificObservers );

        // The inner support builds its own thread pool, sized from the type-agnostic observer
        // count, apart from the executor used for type-specific observers.
        m_contentChangeObservationSupport = new ContentChangeObservationSuport( typeAgnisticObservers );
    }

    /**
     * Protected only constructor specifies the {@link ExecutorService} used.
     */
    protected AbstractContentObservationSupport(
        ExecutorService executorService,
        Collection<U> typeSpecificObservers,
        Collection<IContentChangeObserver> typeAgnisticObservers )
    {
        super( executorService, typeSpecificObservers );

        m_contentChangeObservationSupport = new ContentChangeObservationSuport( typeAgnisticObservers );
    }

    @Override
    public void notifyObservers( T data )
    {
        // Type-agnostic observers are queued first but are skipped for Special events; both groups
        // run asynchronously, so completion order is not fixed.
        m_contentChangeObservationSupport.notifyObservers( data );

        super.notifyObservers( data );
    }
}
