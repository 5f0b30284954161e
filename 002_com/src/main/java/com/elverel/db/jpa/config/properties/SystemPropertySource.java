/*
 * Keeps candidate system properties in insertion order, together with a fixed override flag for
 * the inherited apply.
 */
package com.elverel.db.jpa.config.properties;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A system property source filled through addCandidateSystemProperty.
 */
public abstract class SystemPropertySource implements ISystemPropertySource {

	private final boolean m_overrideExisting;
	/**
	 * Insertion order is the order in which apply sets them; adding a name twice keeps its first
	 * position but takes the later value.
	 */
	private final Map<String, String> m_properties = new LinkedHashMap<>();

	protected SystemPropertySource(boolean overrideExisting) {
		m_overrideExisting = overrideExisting;
	}

	protected void addCandidateSystemProperty(String name, String value) {
		m_properties.put(name, value);
	}

	@Override
	public Map<String, String> getSystemProperties() {
		return Collections.unmodifiableMap(m_properties);
	}

	@Override
	public boolean isOverrideExisting() {
		return m_overrideExisting;
	}
}
