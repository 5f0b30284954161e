package com.elverel.api.clientxml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose {@link ClientXmlApiMethod} methods are listed in the client XML method table.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ClientXmlApiMethodCollection {

    /**
     * Configuration key of the URL prefix put in front of the method URLs; empty for none.
     */
    public String prefix() default "";
}
