/*
 * Holds the single option a run spec keeps per output step, whether that step runs incrementally,
 * as a value object compared on that flag alone.
 */
package com.elverel.domain.content.flows;

import java.util.Objects;

/**
 * The OutputStepParams for a RunSpec.
 */
public class FlowRunSpecOutputStepParams {

    private final boolean m_isIncremental;

    public FlowRunSpecOutputStepParams(boolean isIncremental) {
        m_isIncremental = isIncremental;
    }

    public boolean getIsIncremental() {
        return m_isIncremental;
    }

    /**
     * Uses instanceof, so a subclass instance with the same flag also compares equal; hashCode
     * hashes the same flag, keeping the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FlowRunSpecOutputStepParams)) {
            return false;
        }
        FlowRunSpecOutputStepParams other = (FlowRunSpecOutputStepParams) o;
        return m_isIncremental == other.getIsIncremental();
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_isIncremental);
    }
}
