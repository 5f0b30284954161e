package com.elverel.domain.publishing.metric;

import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * The abstract class MetricsEmitter defines the minimum needed to emit a Metrics object for some publishing operation
 */
public abstract class MetricsEmitter
{
    /**
     * Emit the Metrics for some publishing operation.
     *
     * @param user user associated with the publish operation
     * @param metrics Metrics object to emit
     */
    public abstract void emit(IAuthenticatedUser user, Metrics metrics);

    /**
     * A human friendly name describing this emitter.
     * @return a fixed string.
     */
    public abstract String getName();
}
