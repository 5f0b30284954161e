/*
 * Keys of Spring environment properties that identify the pod. toString returns the key string
 * passed to Environment.getProperty.
 */
package com.elverel.recommendations.monitoring.newrelic;

enum AppConfigProperty {

    POD_ID("pod.id"),
    POD_UNIVERSE("pod.universe"),
    POD_NAME("pod.name");

    private final String m_property;

    AppConfigProperty(String property) {
        m_property = property;
    }

    @Override
    public String toString() {
        return m_property;
    }
}
