package com.elverel.domain.observers;

import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.core.spring.DelayedInstantiationHandler;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Delivers each notification asynchronously, one task per observer. An exception from one observer
 * is logged inside its task and does not affect the others.
 */
public abstract class AbstractObservationSupport<T, U extends IObserver<T>>
{
    protected final Logger m_logger = LoggerFactory.getLogger( this.getClass() );

    private static final int LOW_PROCESSOR_THRESHOLD = 4;

    private static final int MIN_THREAD_POOL_SIZE = 1, MAX_THREAD_POOL_SIZE = 2;

    protected final Collection<U> m_observers;

    protected ExecutorService m_executorService;

    @Autowired
    protected SiteContextDecorator m_siteContextDecorator;

    public AbstractObservationSupport( Collection<U> observers )
    {
        // A null collection counts as zero observers. Zero observers give a null executor, which
        // is never used because the observer list is then empty.
        this( createExecutor( observers == null ? 0 : observers.size() ), observers );
    }

    /**
     * Protected only constructor specifies the {@link ExecutorService} used.
     */
    protected AbstractObservationSupport( ExecutorService executorService, Collection<U> observers )
    {
        // Null becomes an empty list, so the loops here and in notifyObservers need no null
        // checks.
        m_observers = observers == null ? Collections.emptyList() : observers;

        // the site isolation wrapping is applied later in postConstruct()
        m_executorService = executorService;

        m_observers.stream().forEach( o -> m_logger.info( "Registered observer: {}", getObserverClassName( o ) ) );
    }

    @PostConstruct
    protected void postConstruct()
    {
        // Wraps the executor only when one exists. The injected m_siteContextDecorator must be set
        // before this runs.
        m_executorService =
            m_executorService != null ? new SiteIsolationExecutor( m_siteContextDecorator, m_executorService) : null;
    }

    /**
     * Returns a <code>Runnable</code> which wraps the passed in <code>Runnable</code>: it captures the
     * current MDC values, restores them on the executing thread before running and clears MDC afterwards.
     * <em>The exception is NOT safe</em>; exceptions raised by the action will escape.
     *
     * This keeps MDC from leaking between individual task executions on a thread performing more than one task.
     */
    private Runnable wrapRunnableInLoggingContext( final Runnable runnable )
    {
        // Captured on the submitting thread, because the worker thread has its own MDC.
        final Map<String, String> mdcMap = MDC.getCopyOfContextMap();

        return () ->
        {
            try
            {
                // Cleared first so values left by an earlier task on this pooled thread do not mix
                // with the captured ones. A null capture leaves MDC empty.
                MDC.clear();
                if ( mdcMap != null )
                    MDC.setContextMap( mdcMap );

                runnable.run();
            }
            finally
            {
                MDC.clear();
            }
        };
    }

    /**
     * For logging purposes, the relevant class name. This anticipates Proxy instances and returns the underlying
     * bean class name.
     */
    private String getObserverClassName( Object observer )
    {
        Class<?> clazz = observer.getClass();

        // Proxy classes have generated names. If the underlying bean class is unknown, the proxy
        // class name is kept.
        if (Proxy.isProxyClass( observer.getClass() ))
        {
            Class<?> realClass = DelayedInstantiationHandler.getUnderlyingBeanClass( observer );

            if (realClass != null)
                clazz = realClass;
        }

        return clazz.getCanonicalName();
    }

    /**
     * Sends a notification to each observer async
     */
    public void notifyObservers( final T data )
    {
        for ( final U observer : m_observers )
        {
            // Taken at submit time, so logObserverNotified reports how long the task waited for a
            // pool thread.
            final Instant queueStartTime = now();

            m_logger.debug( "Queuing notification for observer: {}", getObserverClassName( observer ) );

            // while MDC restoration is strictly speaking not "site isolation"
            // we do want it when running asynchronously
            m_executorService.submit( wrapRunnableInLoggingContext( () ->
            {
                try
                {
                    logObserverNotified( queueStartTime, observer );

                    // The catch sits inside the task, so failures are logged rather than left
                    // unread in the returned Future.
                    observer.notify( data );
                }
                catch ( Exception e )
                {
                    m_logger.error( "An exception occurred while notifying a change observer: " +
                                    getObserverClassName( observer ), e );
                }
            } ) );
        }
    }

    private void logObserverNotified( Instant queueStartTime, U observer )
    {
        m_logger.info( "Notifying observer now (queued for {} ms): {}",
                       Duration.between( queueStartTime, now() ).toMillis(),
                       getObserverClassName( observer ) );
    }

    /**
     * Access to current instant point
     */
    protected Instant now( )
    {
        // Overridable, so the queue-time measurement can use another clock.
        return Instant.now();
    }

    /**
     * Notifies observers after the current transaction commits, or immediately when no transaction is active
     */
    public void notifyObserversAfterTransactionCommit( final T data )
    {
        // When a transaction is active, notification happens only in afterCommit, so a rolled-back
        // transaction notifies no one.
        if ( TransactionSynchronizationManager.isActualTransactionActive() )
        {
            TransactionSynchronizationManager.registerSynchronization(
                new TransactionSynchronization()
            {
                @Override
                public void afterCommit()
                {
                    notifyObservers(data);
                }
            } );
        }
        else
        {
            notifyObservers(data);
        }
    }

    @PreDestroy
    public void shutdown()
    {
        // Null when there were no observers.
        if ( m_executorService != null )
            m_executorService.shutdown();
    }

    private static ExecutorService createExecutor( int observersCount )
    {
        int threadsToUse = calculateConcurrency( observersCount );

        if ( threadsToUse == 0 )
            return null;

        return Executors.newFixedThreadPool( threadsToUse,
            new ThreadFactory()
                {
                    @Override
                    public Thread newThread( Runnable r )
                    {
                        Thread thread = new Thread( r );
                        // The thread id makes each name unique within the pool.
                        thread.setName( "ObservationSupport-" + thread.getId() );
                        return thread;
                    }
                } );
    }

    /**
     * Calculates number of threads to use based on number of observers and number of available CPU cores
     */
    private static int calculateConcurrency( int observersCount )
    {
        if ( observersCount > 0 )
        {
            // Example: 8 processors and 5 observers give min(2, 5) = 2 threads. 4 processors give
            // 1 thread, and 8 processors with 1 observer also give 1.
            int lowProcessorCount = Runtime.getRuntime().availableProcessors() <= LOW_PROCESSOR_THRESHOLD ? MIN_THREAD_POOL_SIZE : MAX_THREAD_POOL_SIZE;

            return Math.min( lowProcessorCount, observersCount );
        }

        // No observers means no thread pool at all.
        return 0;
    }
}
