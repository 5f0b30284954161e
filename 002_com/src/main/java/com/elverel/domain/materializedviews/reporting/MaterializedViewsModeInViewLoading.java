/*
 * Tells whether a view loaded with or without help from materialized views; getValue gives 0 or 1
 * respectively.
 */
package com.elverel.domain.materializedviews.reporting;

public enum MaterializedViewsModeInViewLoading {
    Without_Materialized_Views(0),
    Materialized_Views_Assisted(1);

    private int m_value;

    MaterializedViewsModeInViewLoading(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }
}
