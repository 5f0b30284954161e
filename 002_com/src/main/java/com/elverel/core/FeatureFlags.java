package com.elverel.core;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the server's feature flags: the boolean configuration keys under {@code features.}. A flag
 * may be named with or without that prefix ("MetricsSpace" and "features.MetricsSpace" are the
 * same flag). A flag that is not configured is off.
 */
public final class FeatureFlags {
	public static final String PREFIX = "features.";

	private static final Logger s_logger = LoggerFactory.getLogger(FeatureFlags.class);

	private FeatureFlags() {
	}

	/** @return whether the flag is configured and on */
	public static boolean isFeatureFlagSet(IAppConfig app, String name) {
		return getFeatureFlag(app, name, false);
	}

	/** @return the flag's configured value, or the default when it is not configured */
	public static boolean getFeatureFlag(IAppConfig app, String name, boolean defaultValue) {
		Optional<Boolean> value = read(app, key(name));
		return value.isPresent() ? value.get() : defaultValue;
	}

	/**
	 * @throws FeatureNotEnabledException when the flag is not on
	 */
	public static void verifyFeatureFlagSet(IAppConfig app, String name) {
		if (!isFeatureFlagSet(app, name)) {
			throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED,
				"Feature flag " + stripPrefix(name) + " is not enabled");
		}
	}

	/**
	 * @param stripPrefix whether the keys are the flags' names without the {@code features.} prefix
	 * @return every configured flag with its value
	 */
	public static Map<String, Boolean> getFeatureFlags(IAppConfig app, boolean stripPrefix) {
		Map<String, Boolean> flags = new TreeMap<>();
		for (String key : app.getMatchingKeys(k -> k.startsWith(PREFIX) && k.length() > PREFIX.length())) {
			read(app, key).ifPresent(value -> flags.put(stripPrefix ? stripPrefix(key) : key, value));
		}
		return flags;
	}

	private static Optional<Boolean> read(IAppConfig app, String key) {
		try {
			return app.getProperty(key, Boolean.class);
		} catch (RuntimeException e) {
			// A key under features. whose value is not a boolean is no flag.
			s_logger.debug("Configuration key {} is not a boolean feature flag", key, e);
			return Optional.empty();
		}
	}

	private static String key(String name) {
		return name.startsWith(PREFIX) ? name : PREFIX + name;
	}

	private static String stripPrefix(String name) {
		return name.startsWith(PREFIX) ? name.substring(PREFIX.length()) : name;
	}
}
