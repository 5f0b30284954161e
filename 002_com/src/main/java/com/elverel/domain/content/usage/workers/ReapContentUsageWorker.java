/*
 * Background worker that reaps orphaned content usage entries and queues its own jobs. Calls to
 * execute are routed through InstrumentationAspect's around advice. execute builds a join point
 * from the static part set up when the class loads, wraps the worker, its arguments and that join
 * point in a closure, and hands the closure and the cached Instrumented annotation to the aspect.
 * When the aspect proceeds, the closure runs execute_aroundBody0, which asks the content usage
 * service to reap. addTaskToBackgroundJobQueue is the other path: it turns a task into a queued
 * job of the same type with no arguments.
 */
package com.elverel.domain.content.usage.workers;

import com.google.common.base.Preconditions;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.usage.IContentUsageService;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Worker that reaps orphaned content usage entries.
 */
@Component
public class ReapContentUsageWorker extends AbstractWorker {

    static
    {
        // Fills ajc$tjp_0 at class load, so the static part is set before any execute call builds
        // a join point from it.
        ajc$preClinit();
    }

    /**
     * Constructor (use IoC)
     */
    @Autowired
    ReapContentUsageWorker(
        final IBackgroundJobService backgroundJobService,
        final IInternationalizationService i18nService,
        final IContentUsageService contentUsageService)
    {
        super(backgroundJobService, i18nService);

        // Kept as well as passed to the superclass because addTaskToBackgroundJobQueue queues jobs
        // through this field.
        m_backgroundJobService = backgroundJobService;
        m_contentUsageService = contentUsageService;
    }

    @SuppressWarnings("unused")
    @Instrumented("worker.reap_content_usage.execute")
    public void execute(final Object... args)
    {
        // Runs the body through the instrumentation aspect.
        try
        {
            final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, (Object) args);
            final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The order is fixed: the closure's run reads index 0 as the worker, 1 as the argument
            // array and 2 as the join point.
            final Object[] closureState = new Object[] { this, args, joinPoint };
            final ProceedingJoinPoint proceedingJoinPoint =
                new ReapContentUsageWorker$AjcClosure1(closureState).linkClosureAndJoinPoint(69648);
            // The annotation is found by reflection only on the first call and then reused from
            // the static field; later calls skip the lookup.
            Annotation annotation = ajc$anno$0;
            if (annotation == null)
            {
                annotation = ReapContentUsageWorker.class.getDeclaredMethod("execute", Object[].class)
                    .getAnnotation(Instrumented.class);
                ajc$anno$0 = annotation;
            }
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (final Throwable thrown)
        {
            // rethrow$ throws the original Throwable itself, so checked exceptions from the aspect
            // reach the caller unwrapped and this throw statement is never completed.
            throw rethrow$(thrown);
        }
    }

    public boolean runIfSiteSuspended(final Object... args)
    {
        // This worker's jobs ignore site suspension, so they always run.
        return true;
    }

    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.ReapContentUsage;
    }

    public void addTaskToBackgroundJobQueue(final ITask task)
    {
        // Any other task type fails with IllegalArgumentException before a priority is resolved or
        // a job is queued.
        Preconditions.checkArgument(task.getType() == ITask.TaskType.ReapContentUsageTask, "task type must be reap_content_usage");

        // Prefer the priority override if there is one. Otherwise, prefer the schedule's priority
        // override if there is one. Otherwise, prefer the job type's default priority.
        Integer priority = task.getPriority();
        // For example, a task with no priority of its own and a schedule priority of 5 is queued
        // at 5, and the job type's default is used only when both are null.
        if (priority == null)
        {
            priority = task.getSchedulePriority();
        }

        if (priority == null)
        {
            priority = BackgroundJobType.ReapContentUsage.getDefaultPriority();
        }

        // The job gets an empty argument list because the reap body ignores its arguments.
        final BackgroundJobParams params = BackgroundJobParams.builder(BackgroundJobType.ReapContentUsage)
            .withTitle("Reap Content Usage")
            .withPriority(priority)
            .withTaskId(task.getId())
            .withArgs(new Object[0])
            .build();

        m_backgroundJobService.queueJob(params);
    }

    /**
     * Reached only through the closure's run; args and point are accepted but unused.
     */
    static final void execute_aroundBody0(final ReapContentUsageWorker ajc$this, final Object[] args, final JoinPoint point)
    {
        ajc$this.m_contentUsageService.reapOrphanedEntries();
    }

    private static void ajc$preClinit()
    {
        final Factory factory = new Factory("ReapContentUsageWorker.java", ReapContentUsageWorker.class);
        // Describes execute as a method execution taking Object[] and returning void; execute
        // passes this static part to makeJP on each call.
        ajc$tjp_0 = factory.makeSJP("method-execution",
            factory.makeMethodSig("81", "execute",
                "com.elverel.domain.content.usage.workers.ReapContentUsageWorker", "[Ljava.lang.Object;",
                "args", "", "void"), 37);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(final Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so any Throwable, checked ones included, is
        // thrown as is; the RuntimeException return type only lets callers write throw before the
        // call.
        throw (T) thrown;
    }

    private final IBackgroundJobService m_backgroundJobService;
    private final IContentUsageService m_contentUsageService;
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static Annotation ajc$anno$0;
}
