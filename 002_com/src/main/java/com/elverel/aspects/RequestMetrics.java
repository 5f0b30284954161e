package com.elverel.aspects;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * To do per request metrics timing.
 *
 * By marking up a class or method with this annotation all calls to it will receive timing information.
 *
 * The start time is marked at a method call and the end time when the method call completes.
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestMetrics {
}
