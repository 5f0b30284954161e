/*
 * Trims each content type on a site down to the site's version limit. A job built by jobParams
 * carries the site id. execute reads that id back, acts as the site's service process user and
 * fetches the site's limit. When a limit is set, it deletes excess versions from workbooks,
 * datasources and flows in turn, then runs the orphaned-version cleanup schedule by name.
 */
package com.elverel.domain.revisions.workers;

import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.datasources.IDatasourceVersionService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.workbooks.IWorkbookVersionService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Worker that is responsible for deleting any versions on content that exceed the
 * configured contentVersionLimit.
 */
@Component
public class DeleteVersionsOverLimitWorker extends AbstractWorker
{
    /**
     * An instance field, protected and non-final, so each worker holds its own logger reference
     * and a subclass may replace it.
     */
    protected Logger m_logger = LoggerFactory.getLogger( DeleteVersionsOverLimitWorker.class );

    private final IWorkbookVersionService m_workbookVersionService;
    private final IDatasourceVersionService m_datasourceVersionService;
    private final IFlowService m_flowService;
    private final IAuthorizationService m_authorizationService;
    private final ISchedulingService m_schedulingService;
    private final ISiteService m_siteService;

    @Autowired
    public DeleteVersionsOverLimitWorker( final IBackgroundJobService backgroundJobService,
                                          final IWorkbookVersionService workbookVersionService,
                                          final IDatasourceVersionService datasourceVersionService,
                                          final IFlowService flowService,
                                          final ISchedulingService schedulingService,
                                          final IAuthorizationService authorizationService,
                                          final ISiteService siteService,
                                          final IInternationalizationService i18nService )
    {
        super( backgroundJobService, i18nService );
        m_workbookVersionService = workbookVersionService;
        m_datasourceVersionService = datasourceVersionService;
        m_flowService = flowService;
        m_schedulingService = schedulingService;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
    }

    @Instrumented( "worker.deleteVersionsOverLimit.execute" )
    @Trace(dispatcher = true, metricName = "worker.deleteVersionsOverLimit.execute" )
    @Override
    public void execute( Object... args ) throws Exception
    {
        // Expects args[0] to be a list whose first element is the site id. A non-list argument
        // throws ClassCastException, and an empty list fails on get(0), both before any deletion.
        @SuppressWarnings("unchecked") //varargs
        final List<Integer> argsAsList = (List<Integer>)args[0];
        final Integer siteId = argsAsList.get( 0 );
        // Everything below runs as the site's service process user, so the site lookup and all
        // deletions use that identity rather than the user who raised the task.
        final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser( siteId );
        final ISite site = m_siteService.getSite( user, siteId );
        final Integer contentVersionLimit = site.getContentVersionLimit();

        // A null limit means unlimited, so nothing is deleted and the cleanup schedule is not run.
        // Otherwise the same limit, for example 5, is applied to workbooks, datasources and flows
        // alike.
        if ( contentVersionLimit != null )
        {
            m_workbookVersionService.deleteExcessVersionsFromWorkbooks( user, siteId, contentVersionLimit );
            m_datasourceVersionService.deleteExcessVersionsFromDatasources( user, siteId, contentVersionLimit );
            m_flowService.deleteExcessVersionsFromFlows( user, siteId, contentVersionLimit );

            // Runs only after all three deletions have returned, so the named schedule starts once
            // the excess versions are gone; an exception from any deletion skips it.
            m_schedulingService.runSchedule( user, "Cleanup Orphaned Content Versions Schedule" );
        }
        else
        {
            m_logger.info( "Limit is null (unlimited), nothing to do." );
        }
    }

    @Override
    public boolean runIfSiteSuspended( final Object... args )
    {
        // Runs even for a suspended site, unlike the orphaned-version cleanup worker.
        return true;
    }

    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.DeleteVersionsOverLimit;
    }

    @Override
    public void addTaskToBackgroundJobQueue( final ITask task )
    {
        assert task.getType() == ITask.TaskType.DeleteVersionsOverLimit;
        // Queued for every task, with no registry check, for the task's site: execute reads the
        // site id as its first argument, as the site settings' limit decrease queues it.
        m_backgroundJobService.queueJob( jobParams( task.getSiteId() ) );
    }

    /** The site's job, its site id as its argument: queued by the task and by a lowered limit in the site's settings. */
    public static BackgroundJobParams jobParams( final Integer siteId )
    {
        // For site 7 this gives the title "DeleteVersionsOverLimitJob-site-7", with 7 as both the
        // job's site id and its single argument; a null id gives a title ending in "-site-null".
        return BackgroundJobParams.builder( BackgroundJobType.DeleteVersionsOverLimit )
                .withTitle( "DeleteVersionsOverLimitJob-site-" + siteId )
                .withSiteId( siteId )
                .withArgs( siteId )
                .build();
    }
}
