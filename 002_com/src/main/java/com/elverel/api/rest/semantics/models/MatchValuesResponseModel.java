/*
 * Holds the value matches returned by a value-match call together with their average match weight.
 */
package com.elverel.api.rest.semantics.models;

import com.vallalor.semantics.MatchServiceOuterClass.ValueMatch;

import java.util.ArrayList;
import java.util.List;

public final class MatchValuesResponseModel {
    private List<ValueMatch> m_valueMatches;
    private double m_avgMatchWeight;

    public List<ValueMatch> getValueMatches() {
        return m_valueMatches;
    }

    /**
     * Returns 0.0 if setAvgMatchWeight was never called, because a double field defaults to zero.
     */
    public double getAvgMatchWeight() {
        return m_avgMatchWeight;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private MatchValuesResponseModel(Builder builder) {
        m_valueMatches = builder.m_valueMatches;
        m_avgMatchWeight = builder.m_avgMatchWeight;
    }

    public static final class Builder {
        private List<ValueMatch> m_valueMatches;
        private double m_avgMatchWeight;
        private Builder () {}

        /**
         * Copies the argument into a new ArrayList. The getter then hands out that copy itself,
         * not a further copy.
         */
        public void setValueMatches(List<ValueMatch> valueMatches) {
            m_valueMatches = new ArrayList<ValueMatch>(valueMatches);
        }
        public void setAvgMatchWeight(double avgMatchWeight) {
            m_avgMatchWeight = avgMatchWeight;
        }
        public MatchValuesResponseModel build() {
            return new MatchValuesResponseModel(this);
        }
    }
}
