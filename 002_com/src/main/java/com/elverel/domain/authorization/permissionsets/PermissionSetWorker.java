/*
 * Keeps cached permission sets in step with changes to authorizables, one site at a time, either
 * at once or after the current transaction commits. The two public-facing entry points check for
 * an active transaction and the async flag. If both hold, they register an after-commit callback;
 * otherwise they call the matching Impl method directly. The Impl methods run the updates on a
 * fixed-size pool built in init, wait on every future, and repeat serially any item whose pooled
 * run failed. The pool only exists between init and shutdown.
 */
package com.elverel.domain.authorization.permissionsets;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.instrumentation.Instrumented;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Component
public class PermissionSetWorker   {
    private final Logger m_logger = LoggerFactory.getLogger( PermissionSetWorker.class );

    private final IAppConfig m_app ;
    private PermissionSetThrottledUpdater m_permissionSetThrottledUpdater ;
    /**
     * Read once at construction. It serves as the pool size, floored at 1, and as the cap on
     * outstanding futures within one batch.
     */
    private final int m_maxThreads ;
    private ISingleSiteQueryHandler m_singleSiteQueryHandler ;
    private final SiteContextDecorator m_siteContextDecorator ;
    /**
     * Null until init runs, so every pooled update depends on init having run first.
     */
    private ExecutorService m_executorService ;

    @Autowired
    PermissionSetWorker( IAppConfig app,
                         PermissionSetThrottledUpdater permissionSetThrottledUpdater,
                         ISingleSiteQueryHandler singleSiteQueryHandler,
                         SiteContextDecorator siteContextDecorator ) {
        this.m_app = app ;
        this.m_permissionSetThrottledUpdater = permissionSetThrottledUpdater ;
        m_maxThreads = this.m_app.getInt( "vizportal.update_permission_sets_parallelism" );

        this.m_singleSiteQueryHandler = singleSiteQueryHandler ;
        this.m_siteContextDecorator = siteContextDecorator;

    }

    @PostConstruct
    void init() {
        // Idle threads exit after 60 seconds.
        final int coreThreadPoolSize = Math.max( 1, m_maxThreads ) ;
        final long keepAliveSeconds = 60L ;
        // Core and maximum sizes always come out equal: a setting of 4 gives 4 and max(4, 4) = 4,
        // and 0 gives 1 and 1. The unbounded queue then holds any excess tasks instead of
        // rejecting them.
        ThreadPoolExecutor threadPoolExecutor =
                new ThreadPoolExecutor( coreThreadPoolSize, Math.max( coreThreadPoolSize, m_maxThreads ),
                        keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                        new ThreadFactoryBuilder().setNameFormat( "permission-sets-executor-%d" ).build() ) ;
        // Core size equals maximum here, so without this flag no thread would ever time out. With
        // it, an idle pool can shrink to zero threads.
        threadPoolExecutor.allowCoreThreadTimeOut( true ) ;
        // Tasks carry the caller's site context from submit (wrapCallable), so the pool queues the
        // futures themselves and shutdown can cancel them.
        m_executorService = threadPoolExecutor ;
    }

    /**
     * Wraps the single id in a one-entry multimap, so it follows exactly the same path as a batch.
     */
    void updatePermissionSetForAuthorizableAsync( int siteId, AuthorizableType authorizableType, int authorizableId, boolean warnOnUpdate ) {
        SetMultimap<AuthorizableType, Integer> authIdsByType = HashMultimap.create() ;
        authIdsByType.put( authorizableType, authorizableId );
        updatePermissionSetsAsync( siteId, authIdsByType, warnOnUpdate );
    }

    @Instrumented( "service.authorization.updatePermissionSetsAsync" )
    void updatePermissionSetsAsync( int siteId,
                                    SetMultimap<AuthorizableType, Integer> authorizableIdsByType,
                                    boolean warnOnUpdate ) {
        // Deferring needs both an actual transaction and the flag. If either is missing, the
        // update runs at once in the else branch.
        if( TransactionSynchronizationManager.isActualTransactionActive() &&
                m_app.getBool( "vizportal.update_permission_sets_async" ) ) {
            Monitoring.setAttribute( "isActualTransactionActive", "true" ) ;
            m_logger.info( "service.authorization.updatePermissionSetsAsync - isActualTransactionActive: true" );
            // Spring calls afterCommit only when this transaction commits, so a rolled-back change
            // never triggers an update.
            TransactionSynchronizationManager.registerSynchronization(
                    new PermissionSetUpdateAfterCommit( this, siteId, authorizableIdsByType, warnOnUpdate ) );
        } else {
            Monitoring.setAttribute( "isActualTransactionActive", "false" ) ;
            m_logger.info( "service.authorization.updatePermissionSetsAsync - isActualTransactionActive: false" );
            // Runs immediately. If the flag is on but no transaction exists,
            // updatePermissionSetsImpl still starts its own thread and returns before the batch
            // ends.
            updatePermissionSetsImpl( siteId, authorizableIdsByType, warnOnUpdate );
        }
    }

    @Instrumented( "service.authorization.updateAuthorizablesWithSamePermissionSetAsync" )
    void updateAuthorizablesWithSamePermissionSetAsync( int siteId,
                                                        AuthorizableType authorizableType,
                                                        List<Integer> authorizableIds) {
        // Same gate as updatePermissionSetsAsync, but the deferred object carries a type and an id
        // list rather than a multimap.
        if( TransactionSynchronizationManager.isActualTransactionActive() &&
                m_app.getBool( "vizportal.update_permission_sets_async" ) ) {
            Monitoring.setAttribute( "isActualTransactionActive", "true" ) ;
            m_logger.info( "service.authorization.updateAuthorizablesWithSamePermissionSetAsync - isActualTransactionActive: true" );
            TransactionSynchronizationManager.registerSynchronization(
                    new AuthorizablesUpdateAfterCommit( this, siteId, authorizableType, authorizableIds ) );
        } else {
            Monitoring.setAttribute( "isActualTransactionActive", "false" ) ;
            m_logger.info( "service.authorization.updateAuthorizablesWithSamePermissionSetAsync - isActualTransactionActive: false" );
            updateAuthorizablesWithSamePermissionSetAsyncImpl( siteId, authorizableType, authorizableIds );
        }
    }

    @Transactional( rollbackFor = Exception.class,
            propagation = Propagation.REQUIRES_NEW )
    private void updateAuthorizablesWithSamePermissionsSetInTxn( int siteId,
                                                                 AuthorizableType authorizableType,
                                                                 List<Integer> authorizableIds ) {
        updateAuthorizablesWithSamePermissionSet( siteId, authorizableType, authorizableIds );
    }

    /**
     * Despite the name, the caller blocks until the pooled job finishes, because waitOnJob is
     * called right after submit.
     */
    final void updateAuthorizablesWithSamePermissionSetAsyncImpl(int siteId,
                                                                 AuthorizableType authorizableType,
                                                                 List<Integer> authorizableIds ) {
        // Set only when the update returns normally. An exception, an interrupt, or cancellation
        // at shutdown leaves it false.
        final AtomicBoolean batchSucceeded = new AtomicBoolean( false ) ;
        Future<Integer> job = m_executorService.submit( m_siteContextDecorator.wrapCallable( () -> {
            updateAuthorizablesWithSamePermissionSet( siteId, authorizableType, authorizableIds );
            batchSucceeded.set( true );
            return 0 ;
        } ) );
        waitOnJob( job );
        if( !batchSucceeded.get() ) {
            // The second attempt runs on the calling thread. An exception here reaches the caller
            // instead of being logged and absorbed.
            updateAuthorizablesWithSamePermissionsSetInTxn( siteId, authorizableType, authorizableIds );
        }
    }
    
    private void updateAuthorizablesWithSamePermissionSet(int siteId, AuthorizableType authorizableType, List<Integer>authorizableIds) {
        m_singleSiteQueryHandler.makeSingleSiteQuery( siteId, () -> {
            m_permissionSetThrottledUpdater.updateAuthorizablesWithSamePermissionSet( siteId, authorizableType, authorizableIds ); 
        });
    }

    private void updatePermissionSet( final int siteId,
                                      final AuthorizableType authorizableType,
                                      final Integer authorizableId,
                                      final boolean warnOnUpdate ) {
        // Updates exactly one id, scoped to siteId through the single-site query handler.
        m_singleSiteQueryHandler.makeSingleSiteQuery( siteId, () ->
                m_permissionSetThrottledUpdater.updatePermissionSetForAuthorizable( siteId, authorizableType, authorizableId, warnOnUpdate ) );
    }

    @PreDestroy
    void shutdown() {
        // Interrupts running jobs and cancels queued ones. Callers blocked on those futures have
        // their wait end, and the failure is logged.
        for( Runnable discarded : m_executorService.shutdownNow() ) {
            if( discarded instanceof Future ) {
                ( (Future<?>) discarded ).cancel( false ) ;
            }
        }
    }

    /* Runs in a new transaction that is rolled back on any exception.
     */
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW )
    private void updatePermissionSetsInTxn( int siteId,
                                            SetMultimap<AuthorizableType, Integer> authorizableIdsByType,
                                            boolean warnOnUpdate ) {
        // The first id of each type is updated on this thread; further ids of that type go to the executor.
        Set<AuthorizableType> seenTypes = EnumSet.noneOf( AuthorizableType.class ) ;
        // FIFO, so the oldest job is always the one waited on first when the cap is reached.
        Queue<Future<Integer>> currentRunningJobs = new LinkedList<>(); ;
        // Synchronized because pool threads add entries concurrently with this thread. Its size is
        // later compared against the input to detect failures.
        SetMultimap<AuthorizableType, Integer> completedAuthorizableIdsByType =
                Multimaps.synchronizedSetMultimap( HashMultimap.create() ) ;
        authorizableIdsByType.forEach( ( type, authorizableId ) -> {
            // Keeps at most m_maxThreads futures outstanding. With a limit of 2 and two jobs
            // pending, the next id waits for the older job before it is submitted.
            while( currentRunningJobs.size() >= m_maxThreads ) {
                waitOnJob( currentRunningJobs.poll() );
            }

            if( seenTypes.contains( type ) ) {
                currentRunningJobs.add( m_executorService.submit( m_siteContextDecorator.wrapCallable( () -> {
                    updatePermissionSet( siteId, type, authorizableId, warnOnUpdate );
                    // Recorded only after a normal return. A failed job leaves no entry, which
                    // marks that id for the serial pass below.
                    completedAuthorizableIdsByType.put( type, authorizableId ) ;
                    return 0 ;
                } ) ) ) ;
            } else {
                updatePermissionSet( siteId, type, authorizableId, warnOnUpdate );
                completedAuthorizableIdsByType.put( type, authorizableId ) ;
                // If this synchronous update throws, the exception leaves the loop and the method
                // at once, unlike pool failures, which waitOnJob absorbs. For example, with ids 1,
                // 2 and 3 of one type, 1 runs here and 2 and 3 are submitted.
                seenTypes.add( type ) ;
            }
        } ) ;

        // Handle laggards
        while( !currentRunningJobs.isEmpty() ) {
            // Every submitted job must have ended before the completed set is compared, or running
            // jobs would be counted as failures and updated twice.
            waitOnJob( currentRunningJobs.poll() );
        }

        // Retry serially whatever did not complete in parallel.
        for( Map.Entry<AuthorizableType, Integer> mapEntry : authorizableIdsByType.entries() ) {
            // Completed entries are always a subset of the input entries, so equal sizes mean
            // nothing is left. For instance, 3 inputs with 2 completed continues, and the missing
            // one is found below.
            if( completedAuthorizableIdsByType.size() == authorizableIdsByType.size() ) {
                // lists match up. We're done.
                break ;
            }
            AuthorizableType type = mapEntry.getKey() ;
            int authorizableId = mapEntry.getValue() ;
            if( !completedAuthorizableIdsByType.containsEntry( type, authorizableId ) ) {
                // A failure on this serial attempt propagates to the caller, so an id is tried at
                // most twice.
                updatePermissionSet( siteId, type, authorizableId, warnOnUpdate );
                completedAuthorizableIdsByType.put( type, authorizableId ) ;
            }
        }

        m_logger.info( "Completed batch permission set cache update." );
    }

    final void updatePermissionSetsImpl( int siteId,
                                         SetMultimap<AuthorizableType, Integer> authorizableIdsByType,
                                         boolean warnOnUpdate ) {
        // The whole batch, including its serial retries, becomes one Runnable, so both branches
        // below do identical work.
        Runnable updateBatchJob = m_siteContextDecorator.apply( () -> {
            updatePermissionSetsInTxn( siteId, authorizableIdsByType, warnOnUpdate );
        } ) ;
        // Read again here rather than trusted from the caller, so a batch reached through
        // afterCommit is also subject to the current setting.
        boolean useAsync = m_app.getBool( "vizportal.update_permission_sets_async" );
        if( useAsync ) {
            // A fresh thread rather than a pool thread, since the orchestrator blocks on pool
            // futures and would otherwise occupy a worker it is waiting on. The caller returns
            // immediately and sees no errors.
            Thread batchJobThread = new Thread( updateBatchJob, "permission-set-orchestrator" ) ;
            batchJobThread.start() ;
        } else {
            // Runs on the caller, which blocks until the batch and its retries finish and receives
            // any exception from the serial updates.
            updateBatchJob.run();
        }
    }

    private <T> void waitOnJob( Future<T> job ) {
        try {
            // Any failure, including ExecutionException, CancellationException or interruption, is
            // logged and swallowed. Callers detect the failure through their own completion
            // tracking and then retry serially.
            job.get() ;
        } catch( Exception e ) {
            m_logger.warn( "Concurrent permission set cache update failed. Will be processed in serial.", e ) ;
        }
    }
}
