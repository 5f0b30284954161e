package com.vallalor.publishing.monitoring.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a step of publishing whose duration is monitored (see {@link PublishingInstrumentedManager});
 * with {@link #monitorSubCalls()}, the calls it makes are monitored too.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PublishingInstrumented {

    boolean monitorSubCalls() default false;
}
