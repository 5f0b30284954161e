package com.elverel.db.jpa.config.properties;

import com.vallalor.core.config.IAppConfig;

import java.util.Arrays;
import java.util.List;

/**
 * Populates system properties used by Hibernate/Ehcache to cache level two results.
 */
public final class HibernateCacheSystemPropertySource extends SystemPropertySource {

	/**
	 * These config keys are reused verbatim as the system property names.
	 */
	private static final List<String> S_DEFAULT_HIBERNATE_CACHE_SYSTEM_PROPERTY_NAMES = Arrays.asList(
			"hibernate_sql.ehcache.default.maxEntriesLocalHeap",
			"hibernate_sql.ehcache.default.timeToIdleSeconds",
			"hibernate_sql.ehcache.default.timeToLiveSeconds",
			"hibernate_sql.ehcache.default.memoryStoreEvictionPolicy");

	public HibernateCacheSystemPropertySource(boolean overrideExisting) {
		super(overrideExisting);
	}

	/**
	 * Creates this source from IAppConfig values. Settings are never overridden.
	 * @param appConfig the config to read the property values from
	 */
	public HibernateCacheSystemPropertySource(IAppConfig appConfig) {
		// Existing system properties keep their values.
		super(false);

		S_DEFAULT_HIBERNATE_CACHE_SYSTEM_PROPERTY_NAMES.stream().forEach(propertyName -> {
			// Each value is passed on as a string exactly as the config returns it, with no
			// parsing or defaulting here.
			String value = appConfig.getString(propertyName);
			addCandidateSystemProperty(propertyName, value);
		});
	}
}
