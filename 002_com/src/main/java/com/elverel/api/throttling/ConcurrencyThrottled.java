/*
 * Method annotation, readable by reflection at runtime, that carries a list of metric names.
 */
package com.elverel.api.throttling;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ConcurrencyThrottled
{
   // Leaving the value out yields a one-element array.
   String[] value() default { "api.rest.concurrency"};
}
