/*
 * Runtime-retained marker for a controller parameter that RestApiImageParamsResolver fills with
 * RestApiImageProperties.
 */
package com.elverel.api.rest.vizexport.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface RestApiImageParams {

}
