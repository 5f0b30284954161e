package com.elverel.domain.user.auth;

/**
 * How the server is set up to sign users in.
 */
public interface IAuthenticationConfigurationService {

    /**
     * How the user name sent in a SAP HANA single sign-on assertion is made.
     */
    enum SAPHANASSOUsernameFormat {
        USERNAME,
        DOMAIN_AND_USERNAME,
        EMAIL
    }

    /**
     * The case the user name sent in a SAP HANA single sign-on assertion is put in.
     */
    enum SAPHANASSOUsernameCase {
        LOWER,
        UPPER
    }

    IAuthenticationType getAuthType();

    DomainFamily getDomainFamily();

    String getDefaultDomainName();

    boolean isLocalAuth();

    boolean isActiveDirectoryAuth();

    boolean isExternalAuth();

    boolean isPasswordResetEnabled();

    boolean isSiteSAMLEnabled();

    boolean isSAMLImpersonationEnabled();

    String getSamlServiceEntityId();

    boolean isOpenIDConnectEnabled();

    boolean isTableauIdSupported();

    boolean isClientCertificateLogonEnabled();

    boolean isClientCertificateFallbackToPasswordEnabled();

    /**
     * True when the site of a user is looked up outside this server.
     */
    boolean isSiteLookupExternal();

    /**
     * How long a SAP HANA single sign-on assertion stays valid, in minutes.
     */
    int getSAPHANASSOAssertionTimeout();

    SAPHANASSOUsernameFormat getSAPHANASSOUsernameFormat();

    SAPHANASSOUsernameCase getSAPHANASSOUsernameCase();

    String getSAPHANASSOKeysDir();

    String getSAPHANASSOCertificateFilename();

    String getSAPHANASSOKeyFilename();
}
