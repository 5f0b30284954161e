package com.elverel.webclient;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method parameter that is filled from the request payload.
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PayloadParameter {
    /**
     * The field name to use when reconstructing the payload.
     */
    String value();

    /**
     * Whether the payload parameter is required.
     */
    boolean required() default true;
}
