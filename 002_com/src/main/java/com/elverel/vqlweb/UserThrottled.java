package com.elverel.vqlweb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark a handler that needs to be user throttled
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface UserThrottled {
    /**
     * Names of the buckets that need to be checked via this interceptor
     */
    String[] value();
}
