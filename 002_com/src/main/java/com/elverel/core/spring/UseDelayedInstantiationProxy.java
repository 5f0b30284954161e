package com.elverel.core.spring;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean that takes part in a circular dependency: the beans that depend on it get a proxy
 * that creates (looks up) the bean on first use, see {@link DelayedInstantiationHandler}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UseDelayedInstantiationProxy {
	/** Why the proxy is needed (the dependency cycle). */
	String justification() default "";
}
