/*
 * Keeps one SAMLProcessingContext per thread, so SAML code reached during a request can fetch it
 * without passing it along. On the same thread, calls must run createContext, then any number of
 * getContext calls, then clearContext. Because createContext refuses to replace an existing
 * context, a reused thread fails on its next request if the earlier context was not cleared.
 */
package com.elverel.samlauthentication.model;

import com.elverel.domain.user.auth.RemoteIPChain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAMLProcessingContextHolder {

  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLProcessingContextHolder.class);

  private static final ThreadLocal<SAMLProcessingContext> CONTEXT_HOLDER = new ThreadLocal<>();

  public static SAMLProcessingContext getContext() {
    SAMLProcessingContext context = CONTEXT_HOLDER.get();
    if (context == null) {
      LOGGER.error("Thread tried to access an uninitialized SAML processing context");
      // Reading before createContext or after clearContext fails instead of returning null.
      throw new IllegalThreadStateException("Tried to access an uninitialized SAML processing context.");
    }

    return context;
  }

  public static void createContext(String requestUrl, String queryString, String relayState, RemoteIPChain remoteIPChain) {
    if (CONTEXT_HOLDER.get() != null) {
      LOGGER.error("Setting a new SAML processing context on a non-empty setup. Previous request cleanup failed.");
      throw new IllegalThreadStateException("Tried to overwrite an existing SAML processing context.");
    }

    LOGGER.debug("Creating SAMLProcessingContext for request.");
    CONTEXT_HOLDER.set(new SAMLProcessingContext(requestUrl, queryString, relayState, remoteIPChain));
  }

  public static void clearContext() {
    LOGGER.debug("Clearing SAMLProcessingContext used by this request.");
    CONTEXT_HOLDER.set(null);
  }
}
