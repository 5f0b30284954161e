package com.elverel.domain.site;

/**
 * Provides access to SAML attribute mapping parameters.
 */
public interface ISiteSAMLAttributeMapping {
  /**
   * Get the attribute containing the user's email address.
   */
  String getEmailMapping();

  /**
   * Get the attribute containing the user's first name (only used if not using fullName attribute mapping).
   */
  String getFirstNameMapping();

  /**
   * Get the attribute containing the user's last name (only used if not using fullName attribute mapping).
   */
  String getLastNameMapping();

  /**
   * Get the attribute containing the user's full name (only used if using fullName attribute mapping).
   */
  String getFullNameMapping();

  /**
   * Gets a boolean value indicating whether or not there is an attribute provided for the user's full name.
   */
  boolean getUseFullName();
}
