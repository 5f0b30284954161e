/*
 * Background worker that re-encrypts keychains through KeychainReencryptionRunner and queues
 * itself as a ReencryptKeychains job. Each execute call is routed through InstrumentationAspect:
 * execute packs the worker, its arguments and a join point into
 * ReencryptKeychainsWorker$AjcClosure1, whose run calls execute_aroundBody0, where the real work
 * is done. The static initializer builds the join point's static part before any call. The
 * Instrumented annotation is looked up by reflection once and then cached.
 */
package com.elverel.domain.keychain.workers;

import com.newrelic.api.agent.Trace;
import com.elverel.core.encryption.KeychainReencryptionRunner;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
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
 * A worker to reencrypt the keychains.
 */
@Component
public class ReencryptKeychainsWorker extends AbstractWorker
{
    private KeychainReencryptionRunner m_keychainReencryptionRunner;
    /**
     * Static part of the execute join point, built once by initJoinPoints and shared by every
     * call.
     */
    private static JoinPoint.StaticPart s_executeStaticPart;
    /**
     * Cached Instrumented annotation of execute; it stays null until the first call looks it up.
     */
    private static Annotation s_executeInstrumented;

    /**
     * Runs when the class loads, so s_executeStaticPart is set before any execute builds a join
     * point from it.
     */
    static
    {
        initJoinPoints();
    }

    @Autowired
    public ReencryptKeychainsWorker(
            IBackgroundJobService backgroundJobService,
            KeychainReencryptionRunner keychainReencryptionRunner,
            IInternationalizationService i18nService)
    {
        super(backgroundJobService, i18nService);
        m_keychainReencryptionRunner = keychainReencryptionRunner;
    }

    /**
     * Runs the reencryption through the instrumentation aspect.
     */
    @Override
    @Instrumented("worker.reencryptKeychains.execute")
    @Trace(dispatcher = true, metricName = "worker.reencryptKeychains.execute")
    public void execute(Object... args)
    {
        try
        {
            // The join point names this worker as both this and target, with args as its single
            // argument.
            JoinPoint joinPoint = Factory.makeJP(s_executeStaticPart, (Object) this, (Object) this, (Object) args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Slot order matters: the closure's run reads the worker from index 0, args from 1 and
            // the join point from 2.
            Object[] closureState = new Object[3];
            closureState[0] = this;
            closureState[1] = args;
            closureState[2] = joinPoint;
            // 69648 holds the closure flags the weaver emits for this join point
            ProceedingJoinPoint proceedingJoinPoint = new ReencryptKeychainsWorker$AjcClosure1(closureState)
                    .linkClosureAndJoinPoint(69648);
            // Only the first call pays for the reflective lookup; later calls reuse the static
            // cache.
            Annotation instrumented = s_executeInstrumented;
            if (instrumented == null)
            {
                instrumented = ReencryptKeychainsWorker.class.getDeclaredMethod("execute", Object[].class)
                        .getAnnotation(Instrumented.class);
                s_executeInstrumented = instrumented;
            }
            // Hands control to the aspect; the reencryption itself only runs when the closure's
            // run is invoked.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) instrumented);
        } catch (Throwable thrown)
        {
            // Checked throwables from the aspect or the reflective lookup leave unchanged, without
            // execute declaring them.
            throw rethrow(thrown);
        }
    }

    /**
     * Any Exception from the runner is caught and its message stored as a note, so it does not
     * propagate out of the job; Errors are not caught.
     */
    static final void execute_aroundBody0(ReencryptKeychainsWorker worker, Object[] args, JoinPoint joinPoint)
    {
        int updatesCount = 0;
        try
        {
            updatesCount = worker.m_keychainReencryptionRunner.runKeychainReencryption();
            // For example, if the runner returns 3, the note reads "A total of 3 keychains were
            // reencrypted".
            worker.addNote("A total of " + updatesCount + " keychains were reencrypted");
        } catch (Exception e)
        {
            worker.addNote(e.getMessage());
        }
    }


    /**
     * This job does not run while the site is suspended.
     */
    @Override
    public boolean runIfSiteSuspended(Object... args)
    {
        return false;
    }

    /**
     * Enqueue the job.
     */
    @Override
    public void addTaskToBackgroundJobQueue(ITask task)
    {
        // Checked only when assertions are enabled; otherwise a task of another type would still
        // be queued as a ReencryptKeychains job.
        assert task.getType() == ITask.TaskType.ReencryptKeychainsTask;

        BackgroundJobParams.Builder jobParams = BackgroundJobParams
                .builder(BackgroundJobType.ReencryptKeychains);

        // A task without a site id produces a job with no site set.
        if (task.getSiteId() != null)
        {
            jobParams.withSiteId(task.getSiteId());
        }

        // The task's schedule id is passed on as the job's argument.
        jobParams.withPriority(task.getSchedulePriority()).withArgs(task.getScheduleId());
        m_backgroundJobService.queueJob(jobParams.build());
    }


    /**
     * Tell which JobType this handles
     */
    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.ReencryptKeychains;
    }

    /**
     * Records execute as a method-execution join point, with its name, declaring type, Object[]
     * parameter named args, and void return.
     */
    private static void initJoinPoints()
    {
        Factory factory = new Factory("ReencryptKeychainsWorker.java", ReencryptKeychainsWorker.class);
        s_executeStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("81", "execute",
                "com.elverel.domain.keychain.workers.ReencryptKeychainsWorker", "[Ljava.lang.Object;", "args",
                "", "void"), 51);
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast erases to Throwable, so any throwable is thrown as is; the
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }

}
