/*
 * Each method reads the static field once into a local and forwards only when it is not null;
 * installing a new shim replaces the old one for all later calls.
 */
package com.elverel.frameworks.monitoringshim;

import java.util.Map;

/**
 * The process-wide entry point of monitoring: every call goes to the shim installed with
 * {@link #initShim}. Until one is installed, calls are dropped.
 */
public final class Monitoring {
	/**
	 * Volatile, so a shim installed on one thread is seen by calls on every other thread.
	 */
	private static volatile IMonitoringShim s_shim;

	private Monitoring() {
	}

	public static void initShim(IMonitoringShim shim) {
		// Passing null uninstalls the shim, after which calls are dropped again.
		s_shim = shim;
	}

	public static void updateName(String name) {
		// Read once into a local, so a concurrent initShim(null) between the check and the call
		// cannot cause a NullPointerException; every method uses the same pattern.
		IMonitoringShim shim = s_shim;
		if (shim != null) {
			shim.updateName(name);
		}
	}

	public static void setAttribute(String key, String value) {
		IMonitoringShim shim = s_shim;
		if (shim != null) {
			shim.setAttribute(key, value);
		}
	}

	public static void setAttribute(String key, long value) {
		IMonitoringShim shim = s_shim;
		if (shim != null) {
			shim.setAttribute(key, value);
		}
	}

	public static void setAttribute(String key, double value) {
		IMonitoringShim shim = s_shim;
		if (shim != null) {
			shim.setAttribute(key, value);
		}
	}

	public static void setAttribute(String key, boolean value) {
		IMonitoringShim shim = s_shim;
		if (shim != null) {
			shim.setAttribute(key, value);
		}
	}

	public static void setAttributes(Map<String, Object> attributes) {
		IMonitoringShim shim = s_shim;
		if (shim != null) {
			shim.setAttributes(attributes);
		}
	}

	public static void recordException(Throwable throwable) {
		IMonitoringShim shim = s_shim;
		if (shim != null) {
			shim.recordException(throwable);
		}
	}

	public static void recordException(Throwable throwable, Map<String, Object> attributes) {
		IMonitoringShim shim = s_shim;
		if (shim != null) {
			shim.recordException(throwable, attributes);
		}
	}

	public static void addEvent(String name, Map<String, Object> attributes) {
		IMonitoringShim shim = s_shim;
		if (shim != null) {
			shim.addEvent(name, attributes);
		}
	}
}
