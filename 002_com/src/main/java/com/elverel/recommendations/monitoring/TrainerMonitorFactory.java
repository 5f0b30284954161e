/*
 * Spring component that hands out one monitor service per trainer type. It creates a
 * NewRelicEventService on the first request for a type and returns that same instance on every
 * later request.
 */
package com.elverel.recommendations.monitoring;

import com.elverel.recommendations.monitoring.newrelic.NewRelicEventService;
import com.elverel.recommendations.scheduling.TrainerType;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class TrainerMonitorFactory {

    private final Environment m_env;
    /**
     * Cache of services keyed by trainer type, filled on demand and kept for the factory's
     * lifetime.
     */
    private final Map<TrainerType, ITrainerMonitorService> m_serviceMap;

    @Autowired
    public TrainerMonitorFactory(Environment env) {
        m_env = env;
        m_serviceMap = new HashMap<>();
    }

    public ITrainerMonitorService getTrainerMonitorService(TrainerType type) {
        if (!m_serviceMap.containsKey(type)) {
            m_serviceMap.put(type, new NewRelicEventService(type, m_env));
        }

        return m_serviceMap.get(type);
    }
}
