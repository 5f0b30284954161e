package com.elverel.domain.user.auth;

/**
 * Common interface for the authentication type
 */
public interface IAuthenticationType {
    /**
     * Code that persists or parses these names depends on their exact spelling. Renaming a
     * constant changes what name() returns and what valueOf() accepts.
     */
    enum AuthType {
        /**
         * This mode uses vizportal, but assumes that login has been enforced by another entity.
         */
        EXTERNAL,

        /**
         * Login using a client certificate.
         */
        CLIENT_CERTIFICATE,

        /**
         * Login using a client certificate, with fallback to other logins if client certificate
         * authentication fails.
         */
        CLIENT_CERTIFICATE_WITH_FALLBACK,

        /**
         * Kerberos over HTTP
         */
        SSPI,

        /**
         * Kerberos over HTTP.
         */
        KERBEROS,

        /**
         * This mode initiates SSO to an external Idp
         */
        SAML,

        /**
         * This mode initiates SSO to external OpenIdConnect IDP
         */
        OPENID,

        /**
         * This mode uses an external ad and looks up the credentials there.
         */
        AD,

        /**
         * This mode the user authenticates locally, versus any external IdP
         */
        LOCAL;
        }

    /**
     * @return the authentication type.
     */
    AuthType getType();
}
