/*
 * Serves the application configuration from a Spring Environment. Single lookups go to the
 * environment, which already applies its sources' precedence. Key searches walk every enumerable
 * property source and collect the accepted names.
 */
package com.elverel.core.configuration.spring;

import com.vallalor.core.config.AppConfig;
import com.vallalor.core.config.PropertyExtractor;

import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.env.PropertySource;

/**
 * The application configuration read from a Spring {@link Environment}: its property sources, in
 * their order of precedence.
 */
public class AppConfigSpringEnvironmentAdapter extends AppConfig {
	private final Environment m_environment;

	public AppConfigSpringEnvironmentAdapter(Environment environment) {
		m_environment = environment;
	}

	@Override
	public <T> Optional<T> getProperty(String key, Class<T> type) {
		String value = m_environment.getProperty(key);
		// Conversion to the requested type is left to PropertyExtractor, and a null conversion
		// result becomes an empty Optional.
		return Optional.ofNullable(PropertyExtractor.convert(value, type));
	}

	/** The keys of the enumerable property sources that the predicate accepts. */
	@Override
	public Set<String> getMatchingKeys(Predicate<String> predicate) {
		// A TreeSet returns the keys sorted, and keeps a key that several sources define only
		// once.
		Set<String> keys = new TreeSet<>();
		// Only a ConfigurableEnvironment exposes its property sources. Any other Environment
		// yields an empty set, even though getProperty still finds its keys.
		if (m_environment instanceof ConfigurableEnvironment) {
			for (PropertySource<?> source : ((ConfigurableEnvironment) m_environment).getPropertySources()) {
				// Sources that cannot list their names are skipped, so keys found only there never
				// match a predicate.
				if (source instanceof EnumerablePropertySource) {
					for (String key : ((EnumerablePropertySource<?>) source).getPropertyNames()) {
						if (predicate.test(key)) {
							keys.add(key);
						}
					}
				}
			}
		}
		return keys;
	}
}
