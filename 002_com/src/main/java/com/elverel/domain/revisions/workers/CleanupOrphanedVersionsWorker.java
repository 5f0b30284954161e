/*
 * Removes stored version files that no workbook or datasource still references. It reads the file
 * store's timestamp, gathers the referenced version keys from both content services into one list,
 * and hands the list and the timestamp to the file store service's cleanup. Queuing goes through
 * addTaskToBackgroundJobQueue, which queues the job only while the "revision" registry entry is
 * disabled.
 */
package com.elverel.domain.revisions.workers;

import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.repository.service.IRevisionFileStoreService;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.sos.IRegistry;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Worker that is responsible for cleaning up any orphaned versions from the versions
 * file store.
 */
@Component
public final class CleanupOrphanedVersionsWorker extends AbstractWorker
{
    private final IRevisionFileStoreService m_revisionFileStoreService;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    
    /**
     * Field-injected rather than set in the constructor, so it can be used only after Spring has
     * finished wiring the bean; the queuing check reads it.
     */
    @Autowired
    private IRegistry m_registry;
    
    @Autowired
    public CleanupOrphanedVersionsWorker( final IBackgroundJobService backgroundJobService,
                                          final IRevisionFileStoreService revisionFileStoreService,
                                          final IWorkbookService workbookService,
                                          final IDatasourceService datasourceService,
                                          final IInternationalizationService i18nService )
    {
        super( backgroundJobService, i18nService );
        m_revisionFileStoreService = revisionFileStoreService;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
    }

    @Instrumented( "worker.cleanupOrphanedVersions.execute" )
    @Trace(dispatcher = true,  metricName = "worker.cleanupOrphanedVersions.execute" )
    @Override
    public void execute( Object... args ) throws Exception
    {
        // Read before either key list is fetched, so the time passed to the cleanup is no later
        // than the moment the referenced keys were gathered.
        final Date startTime = m_revisionFileStoreService.getFileStoreTimestamp();
        
        // Stream.concat keeps duplicates, so a key returned by both services appears twice; if
        // neither service returns any keys, an empty list is passed on.
        final List<String> allNonOrphanedVersions = Stream.concat(
                m_workbookService.getNonOrphanedVersionKeys().stream(),
                m_datasourceService.getNonOrphanedVersionKeys().stream()
                )
        .collect( Collectors.toList() );
        
        m_revisionFileStoreService.cleanupOrphanedFiles( allNonOrphanedVersions, startTime );
    }

    @Override
    public boolean runIfSiteSuspended( final Object... args )
    {
        // Never runs while the site is suspended, unlike DeleteVersionsOverLimitWorker.
        return false;
    }

    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.CleanupOrphanedContentVersions;
    }

    @Override
    public void addTaskToBackgroundJobQueue( final ITask task )
    {
        // The assert fires only when assertions are enabled; otherwise a task of another type is
        // handled like any other.
        assert task.getType() == ITask.TaskType.CleanupOrphanedContentVersionsTask;
        if ( cleanupOrphanedContentVersionsBackgroundJobShouldRun() )
        {
            m_backgroundJobService.queueJob( BackgroundJobType.CleanupOrphanedContentVersions );
        }
    }

    private boolean cleanupOrphanedContentVersionsBackgroundJobShouldRun()
    {
        // True only when the "revision" registry entry is disabled; while it is enabled, tasks are
        // dropped without being queued.
        return !m_registry.isEnabled( "revision" );
    }
}
