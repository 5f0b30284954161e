/*
 * Wraps thread instrumentation in an AutoCloseable so it can be scoped with try-with-resources.
 */
package com.elverel.model.vizql.service.publishing.monitoring;

import com.vallalor.publishing.monitoring.api.IMonitoringConsumer;
import com.vallalor.publishing.monitoring.api.IMonitoringFilter;
import com.vallalor.publishing.monitoring.api.PublishingInstrumentedManager;

class WebSaveMonitoringContext implements AutoCloseable {

    private final AutoCloseable m_context;

    WebSaveMonitoringContext(IMonitoringFilter filter, IMonitoringConsumer consumer) {
        // Instrumentation starts on the constructing thread as soon as the object is built. close
        // ends it by closing the handle returned here.
        m_context = PublishingInstrumentedManager.instrumentThread(filter, consumer);
    }

    @Override
    public void close() throws Exception {
        m_context.close();
    }
}
