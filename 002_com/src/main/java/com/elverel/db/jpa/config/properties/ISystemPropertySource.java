package com.elverel.db.jpa.config.properties;

import java.util.Map;

/**
 * System properties that the JPA provider (or its cache) reads, set before it starts.
 */
public interface ISystemPropertySource {
	/** The system properties to set, by name. */
	Map<String, String> getSystemProperties();

	/** Whether a system property that is already set is replaced. */
	boolean isOverrideExisting();

	/** Sets the system properties; one already set is kept unless overriding. */
	default void apply() {
		getSystemProperties().forEach((name, value) -> {
			if (value != null && (isOverrideExisting() || System.getProperty(name) == null)) {
				System.setProperty(name, value);
			}
		});
	}
}
