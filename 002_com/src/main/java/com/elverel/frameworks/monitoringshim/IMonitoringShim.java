package com.elverel.frameworks.monitoringshim;

import java.util.Map;

/**
 * One monitoring backend: names the current transaction or span, and records attributes,
 * exceptions and events on it.
 */
public interface IMonitoringShim {
	void updateName(String name);

	void setAttribute(String key, String value);

	void setAttribute(String key, long value);

	void setAttribute(String key, double value);

	void setAttribute(String key, boolean value);

	void setAttributes(Map<String, Object> attributes);

	void recordException(Throwable throwable);

	void recordException(Throwable throwable, Map<String, Object> attributes);

	void addEvent(String name, Map<String, Object> attributes);
}
