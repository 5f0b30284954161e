package com.elverel.samlauthentication.shared;

import com.elverel.samlauthentication.model.SAMLSessionInformation;

import javax.annotation.Nullable;

/**
 * Tells whether a SAML session can be ended with an SP initiated single logout.
 */
public interface ISAMLSingleLogoutAvailabilityService {

    /**
     * @param sessionInformation the SAML information of the user's session, null when unknown
     * @return true when single logout is on and the session's IdP has everything it needs
     */
    boolean isSingleLogoutEnabled(@Nullable SAMLSessionInformation sessionInformation);
}
