/*
 * Holds restart-on-failure settings that Jackson deserializes through the Builder. The builder
 * mutates a single instance from its creation and build() returns that same object, so any
 * property left unset keeps its default: enabled, plus a default exponential delay policy.
 * Equality compares the flag and delegates to ExponentialDelayPolicy.equals.
 */
package com.elverel.service.servicemanifest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Objects;

/**
 * Configuration to determine the restart policy in the event of a failure.
 */
@JsonDeserialize(builder = RestartIfDown.Builder.class)
public class RestartIfDown
{
    private boolean m_enabled = true;
    /**
     * Built from an empty builder, so it carries every ExponentialDelayPolicy default.
     */
    private ExponentialDelayPolicy m_exponentialDelayPolicy =
            new ExponentialDelayPolicy.Builder().build();

    public boolean getEnabled()
    {
        return m_enabled;
    }

    public ExponentialDelayPolicy getExponentialDelayPolicy()
    {
        return m_exponentialDelayPolicy;
    }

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
        RestartIfDown that = (RestartIfDown)o;
        return m_enabled == that.m_enabled
                && Objects.equals(m_exponentialDelayPolicy, that.m_exponentialDelayPolicy);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_enabled, m_exponentialDelayPolicy);
    }

    /**
     * A builder for RestartIfDown.
     */
    public static final class Builder
    {
        RestartIfDown m_target = new RestartIfDown();

        @JsonCreator
        public Builder()
        {
        }

        public RestartIfDown build()
        {
            return m_target;
        }

        public Builder withEnabled(boolean enabled)
        {
            m_target.m_enabled = enabled;
            return this;
        }

        public Builder withExponentialDelayPolicy(
                ExponentialDelayPolicy exponentialDelayPolicy)
        {
            // Null is stored as given; Objects.equals and Objects.hash both accept a null policy.
            m_target.m_exponentialDelayPolicy = exponentialDelayPolicy;
            return this;
        }
    }
}
