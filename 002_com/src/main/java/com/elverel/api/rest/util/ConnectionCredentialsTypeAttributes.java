package com.elverel.api.rest.util;

/**
 * Used to distinguish between constants or methods related to attributes from {@link
 * com.elverel.api.rest.viewmodels.connections.ConnectionCredentialsType}
 */
public abstract class ConnectionCredentialsTypeAttributes {
  /**
   * Attribute name strings, camel case included, as they appear on the credentials element.
   */
  public static final String SERVERADDRESS = "serverAddress";
  public static final String NAME = "name";
  public static final String EMBED = "embed";
  public static final String AUTH = "auth";
  public static final String OAUTH = "oauth";
}
