package com.elverel.automatedinsights.python;

/**
 * Features that can be enabled for the Python Backgrounder
 */
public enum Feature {
    DATA_MONITORING("data_monitoring");

    private final String m_pythonFeatureName;

    Feature(String pythonFeatureName) {
        m_pythonFeatureName = pythonFeatureName;
    }

    /**
     * toString yields the Python-side name, e.g. "data_monitoring", not the constant name.
     */
    @Override
    public String toString() {
        return m_pythonFeatureName;
    }
}
