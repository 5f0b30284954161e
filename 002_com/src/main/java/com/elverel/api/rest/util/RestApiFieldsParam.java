package com.elverel.api.rest.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The type of Rest API resource to be returned
 *
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface RestApiFieldsParam {
    /**
     * The main resource whose default and valid fields are used to expand and validate the fields
     * parameter.
     */
    RestApiResourceType type();
}
