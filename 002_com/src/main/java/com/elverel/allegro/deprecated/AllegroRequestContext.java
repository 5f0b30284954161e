package com.elverel.allegro.deprecated;

/**
 * The context that is provided for logging. An AllegroRequestContext can be
 * requested by using the method
 * AllegroRequestContextProvider.getRequestContext()
 *
 */
public interface AllegroRequestContext {

  /**
   * Request-scope attribute name the provider reads the context from.
   */
  static final String CONTEXT_NAME = "allegro_context";

  String getRequestId();

  String getNamespace();
}
