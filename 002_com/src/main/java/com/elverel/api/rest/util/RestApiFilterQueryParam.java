package com.elverel.api.rest.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies that a request parameter of type RestApiFilterQuery describes filter query parameters identified by the resource type
 * to which this parameter can be applied.
 *
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface RestApiFilterQueryParam {

  /**
   * Indicates the resource type represented by the REST API annotated with this param.
   *
   * @return Resource type for a given REST API.
   */
  RestApiResourceType type();

}
