/*
 * Runs the encrypt-extracts background job by passing the inherited extract encryption work the
 * EncryptExtracts job type. executeWithDataengine wraps that work in an AspectJ around closure and
 * hands it to the instrumentation aspect, along with the method's Instrumented annotation, which
 * is read reflectively once and cached in a static field. The static block must build the
 * execution static part before any call, since each call creates its join point from it.
 */
package com.elverel.domain.extracts.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.IExtractActionService;
import com.elverel.domain.extracts.observers.ExtractChangeObservationSupport;
import com.elverel.domain.nativeapi.IDataEngineService;
import com.elverel.domain.site.ISiteService;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class EncryptExtractsWorker extends ExtractEncryptionWorker {

    /**
     * Execution static part for executeWithDataengine, shared by every call.
     */
    private static JoinPoint.StaticPart s_executePart;
    /**
     * Cached Instrumented annotation; it stays null until the first call reads it.
     */
    private static Annotation s_instrumentedAnnotation;

    static {
        initJoinPointStaticParts();
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.EncryptExtracts;
    }

    @Override
    @Trace(dispatcher = true, metricName = "worker.encryptExtracts.execute")
    @Instrumented("worker.encryptExtracts.execute")
    public void executeWithDataengine(Object... args) {
        try {
            // the execution is routed through the instrumentation aspect
            JoinPoint joinPoint = Factory.makeJP(s_executePart, (Object) this, (Object) this, (Object) args);
            InstrumentationAspect instrumentation = InstrumentationAspect.aspectOf();
            Object[] state = new Object[]{this, args, joinPoint};
            AroundClosure closure = new EncryptExtractsWorker$ExecuteWithDataengineClosure(state);
            ProceedingJoinPoint proceedingJoinPoint = closure.linkClosureAndJoinPoint(69648);
            Annotation annotation = s_instrumentedAnnotation;
            // Concurrent first calls may each read the annotation, and each stores the one read
            // from the same method.
            if (annotation == null) {
                annotation = EncryptExtractsWorker.class.getDeclaredMethod("executeWithDataengine", Object[].class)
                    .getAnnotation(Instrumented.class);
                s_instrumentedAnnotation = annotation;
            }
            instrumentation.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, leaves unwrapped; the throw keyword only
            // satisfies the compiler, since rethrow never returns.
            throw rethrow(thrown);
        }
    }

    @Autowired
    public EncryptExtractsWorker(
        IBackgroundJobService backgroundJobService,
        IWorkbookService workbookService,
        IDatasourceService datasourceService,
        IExtractActionService extractActionService,
        IDataEngineService dataEngineService,
        ILocalizedStrings localizedStrings,
        IAppConfig appConfig,
        IAuthorizationService authorizationService,
        ISiteService siteService,
        IInternationalizationService internationalizationService,
        @Lazy ExtractChangeObservationSupport extractChangeObserver) {

        super(backgroundJobService,
            workbookService,
            datasourceService,
            extractActionService,
            dataEngineService,
            localizedStrings,
            appConfig,
            authorizationService,
            siteService,
            internationalizationService,
            extractChangeObserver);
    }

    /**
     * Step run by the closure: it calls the inherited execute with this job type and the original
     * args, and the join point is not used.
     */
    static final void runEncryptExtracts(EncryptExtractsWorker worker, Object[] args, JoinPoint joinPoint) {
        worker.execute(BackgroundJobType.EncryptExtracts, args);
    }

    /**
     * Builds the execution static part for executeWithDataengine, which takes an Object array
     * named args and returns void.
     */
    private static void initJoinPointStaticParts() {
        Factory factory = new Factory("EncryptExtractsWorker.java", EncryptExtractsWorker.class);
        s_executePart = factory.makeSJP("method-execution",
            factory.makeMethodSig("81", "executeWithDataengine",
                "com.elverel.domain.extracts.workers.EncryptExtractsWorker", "[Ljava.lang.Object;", "args", "",
                "void"), 60);
    }

    // rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked throwable passes
        // through without a throws clause.
        throw (T) thrown;
    }
}
