/*
 * Spring component exposing the pod id, universe and name read from configuration.
 */
package com.elverel.recommendations.instrumentation.newrelic;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AppConfigProperties
{
    /**
     * Empty default after the colon keeps startup from failing when the property is unset.
     */
    @Value("${pod.id:}")
    private String m_podId;

    @Value("${pod.universe:}")
    private String m_podUniverse;

    @Value("${pod.name:}")
    private String m_podName;

    public String getPodId() {
        return m_podId;
    }

    public String getPodUniverse() {
        return m_podUniverse;
    }

    public String getPodName() {
        return m_podName;
    }
}
