package com.elverel.webclient;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * APIs methods that are marked with this annotation are exposed to remote callers.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RemotedMethod {
    /**
     * Returns the feature flag that this method requires.
     * @return The feature flag that this method requires.
     */
    String featureFlag() default "";
}
