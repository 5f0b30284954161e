/*
 * Evaluates ConditionalOnAppConfiguration by reading the key from the Spring environment and
 * comparing the trimmed value, case ignored, with the expected value or with "false".
 */
package com.elverel.core.spring;

import java.util.Map;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * The condition of {@link ConditionalOnAppConfiguration}, read from the Spring environment that
 * holds the application configuration.
 */
class OnAppConfigurationCondition implements Condition {
	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		Map<String, Object> attributes = metadata.getAnnotationAttributes(ConditionalOnAppConfiguration.class.getName());
		// Without the annotation's attributes there is nothing to test, so the bean is registered.
		if (attributes == null) {
			return true;
		}
		String actual = context.getEnvironment().getProperty((String) attributes.get("key"));
		if (actual == null) {
			return (Boolean) attributes.get("matchIfMissing");
		}
		String expected = (String) attributes.get("value");
		// With no expected value, "FALSE " fails while "no" or "" passes. With value "on", " ON"
		// matches.
		return expected.isEmpty() ? !"false".equalsIgnoreCase(actual.trim()) : expected.equalsIgnoreCase(actual.trim());
	}
}
