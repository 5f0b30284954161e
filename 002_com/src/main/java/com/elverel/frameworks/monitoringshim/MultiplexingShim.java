/*
 * Holds its own copy of the shim list and, for each call, loops over it, calling the same method
 * with the same arguments on each shim.
 */
package com.elverel.frameworks.monitoringshim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Passes every call on to each of several shims, in their order.
 */
public class MultiplexingShim implements IMonitoringShim {
	private final List<IMonitoringShim> m_shims;

	public MultiplexingShim(List<IMonitoringShim> shims) {
		// Copied, so later changes to the caller's list do not change which shims receive calls.
		m_shims = new ArrayList<>(shims);
	}

	@Override
	public void updateName(String name) {
		// An exception from one shim propagates out of forEach, so the shims after it in the list
		// miss that call; the same holds for every method.
		m_shims.forEach(shim -> shim.updateName(name));
	}

	@Override
	public void setAttribute(String key, String value) {
		m_shims.forEach(shim -> shim.setAttribute(key, value));
	}

	@Override
	public void setAttribute(String key, long value) {
		m_shims.forEach(shim -> shim.setAttribute(key, value));
	}

	@Override
	public void setAttribute(String key, double value) {
		m_shims.forEach(shim -> shim.setAttribute(key, value));
	}

	@Override
	public void setAttribute(String key, boolean value) {
		m_shims.forEach(shim -> shim.setAttribute(key, value));
	}

	@Override
	public void setAttributes(Map<String, Object> attributes) {
		m_shims.forEach(shim -> shim.setAttributes(attributes));
	}

	@Override
	public void recordException(Throwable throwable) {
		m_shims.forEach(shim -> shim.recordException(throwable));
	}

	@Override
	public void recordException(Throwable throwable, Map<String, Object> attributes) {
		m_shims.forEach(shim -> shim.recordException(throwable, attributes));
	}

	@Override
	public void addEvent(String name, Map<String, Object> attributes) {
		m_shims.forEach(shim -> shim.addEvent(name, attributes));
	}
}
