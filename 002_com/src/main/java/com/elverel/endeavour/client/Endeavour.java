package com.elverel.endeavour.client;

import com.elverel.endeavour.client.impl.EndeavourLoggerFactory;
import com.elverel.endeavour.client.impl.Pipeline;
import com.elverel.io.opentelemetry.context.propagation.DefaultContextPropagators;
import com.elverel.io.opentelemetry.trace.propagation.HttpTraceContext;

import io.opentelemetry.context.propagation.ContextPropagators;
import io.opentelemetry.trace.Tracer;

import org.slf4j.Logger;

/**
 * The main class of Endeavour used to configure the tracer and start the pipeline.
 */
public final class Endeavour {
    private static final Object lock = new Object();
    private static final org.slf4j.Logger logger = EndeavourLoggerFactory.getLogger(Endeavour.class);
    /**
     * Volatile so the unlocked null check on the fast path sees a pipeline assigned by another
     * thread under the lock.
     */
    private static volatile Pipeline pipeline;
    /**
     * The same tracer instance is handed out before and after start; start only configures it
     * through setUp, and only once the pipeline reports it is running.
     */
    private static ETracer tracer = new ETracer();
    private static ContextPropagators propagators = new EContextPropagators(
            DefaultContextPropagators.builder()
                    .addHttpTextFormat(new HttpTraceContext())
                    .build());

    /**
     * Gets the global tracer instance.
     *
     * @return the global tracer to be used to create spans and propagate context.
     */
    public static Tracer getTracer() {
        return tracer;
    }

    /**
     * Gets the global propagator instance.
     *
     * @return the context propagator to be used for context propagation.
     */
    public static ContextPropagators getPropagators() {
        return propagators;
    }

    /**
     * Initializes the events pipeline.
     *
     * @param startupInfo properties for the pipeline.
     */
    public static void start(StartupInfo startupInfo) {
        logger.info("Endeavour.start({})", startupInfo);
        // Double-checked locking: only the first call builds a pipeline, and later calls just log,
        // even with a different startupInfo. A pipeline that fails to run stays assigned, so later
        // calls do not retry.
        if (pipeline == null) {
            synchronized (lock) {
                if (pipeline == null) {
                    pipeline = new Pipeline();
                    logger.info("Endeavour -> starting the pipeline");
                    pipeline.start(startupInfo.getPipelineStartupInfo());
                    if (pipeline.isRunning()) {
                        tracer.setUp(pipeline, startupInfo.getPipelineStartupInfo(), startupInfo.isInvalidContextLogged());
                        logger.info("Endeavour pipeline in running");
                    } else {
                        logger.error("Endeavour pipeline is not running");
                    }
                } else {
                    logger.info("Endeavour.start({}) was already executed", startupInfo);
                }
            }
        } else {
            logger.info("Endeavour.start({}) was already executed", startupInfo);
        }
    }

    /**
     * All state is static, so there are no instances.
     */
    private Endeavour() {
    }
}
