package com.elverel.instrumentation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.function.Predicate;

/**
 * Marks a method whose invocations, failures and latency are recorded by {@link InstrumentationAspect}
 * and published over JMX. The value names the metric; it may refer to the method's parameters as
 * {@code {name}}, in which case one metric is kept per distinct value. An empty value names the
 * metric after the declaring class and the method.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Instrumented {
	String value() default "";

	/**
	 * Exceptions that this filter accepts are passed on but not counted as failures.
	 */
	Class<? extends Predicate<Throwable>> ignoredExceptionsFilter() default NoneIgnored.class;

	/**
	 * The default filter: every exception counts as a failure.
	 */
	final class NoneIgnored implements Predicate<Throwable> {
		@Override
		public boolean test(Throwable throwable) {
			return false;
		}
	}
}
