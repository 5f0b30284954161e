package com.elverel.nativeapi.constants;

/**
 * Constants for OAuthClientNames and others stored in TC
 */
 
public class TableauServerOAuthConstants {
  /**
   * Compared as an exact string, so the hyphen and the lower case are significant.
   */
  public static final String valueTableauServerOAuthClientName = "tableau-server";
}
