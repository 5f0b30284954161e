/*
 * Fans each monitored call out to several consumers in list order, and closes them in the same
 * order.
 */
package com.vallalor.publishing.monitoring.api.consumers;

import com.vallalor.publishing.monitoring.api.IMonitoredMethod;
import com.vallalor.publishing.monitoring.api.IMonitoringConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each monitored call to the given consumers in turn, and closes them all.
 */
public class ConsumerChain implements IMonitoringConsumer {

    private final List<IMonitoringConsumer> m_consumers;

    public ConsumerChain(List<IMonitoringConsumer> consumers) {
        // Copied, so later changes to the caller's list don't affect the chain.
        m_consumers = new ArrayList<>(consumers);
    }

    @Override
    public void accept(IMonitoredMethod method) {
        for (IMonitoringConsumer consumer : m_consumers) {
            // An exception from one consumer propagates at once, so the consumers after it don't
            // receive that call.
            consumer.accept(method);
        }
    }

    @Override
    public void close() {
        for (IMonitoringConsumer consumer : m_consumers) {
            // Likewise, a close that throws leaves the later consumers unclosed.
            consumer.close();
        }
    }
}
