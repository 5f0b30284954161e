package com.elverel.allegro.deprecated;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * A factory to provide the AllegroRequestContext.
 *
 */
public final class AllegroRequestContextProvider {

  /**
   * Returned when no context can be found. Both getters give null, so callers never receive a null
   * context object.
   */
  private static final AllegroRequestContext NO_CONTEXT =
      new AllegroRequestContext() {
        @Override
        public String getRequestId() {
          return null;
        }

        @Override
        public String getNamespace() {
          return null;
        }
      };

  /**
   * Retrieves the current request context. This returns
   * NO_CONTEXT if there is no context.
   *
   * @return the current request context
   */
  public static AllegroRequestContext getRequestContext() {
    RequestAttributes reqAttr =
        RequestContextHolder.getRequestAttributes();
    // Spring gives null when the current thread has no request bound to it.
    if (reqAttr == null) {
      return NO_CONTEXT;
    }
    Object ctx =
        reqAttr.getAttribute(AllegroRequestContext.CONTEXT_NAME,
                             RequestAttributes.SCOPE_REQUEST);
    // instanceof is also false for null, so a missing attribute and one of another type both fall
    // back to NO_CONTEXT.
    if (!(ctx instanceof AllegroRequestContext)) {
      return NO_CONTEXT;
    }
    return (AllegroRequestContext) ctx;
  }
}
