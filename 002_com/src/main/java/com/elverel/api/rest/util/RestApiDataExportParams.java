/*
 * Marks a controller parameter for RestApiDataExportParamsResolver to fill, and is kept at runtime
 * so Spring can see it.
 */
package com.elverel.api.rest.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface RestApiDataExportParams {
}
