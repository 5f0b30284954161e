package com.vallalor.publishing.monitoring.api;

import java.util.function.Predicate;

/**
 * Chooses the monitored calls that are handed to the consumer.
 */
public interface IMonitoringFilter extends Predicate<IMonitoredMethod> {
}
