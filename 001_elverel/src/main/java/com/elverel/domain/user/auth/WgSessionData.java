package com.elverel.domain.user.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * What a session keeps for the application server, stored as JSON in the session's
 * shared_wg_write column. Keys this version does not know are ignored when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WgSessionData {
    /** Token a client sends back to prove a request comes from this session. */
    public String auth_token;
    /** Address the session was created from. */
    public String remoteIp;
    /** Serialized ScopedSessionAttributes; set only for scoped sessions. */
    public String scopes_data;
    public boolean isSessionSiteRestricted;
    /** Data needed to log the session out of its SAML identity provider. */
    public String saml_logout_data;
    /** RSA key of the session, as decimal numbers. */
    public String modulus;
    public String exponent;
    public boolean disableIdentityMigrationInfoToast;
}
