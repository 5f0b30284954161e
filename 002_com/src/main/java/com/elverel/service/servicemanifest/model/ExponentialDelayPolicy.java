package com.elverel.service.servicemanifest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Objects;

/**
 * An exponential delay policy configuration.
 */
@JsonDeserialize(builder = ExponentialDelayPolicy.Builder.class)
public class ExponentialDelayPolicy
{
    /**
     * The default initial timeout value when reaching an unhealthy status for the first time: 5
     * minutes.
     */
    public static final int DEFAULT_TIMEOUT = 300;

    /**
     * The default multiplier for the exponential delay. Each successive unhealthy status multiplies
     * the last timeout value by this multiplier.
     */
    public static final int DEFAULT_MULTIPLIER = 2;

    /**
     * The default maximum timeout period when the exponential delay is reached: 3 hours.
     */
    public static final int DEFAULT_MAX_TIMEOUT = 10800;

    /**
     * The default time that a run has to stay up continuously before the delay resets itself: 5
     * minutes.
     */
    public static final int DEFAULT_CONTINUOUS_UP_TIMEOUT_RESET = 300;

    /**
     * Values are in seconds, per the constant descriptions. A field the builder or the JSON leaves
     * unset keeps its default. With the defaults, delays run 300, 600, 1200, 2400, 4800, 9600,
     * then stay at 10800. No range check is made, so zero or negative values are kept as given.
     */
    private int m_timeout = DEFAULT_TIMEOUT;
    private int m_multiplier = DEFAULT_MULTIPLIER;
    private int m_maxTimeout = DEFAULT_MAX_TIMEOUT;
    private int m_continuousUpTimeoutReset = DEFAULT_CONTINUOUS_UP_TIMEOUT_RESET;

    public int getTimeout()
    {
        return m_timeout;
    }

    public int getMultiplier()
    {
        return m_multiplier;
    }

    public int getMaxTimeout()
    {
        return m_maxTimeout;
    }

    public int getContinuousUpTimeoutReset()
    {
        return m_continuousUpTimeoutReset;
    }

    /**
     * Compares all four fields, matching hashCode. The fields can still change through a builder
     * after build(), which changes the hash.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        ExponentialDelayPolicy that = (ExponentialDelayPolicy)o;
        return m_timeout == that.m_timeout && m_multiplier == that.m_multiplier
                && m_maxTimeout == that.m_maxTimeout
                && m_continuousUpTimeoutReset == that.m_continuousUpTimeoutReset;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_timeout, m_multiplier, m_maxTimeout, m_continuousUpTimeoutReset);
    }

    /**
     * A builder for ExponentialDelayPolicy.
     */
    public static final class Builder
    {
        /**
         * Every with call writes straight into this one instance, and build() returns that same
         * object each time. Later with calls therefore also change policies already built.
         */
        ExponentialDelayPolicy m_target = new ExponentialDelayPolicy();

        /**
         * Used by Jackson through JsonDeserialize. JSON properties map onto the with methods by
         * their default "with" prefix.
         */
        @JsonCreator
        public Builder()
        {
        }

        public ExponentialDelayPolicy build()
        {
            return m_target;
        }

        public Builder withTimeout(int timeout)
        {
            m_target.m_timeout = timeout;
            return this;
        }

        public Builder withMultiplier(int multiplier)
        {
            m_target.m_multiplier = multiplier;
            return this;
        }

        public Builder withMaxTimeout(int maxTimeout)
        {
            m_target.m_maxTimeout = maxTimeout;
            return this;
        }

        public Builder withContinuousUpTimeoutReset(int continuousUpTimeoutReset)
        {
            m_target.m_continuousUpTimeoutReset = continuousUpTimeoutReset;
            return this;
        }
    }
}
