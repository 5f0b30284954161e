/*
 * Runs extract encryption maintenance as a background job and queues that job on schedule when
 * extract encryption is enabled. execute wraps the maintenance service's run in an AspectJ around
 * closure and passes it to the instrumentation aspect with the method's Instrumented annotation,
 * which is read once by reflection and cached. Scheduling goes through
 * addTaskToBackgroundJobQueue, which checks the task type and the admin setting before asking the
 * maintenance service to queue the job. The static block builds the execution static part before
 * any execute call.
 */
package com.elverel.domain.extracts.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.extracts.IExtractEncryptionMaintenanceService;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractEncryptionMaintenanceWorker extends AbstractWorker {
    /**
     * Logger named after the runtime class and used for the scheduling messages.
     */
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final IAdminService m_adminService;
    private final IExtractEncryptionMaintenanceService m_extractEncryptionMaintenanceService;
    /**
     * Execution static part for execute, shared by every call.
     */
    private static JoinPoint.StaticPart s_executePart;
    /**
     * Cached Instrumented annotation; it stays null until the first execute reads it.
     */
    private static Annotation s_instrumentedAnnotation;

    static {
        initJoinPointStaticParts();
    }

    @Autowired
    public ExtractEncryptionMaintenanceWorker(
        IBackgroundJobService backgroundJobService,
        IInternationalizationService internationalizationService,
        IAdminService adminService,
        IExtractEncryptionMaintenanceService extractEncryptionMaintenanceService) {

        super(backgroundJobService, internationalizationService);
        m_adminService = adminService;
        m_extractEncryptionMaintenanceService = extractEncryptionMaintenanceService;
    }

    @Trace(dispatcher = true, metricName = "worker.extractEncryptionMaintenance.execute")
    @Instrumented("worker.extractEncryptionMaintenance.execute")
    public void execute(Object... args) {
        try {
            // the execution is routed through the instrumentation aspect
            JoinPoint joinPoint = Factory.makeJP(s_executePart, (Object) this, (Object) this, (Object) args);
            InstrumentationAspect instrumentation = InstrumentationAspect.aspectOf();
            Object[] state = new Object[]{this, args, joinPoint};
            AroundClosure closure = new ExtractEncryptionMaintenanceWorker$ExecuteClosure(state);
            ProceedingJoinPoint proceedingJoinPoint = closure.linkClosureAndJoinPoint(69648);
            Annotation annotation = s_instrumentedAnnotation;
            // Racing first calls may each read the annotation, and each stores the one read from
            // the same method.
            if (annotation == null) {
                annotation = ExtractEncryptionMaintenanceWorker.class.getDeclaredMethod("execute", Object[].class)
                    .getAnnotation(Instrumented.class);
                s_instrumentedAnnotation = annotation;
            }
            instrumentation.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            // Rethrows any throwable unwrapped, checked ones included, since rethrow never
            // returns.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns true for any arguments.
     */
    public boolean runIfSiteSuspended(Object... args) {
        return true;
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.ExtractEncryptionMaintenance;
    }

    /**
     * Adds a single task to the background job queue
     */
    public void addTaskToBackgroundJobQueue(ITask task) {
        // A task of another type fails with IllegalArgumentException before anything else is
        // checked.
        Preconditions.checkArgument(task.getType() == ITask.TaskType.ExtractEncryptionMaintenanceTask,
            "Task was not of type ExtractEncryptionMaintenanceTask");

        // With encryption disabled, the task is dropped silently and nothing is logged.
        if (!m_adminService.isExtractEncryptionEnabled()) {
            return;
        }

        m_logger.info("Adding encryption maintenance task as part of regular schedule");

        // The log lines treat true as newly queued and false as already present, so false is
        // reported as a duplicate rather than an error.
        if (m_extractEncryptionMaintenanceService.addTaskToBackgroundJobQueue()) {
            m_logger.info("Encryption maintenance task was successfully added to the background job queue");
        } else {
            m_logger.info("Encryption maintenance task was already present on the background job queue");
        }
    }

    /**
     * Step run by the closure: it calls the maintenance service's run, and the args and join point
     * are not used.
     */
    static final void runMaintenance(ExtractEncryptionMaintenanceWorker worker, Object[] args, JoinPoint joinPoint) {
        worker.m_extractEncryptionMaintenanceService.run();
    }

    /**
     * Builds the execution static part for execute, which takes an Object array named args and
     * returns void.
     */
    private static void initJoinPointStaticParts() {
        Factory factory = new Factory("ExtractEncryptionMaintenanceWorker.java",
            ExtractEncryptionMaintenanceWorker.class);
        s_executePart = factory.makeSJP("method-execution",
            factory.makeMethodSig("81", "execute",
                "com.elverel.domain.extracts.workers.ExtractEncryptionMaintenanceWorker", "[Ljava.lang.Object;",
                "args", "", "void"), 55);
    }

    // rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, letting checked throwables pass
        // without a throws clause.
        throw (T) thrown;
    }
}
