package com.elverel.model.vizql.service.session;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Base class to be used for response objects containing error status and messages.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BaseResponse {
  /**
   * Response status code.
   */
  @JsonIgnore
  public Integer status;

  /**
   * Response message.
   */
  public String msg;
}
