package com.elverel.domain.publishing.metric;

import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A metric recorder that dispatches emission to one or more metric recorders to record metrics through a collection of separate recorders.
 *
 * It is an observability best practice to ensure no one failure causes blindspots elsewhere,
 * so listeners emitters are embedded in try-catch blocks.
 */
public class CompoundMetricsEmitter extends MetricsEmitter
{
    private final Logger m_logger = LoggerFactory.getLogger(CompoundMetricsEmitter.class);
    /**
     * Emitters run in append order. Duplicates are not filtered, so an emitter appended twice
     * emits twice.
     */
    private List<MetricsEmitter> m_emitters;

    public CompoundMetricsEmitter()
    {
        m_emitters = new ArrayList<>();
    }

    /**
     * Appends a new recorder to the list.
     *
     * @param emitter The emitter to add
     */
    public void append(MetricsEmitter emitter)
    {
        m_emitters.add(emitter);
    }

    /**
     * Emits the metrics through every appended emitter.
     *
     * @param user user associated with the publish operation
     * @param metrics Metrics object to emit
     */
    @Override
    public void emit(IAuthenticatedUser user, Metrics metrics)
    {
        // A failing emitter is logged and skipped so the later ones still run. Only Exception is
        // caught; an Error still propagates and stops the loop.
        for (MetricsEmitter emitter : m_emitters)
        {
            try
            {
                emitter.emit(user, metrics);
            }
            catch (Exception ex)
            {
                // It is an observability best practice to ensure no one failure causes
                // blindspots elsewhere, so recorders are embedded in try-catch blocks.
                m_logger.warn("Caught exception trying to emit metrics through {} emitter; continuing.", emitter.getName(), ex);
            }
        }
    }

    @Override
    public String getName()
    {
        // This name appears in the warning that is logged when an emitter fails.
        return "Compound";
    }
}
