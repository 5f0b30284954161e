package com.elverel.samlauthentication.model;

/**
 * An enum to decide what SAML action this saml response belongs to.
 */
public enum SAMLResponseType {
  // Response to a logout request
  LOGOUT_RESPONSE,
  // Response to an authentication request
  AUTHN_RESPONSE
}
