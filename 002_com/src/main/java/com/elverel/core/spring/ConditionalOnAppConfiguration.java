package com.elverel.core.spring;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

/**
 * Registers the annotated bean or configuration only when the application configuration key
 * matches: equals {@link #value()} (ignoring case) when one is given, otherwise holds anything
 * but "false". A missing key matches only with {@link #matchIfMissing()}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Conditional(OnAppConfigurationCondition.class)
public @interface ConditionalOnAppConfiguration {
	String key();

	String value() default "";

	boolean matchIfMissing() default false;
}
