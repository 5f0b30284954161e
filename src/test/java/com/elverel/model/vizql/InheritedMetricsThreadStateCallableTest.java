package com.elverel.model.vizql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.core.metrics.ServerMetrics;

import org.junit.jupiter.api.Test;

/** Building a metrics-reporting callable leaves the spawning request's metrics context as it was. */
class InheritedMetricsThreadStateCallableTest {

    @Test
    void buildingTheCallableKeepsTheSpawningRequestsMetricsContext() {
        ServerMetrics.setRequestId("request-1");
        ServerMetrics.setRequestUri("/bootstrap");
        try {
            new InheritedMetricsThreadStateCallable<Object>("test", true) {
                @Override
                public Object callImpl() {
                    return null;
                }
            };
            assertEquals("request-1", ServerMetrics.getRequestMetricsState().requestId);
            assertEquals("/bootstrap", ServerMetrics.getRequestMetricsState().requestUri);
        } finally {
            ServerMetrics.resetRequestMetricsState();
        }
    }
}
