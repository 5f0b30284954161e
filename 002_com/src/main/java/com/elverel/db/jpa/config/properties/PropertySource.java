/*
 * Collects JPA properties in one mutable Properties object and hands out copies, so callers cannot
 * change it.
 */
package com.elverel.db.jpa.config.properties;

import java.util.Properties;

/**
 * A property source filled through put; getProperties returns a copy.
 */
public abstract class PropertySource implements IPropertySource {

	private final Properties m_properties = new Properties();

	public void put(String name, Object value) {
		// Properties rejects a null name or value with a NullPointerException.
		m_properties.put(name, value);
	}

	@Override
	public Properties getProperties() {
		Properties copy = new Properties();
		copy.putAll(m_properties);
		return copy;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + m_properties;
	}
}
