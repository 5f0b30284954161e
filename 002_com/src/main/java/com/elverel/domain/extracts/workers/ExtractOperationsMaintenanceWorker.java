/*
 * Spring-managed background worker for the ExtractOperationsMaintenance job type, which deletes
 * inactive extract operations. addTaskToBackgroundJobQueue turns a maintenance task into a queued
 * job with a resolved priority. When the job runs, execute packs itself, its arguments and a join
 * point into a closure and hands it to InstrumentationAspect's around advice. Proceeding that join
 * point calls execute_aroundBody0, which reads a retention setting from app config and passes it
 * to IExtractOperationService. The join-point description is built once when the class loads, and
 * the @Instrumented annotation is cached on the first execute.
 */
package com.elverel.domain.extracts.workers;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.JobConstants;
import com.elverel.domain.extracts.IExtractOperationService;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A worker that runs as a BG job to clean up Extract Operations.
 */
@Component
public class ExtractOperationsMaintenanceWorker extends AbstractWorker {

    /**
     * Kept separately from the superclass copy so addTaskToBackgroundJobQueue can queue jobs
     * directly.
     */
    private final IBackgroundJobService m_backgroundJobService;

    private final IExtractOperationService m_extractOperationService;

    /**
     * Source of the retention setting read on every run.
     */
    private final IAppConfig m_app;

    /**
     * Static description of the execute join point, filled by ajc$preClinit before any instance
     * exists.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    // Cached @Instrumented annotation of execute, looked up on first call
    private static Annotation ajc$anno$0;

    static {
        // Must run before any execute call, since execute passes ajc$tjp_0 to Factory.makeJP.
        ajc$preClinit();
    }

    /**
     * Package-private constructor used by Spring; the background job service goes both to the
     * superclass and to this class's own field.
     */
    @Autowired
    ExtractOperationsMaintenanceWorker(IBackgroundJobService backgroundJobService,
                                       IInternationalizationService i18nService,
                                       IExtractOperationService extractOperationService,
                                       IAppConfig appConfig) {
        super(backgroundJobService, i18nService);
        m_backgroundJobService = backgroundJobService;
        m_extractOperationService = extractOperationService;
        m_app = appConfig;
    }

    /**
     * The real work is in execute_aroundBody0; this method only routes the call through the
     * instrumentation aspect.
     */
    @Override
    @Instrumented("worker.extract_operations_maintenance_worker.execute")
    public void execute(Object... args) {
        try {
            // The single-argument overload is chosen on purpose: the varargs array is one join point argument
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, (Object) args);
            // Returns the aspect's shared instance; the advice below receives the join point built
            // above.
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Slot order is fixed: worker, args, join point, matching what
            // ExtractOperationsMaintenanceWorker$AjcClosure1.run reads back.
            Object[] closureState = new Object[3];
            closureState[0] = this;
            closureState[1] = args;
            closureState[2] = point;
            AroundClosure closure = new ExtractOperationsMaintenanceWorker$AjcClosure1(closureState);
            // Returns a ProceedingJoinPoint whose proceed call runs the closure, and so the body.
            ProceedingJoinPoint proceedingPoint = closure.linkClosureAndJoinPoint(69648);
            // Reads the cache without locking; two threads may both look the annotation up, and
            // each stores the same value.
            Annotation annotation = ajc$anno$0;
            if (annotation == null) {
                // A failed reflective lookup throws here and is passed on by the catch below.
                annotation = ExtractOperationsMaintenanceWorker.class.getDeclaredMethod("execute", Object[].class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$0 = annotation;
            }
            // The body runs only if the advice proceeds; nothing is returned, since execute is
            // void.
            aspect.aroundAnnotatedMethod(proceedingPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, leaves execute as is, without being wrapped.
            throw rethrow$(thrown);
        }
    }

    @Override
    public boolean runIfSiteSuspended(Object... args) {
        // Always true, so this job still runs when the site is suspended.
        return true;
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.ExtractOperationsMaintenance;
    }

    /**
     * Precondition: task is non-null and of type ExtractOperationsMaintenanceTask, or nothing is
     * queued.
     */
    public void addTaskToBackgroundJobQueue(ITask task) {

        // Guava throws IllegalArgumentException with this message on a type mismatch.
        Preconditions.checkArgument(task.getType() == ITask.TaskType.ExtractOperationsMaintenanceTask,
                                    "task type must be extract_operations_maintenance");
        // Priority falls back in order: task priority, then schedule priority, then the default.
        // For example, a null task priority and a schedule priority of 5 queue the job at 5.
        Integer priority = task.getPriority();
        if (priority == null) {
            priority = task.getSchedulePriority();
        }
        if (priority == null) {
            priority = JobConstants.BG_DEFAULT_PRIORITY;
        }
        // Queued with an empty argument array; the body ignores args anyway, and the task id ties
        // the job to the task.
        m_backgroundJobService.queueJob(BackgroundJobParams.builder(BackgroundJobType.ExtractOperationsMaintenance)
                                            .withTitle("Extract Operations Maintenance")
                                            .withPriority(priority)
                                            .withTaskId(task.getId())
                                            .withArgs(new Object[0])
                                            .build());
    }

    /**
     * Does the actual maintenance; called only through the closure's run, so the aspect wraps it.
     */
    static final void execute_aroundBody0(ExtractOperationsMaintenanceWorker worker, Object[] args, JoinPoint point) {

        // The configured value is passed to the service unchanged.
        final Integer interval = worker.m_app.getInt("backgrounder.extract_operations.max_days_to_keep");
        worker.m_extractOperationService.deleteInactiveExtractOperations(interval);

    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ExtractOperationsMaintenanceWorker.java",
                ExtractOperationsMaintenanceWorker.class);
        // Describes execution of execute, taking one Object[] parameter named args and returning
        // void; reused by every makeJP call.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("81", "execute",
                "com.elverel.domain.extracts.workers.ExtractOperationsMaintenanceWorker", "[Ljava.lang.Object;",
                "args", "", "void"), 43);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased, so checked throwables escape undeclared; the RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
