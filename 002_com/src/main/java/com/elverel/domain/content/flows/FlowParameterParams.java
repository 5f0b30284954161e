/*
 * Holds a flow parameter override, a parameter id and the value to use in its place, and compares
 * instances by value.
 */
package com.elverel.domain.content.flows;

import com.google.common.base.Preconditions;

import java.util.Objects;

public class FlowParameterParams {

    private final int m_id;
    private final String m_overrideValue;

    public FlowParameterParams(int id, String overrideValue) {
        // Guava throws NullPointerException for a null override, so getOverrideValue never returns
        // null.
        Preconditions.checkNotNull(overrideValue);
        m_id = id;
        m_overrideValue = overrideValue;
    }

    public int getId() {
        return m_id;
    }

    public String getOverrideValue() {
        return m_overrideValue;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // instanceof is false for null, so equals(null) returns false; otherwise the id and
        // override value must both match.
        if (other instanceof FlowParameterParams == false) {
            return false;
        }
        final FlowParameterParams otherParams = (FlowParameterParams) other;
        return Objects.equals(m_id, otherParams.getId())
                && Objects.equals(m_overrideValue, otherParams.getOverrideValue());
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id, m_overrideValue);
    }

    @Override
    public String toString() {
        // For id 7 and override abc this gives ID: 7, Override Value: abc.
        return "ID: " + m_id + ", Override Value: " + m_overrideValue;
    }
}
