/*
 * Builds Hibernate second-level cache settings as key/value pairs through the inherited put
 * method. Both constructors end in the boolean one, which sets the cache switches and then fills
 * in Ehcache region factory, configuration resource and missing-cache strategy defaults. Each
 * setter writes the same key its default used, so calling one after construction replaces that
 * default.
 */
package com.elverel.db.jpa.config.properties;

import com.vallalor.core.config.IAppConfig;

/**
 * PropertySource for Hibernate level-2 cache settings
 */
public class HibernateCachePropertySource extends PropertySource {

	public static final String DEFAULT_FACTORY_NAME = "org.hibernate.cache.ehcache.EhCacheRegionFactory";
	public static final String DEFAULT_CONFIG_RESOURCE_NAME = "ehcache-hibernate.xml";
	public static final String DEFAULT_MISSING_CACHE_STRATEGY = "create";

	public HibernateCachePropertySource(IAppConfig appConfig) {
		this(appConfig.getBool("hibernate_sql.second_level_cache_enabled"));
	}

	public HibernateCachePropertySource(boolean hibernateSecondLevelCacheEnabled) {
		setSecondLevelCacheEnabled(hibernateSecondLevelCacheEnabled);
		// The factory, resource and strategy defaults are written even when caching is disabled.
		setCacheRegionFactoryClass(DEFAULT_FACTORY_NAME);
		setConfigurationResourceName(DEFAULT_CONFIG_RESOURCE_NAME);
		setMissingCacheStrategy(DEFAULT_MISSING_CACHE_STRATEGY);
	}

	/* Put method wrappers */

	public void setSecondLevelCacheEnabled(boolean enable) {
		put("hibernate.cache.use_second_level_cache", enable);
		// One flag drives both keys, so the query cache cannot be switched separately from the
		// second-level cache here.
		put("hibernate.cache.use_query_cache", enable);
	}

	public void setCacheRegionFactoryClass(String factoryClass) {
		put("hibernate.cache.region.factory_class", factoryClass);
	}

	public void setConfigurationResourceName(String resourceName) {
		put("net.sf.ehcache.configurationResourceName", resourceName);
	}

	/**
	 * Sets Hibernate's ehcache.missing_cache_strategy.
	 * @param strategy the strategy to use when a cache is missing
	 */
	public void setMissingCacheStrategy(String strategy) {
		put("hibernate.cache.ehcache.missing_cache_strategy", strategy);
	}

}
