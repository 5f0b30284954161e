/*
 * Runs the background job that reaps historical events, extract-refresh alert records and
 * historical disk-usage records, then adds a localized note. execute builds a join point and a
 * closure, then passes both to InstrumentationAspect's around advice. The closure's run calls
 * execute_aroundBody0, where the reaping happens. The static initializer prepares the join-point
 * description once, and the Instrumented annotation is read lazily and cached in a static field.
 * addTaskToBackgroundJobQueue queues the same job type that getImplementedJobType reports.
 */
package com.elverel.model.auditing.workers;

import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.metrics.recorder.service.IHistoricalDiskUsageService;
import com.elverel.model.auditing.IHistoricalEventService;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Worker class that reaps historical events.
 */
@Component
public class ReapHistoricalEventsWorker extends AbstractWorker
{

    /**
     * These are set once by the constructor and read only in execute_aroundBody0, for reaping and
     * for the completion note.
     */
    private final ILocalizedStrings m_localizedStrings;
    private final IHistoricalEventService m_historicalEventService;
    private final IExtractRefreshAlertService m_alertService;
    private final IHistoricalDiskUsageService m_historicalDiskUsageService;

    protected Logger m_logger = LoggerFactory.getLogger(ReapHistoricalEventsWorker.class);

    /**
     * ajc$tjp_0 is set by ajc$preClinit. ajc$anno$0 stays null until the first execute call looks
     * up and caches the annotation.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static Annotation ajc$anno$0;

    static
    {
    	// This runs at class initialization, so ajc$tjp_0 is set before any execute call passes it
    	// to Factory.makeJP.
    	ajc$preClinit();
    }

    @Autowired
    public ReapHistoricalEventsWorker(IBackgroundJobService jobService, ILocalizedStrings localizedStrings,
		IHistoricalEventService historicalEventService, IExtractRefreshAlertService alertService,
		IHistoricalDiskUsageService historicalDiskUsageService, IInternationalizationService internationalizationService)
	{
    	// jobService and internationalizationService are handed to AbstractWorker rather than
    	// stored in this class.
    	super(jobService, internationalizationService);
        m_localizedStrings = localizedStrings;
        m_historicalEventService = historicalEventService;
    	m_alertService = alertService;
        m_historicalDiskUsageService = historicalDiskUsageService;
    }

	/** 
	 * This method will reap historical events, AlertsExtractRefreshFailure records
	 * and historical disk usage records.
	 */
	@Override
	@Instrumented(value="worker.reapHistoricalEvents.execute")
	@Trace(dispatcher=true, metricName="worker.reapHistoricalEvents.execute")
	public void execute( Object... args )
	{
		try
		{
			// Runs the body through the instrumentation aspect.
			JoinPoint joinPoint = Factory.makeJP( ajc$tjp_0, this, this, args );
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			// The order this, args, joinPoint must match the indices that
			// ReapHistoricalEventsWorker$AjcClosure1.run casts from.
			Object[] closureState = new Object[] { this, args, joinPoint };
			ProceedingJoinPoint proceedingJoinPoint = new ReapHistoricalEventsWorker$AjcClosure1( closureState )
				.linkClosureAndJoinPoint( 69648 );
			Annotation annotation = ajc$anno$0;
			// Concurrent first calls may each repeat the reflective lookup, but they all store the
			// same annotation of execute.
			if ( annotation == null )
			{
				annotation = ReapHistoricalEventsWorker.class.getDeclaredMethod( "execute", Object[].class )
					.getAnnotation( Instrumented.class );
				ajc$anno$0 = annotation;
			}
			// The reaping runs only when the aspect proceeds on proceedingJoinPoint, which calls
			// the closure's run.
			aspect.aroundAnnotatedMethod( proceedingJoinPoint, (Instrumented) annotation );
		}
		catch ( Throwable thrown )
		{
			// rethrow throws the Throwable itself, checked or not, without wrapping it. The throw
			// keyword only ends the block, because rethrow never returns normally.
			throw rethrow( thrown );
		}
	}

	/**
	 * Always throws: the ReapExpiredAuditHistory job should have no site associated with it.
	 */
	public boolean runIfSiteSuspended( Object... args )
	{
		// Every call fails with TableauRuntimeException carrying status UNKNOWN and source
		// NeedsClassification, and nothing is reaped.
		throw new TableauRuntimeException( "Bad method call. "
				+ "HistoricalEventsWorker job should have no site associated with it.",
			new ServerStatusInfo( new TableauErrorCode( -432440026 ),
				TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN ));
	}

	/**
	 * @param task should be AuditHistoryReaperTask.
	 */
	@Override
        public void addTaskToBackgroundJobQueue( ITask task )
	{
		// The check runs only when assertions are enabled. Otherwise any task queues
		// ReapHistoricalEvents, and the task is not otherwise used.
		assert task.getType() == ITask.TaskType.AuditHistoryReaperTask;
		m_backgroundJobService.queueJob( BackgroundJobType.ReapHistoricalEvents );
	}

	/**
	* The returned value is used when adding jobs to the task queue.
	*/
	public BackgroundJobType getImplementedJobType()
	{
		// This value must stay the same as the type queued in addTaskToBackgroundJobQueue.
		return BackgroundJobType.ReapHistoricalEvents;
	}

	/**
	 * An exception from one reap call skips the later ones, so the note is added only after all
	 * three succeed.
	 */
	static final void execute_aroundBody0( ReapHistoricalEventsWorker worker, Object[] args, JoinPoint joinPoint )
	{
		worker.m_historicalEventService.reapEvents();
		worker.m_alertService.reapEvents();
		worker.m_historicalDiskUsageService.reapDiskUsageRecords();
		worker.addNote( worker.m_localizedStrings.get( "backgrounder.messages.reaped_historical_events", worker.getLanguageCode() ));
	}

	/**
	 * Builds the static join-point description of execute: its declaring class, its Object[]
	 * parameter named args and its void return.
	 */
	private static void ajc$preClinit()
	{
		Factory factory = new Factory( "ReapHistoricalEventsWorker.java", ReapHistoricalEventsWorker.class );
		ajc$tjp_0 = factory.makeSJP( "method-execution",
			factory.makeMethodSig( "81", "execute",
				"com.elverel.model.auditing.workers.ReapHistoricalEventsWorker", "[Ljava.lang.Object;", "args",
				"", "void" ), 72 );
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
	{
		// The unchecked cast to T is erased, so thrown propagates unchanged. The declared
		// RuntimeException return value is never produced.
		throw (T) thrown;
	}

}
