package com.elverel.api.rest.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a handler method with the API version range it serves. It is kept at runtime so it can be
 * read through reflection.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RestApiMethod {
    /**
     * The minimum version in which this RESTAPI endpoint is available.
     *
     * @return RestApiVersion indicating the minimum version
     */
    RestApiVersion validStartingFromVersion();

    // The version in which this REST API method is no longer available;
    // undefined if it has not been dropped.
    RestApiVersion droppedIn() default RestApiVersion.undefined;
}
