package com.elverel.endeavour.client;

import com.elverel.endeavour.client.impl.EndeavourLoggerFactory;
import com.elverel.endeavour.client.impl.PipelineStartupInfo;

import io.opentelemetry.common.AttributeName;
import io.opentelemetry.common.AttributeValue;
import io.opentelemetry.common.Attributes;
import io.opentelemetry.trace.Span;
import io.opentelemetry.trace.Tracer;

import java.util.Optional;
import java.util.concurrent.Callable;

import org.slf4j.Logger;

/**
 * A set of the well defined spans.
 */
public final class StandardSpans {

    private static final String OPT_IN_ATTRIBUTE_NAME = "opt_in";
    private static final org.slf4j.Logger logger = EndeavourLoggerFactory.getLogger(StandardSpans.class);
    /**
     * A separate guard for each span, so startup and shutdown spans can each be created at most
     * once while this class is loaded.
     */
    private static final CallOnce startupCall = new CallOnce();
    private static final CallOnce shutdownCall = new CallOnce();

    /**
     * The first call is counted even if the callable throws or returns null, so a failed attempt
     * is never retried.
     */
    private static class CallOnce {
        private final Object lock = new Object();
        private int calls;

        public <T> Optional<T> call(Callable<T> c) {
            synchronized (lock) {
                // The lock is held while the callable runs, so a concurrent caller waits and then
                // gets empty.
                if (calls != 0) {
                    logger.error("trying to create startup or shutdown spans more than once");
                    return Optional.empty();
                }
                calls += 1;
                try {
                    T r = c.call();
                    // A null result becomes empty, and the caller then substitutes a no-op span.
                    return r == null ? Optional.empty() : Optional.of(r);
                } catch (Exception e) {
                    logger.error("create standard span error", e);
                }
            }

            return Optional.empty();
        }
    }

    /**
     * Starts a span that represents an application's start up. The consumer needs to call
     * {@link Span#end()} on it.
     *
     * @return the created span, or a no-op span if it could not be created.
     */
    public static Span StartAppStartupSpan() {

        // orElse is evaluated eagerly, so a no-op span is built on every call even when the real
        // span is returned.
        return startupCall.call(() -> {
            final Tracer t = Endeavour.getTracer();
            // Only an ETracer can supply the unrestricted tracer. Any other tracer leads to a
            // no-op span.
            if (!(t instanceof ETracer)) {
                return null;
            }

            ETracer tracer = (ETracer) t;
            tracer = tracer.toUnrestrictedTracer();

            final PipelineStartupInfo pipelineStartupInfo = tracer.getStartupInfo();
            // Without startup info the opt-in choice is unknown, so no span is produced.
            if (pipelineStartupInfo == null) {
                logger.error("no startup info");
                return null;
            }

            final boolean optin = pipelineStartupInfo.getOptIn();

            Span startupSpan = tracer.spanBuilder("app_startup")
                    .allowToStartTrace()
                    .startSpan();

            // The opt_in event is added before any sealing, so it is recorded whether or not the
            // user opted in.
            final Attributes attributes = Attributes.of(AttributeName.create(OPT_IN_ATTRIBUTE_NAME), AttributeValue.booleanAttributeValue(optin));
            startupSpan.addEvent("process_launch", attributes);

            if (!optin) {
                // Seal the span unless the user opted in.
                if (startupSpan instanceof ESpan) {
                    startupSpan = ((ESpan) startupSpan).seal();
                } else {
                    logger.error("startup span is not an instance of ESpan");
                    // Returning null maps to the no-op span, so a span that cannot be sealed is
                    // never returned for an opted-out user.
                    startupSpan = null;
                }
            }

            return startupSpan;
        }).orElse(ETracer.NOOP_TRACER.spanBuilder("app_startup").startSpan());
    }

    /**
     * Starts a span that represents an application's shutdown. The consumer needs to call
     * {@link Span#end()} on it.
     *
     * @return the created span, or a no-op span if it could not be created.
     */
    public static Span StartAppShutdownSpan() {

        return shutdownCall.call(() -> {
            final Tracer t = Endeavour.getTracer();
            if (!(t instanceof ETracer)) {
                return null;
            }

            ETracer tracer = (ETracer) t;
            tracer = tracer.toUnrestrictedTracer();

            // Unlike the startup span, this span is started before the startup info is checked. If
            // the info is missing, it is discarded and the caller gets a no-op span.
            Span shutdownSpan = tracer.spanBuilder("app_shutdown")
                    .allowToStartTrace()
                    .startSpan();

            PipelineStartupInfo pipelineStartupInfo = tracer.getStartupInfo();
            if (pipelineStartupInfo == null) {
                logger.error("no startup info");
                return null;
            }

            // The shutdown span carries no opt_in event, only the sealing rule.
            if (!pipelineStartupInfo.getOptIn()) {
                // Seal the span unless the user opted in.
                if (shutdownSpan instanceof ESpan) {
                    shutdownSpan = ((ESpan) shutdownSpan).seal();
                } else {
                    logger.error("shutdown span is not an instance of ESpan");
                    shutdownSpan = null;
                }
            }

            return shutdownSpan;
        }).orElse(ETracer.NOOP_TRACER.spanBuilder("app_shutdown").startSpan());
    }
}
