/*
 * Carries one usage event as a service name, an event type and a property map, which are set
 * through public fields and read through getters.
 */
package com.elverel.product.usage.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Data structure for a single report-based product usage event.
 */
public class ProductUsageReportBasedEvent {

	public String m_serviceName;
	public String m_eventType;
	public Map<String, Object> m_properties;
	
	public ProductUsageReportBasedEvent() {
		// Starting with an empty map lets callers add properties without first checking for null.
		m_properties = new HashMap<String, Object>();
	}
	
	public String getEventType() {
		return m_eventType;
	}
	
	public Map<String, Object> getProperties() {
		return m_properties;
	}
	
	public String getServiceName() {
		return m_serviceName;
	}
}
