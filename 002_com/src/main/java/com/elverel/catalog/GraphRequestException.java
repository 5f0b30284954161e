package com.elverel.catalog;

import com.apollographql.apollo.api.Error;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A catalog query that failed: either the server answered with GraphQL errors, or the request
 * itself failed (then the HTTP code is set when there was one).
 */
public class GraphRequestException extends RuntimeException {
  private final List<Error> errors;
  private int httpCode;

  public GraphRequestException(List<Error> errors) {
    super(describe(errors));
    this.errors = errors;
  }

  public GraphRequestException(String message, Throwable cause) {
    super(message, cause);
    this.errors = Collections.emptyList();
  }

  public List<Error> getErrors() {
    return errors;
  }

  /**
   * The codes of the GraphQL errors, read from each error's "extensions.code" (or a top-level
   * "code").
   */
  public List<String> getErrorCodes() {
    List<String> codes = new ArrayList<>();
    for (Error error : errors) {
      Map<String, Object> attributes = error.customAttributes();
      Object code = attributes.get("code");
      Object extensions = attributes.get("extensions");
      if (code == null && extensions instanceof Map) {
        code = ((Map<?, ?>) extensions).get("code");
      }
      if (code != null) {
        codes.add(code.toString());
      }
    }
    return codes;
  }

  public int getHttpCode() {
    return httpCode;
  }

  public void setHttpCode(int httpCode) {
    this.httpCode = httpCode;
  }

  private static String describe(List<Error> errors) {
    StringBuilder sb = new StringBuilder("GraphQL request returned errors:");
    for (Error error : errors) {
      sb.append(' ').append(error.message()).append(';');
    }
    return sb.toString();
  }
}
