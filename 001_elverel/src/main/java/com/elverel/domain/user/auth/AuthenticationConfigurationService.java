package com.elverel.domain.user.auth;

import com.vallalor.core.config.IAppConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Answers how users authenticate, from the server's configuration. The identity store comes from
 * wgserver.authenticate ("activedirectory" or local); the authentication type in force is the first
 * one enabled, in the order the sign-in pages use: SAML (server-wide or per site), OpenID Connect,
 * client certificates, SSPI, Kerberos, and otherwise the identity store's own sign-in.
 * <p>
 * Keys that no other class reads are chosen here (review point): wgserver.password_reset.enabled,
 * wgserver.saml_impersonation.enabled, wgserver.saml.id,
 * ssl.client_certificate_login.fallback_to_password.enabled, wgserver.site_lookup_external,
 * wgserver.sap_hana_sso.saml.assertion_timeout_minutes, wgserver.sap_hana_sso.username_format and
 * wgserver.sap_hana_sso.username_case. A key that is not set reads as false (or the stated default).
 */
@Service
public class AuthenticationConfigurationService implements IAuthenticationConfigurationService {

    static final String AUTHENTICATE = "wgserver.authenticate";
    static final String ACTIVE_DIRECTORY = "activedirectory";
    static final int DEFAULT_SAP_HANA_SSO_ASSERTION_TIMEOUT_MINUTES = 5;

    private final IAppConfig m_app;

    @Autowired
    public AuthenticationConfigurationService(IAppConfig app) {
        m_app = app;
    }

    @Override
    public IAuthenticationType getAuthType() {
        final IAuthenticationType.AuthType type;
        if (isServerWideSAMLEnabled() || isSiteSAMLEnabled()) {
            type = IAuthenticationType.AuthType.SAML;
        } else if (isOpenIDConnectEnabled()) {
            type = IAuthenticationType.AuthType.OPENID;
        } else if (isClientCertificateLogonEnabled()) {
            type = isClientCertificateFallbackToPasswordEnabled()
                    ? IAuthenticationType.AuthType.CLIENT_CERTIFICATE_WITH_FALLBACK
                    : IAuthenticationType.AuthType.CLIENT_CERTIFICATE;
        } else if (bool("wgserver.sspi.ntlm")) {
            type = IAuthenticationType.AuthType.SSPI;
        } else if (bool("wgserver.kerberos.enabled")) {
            type = IAuthenticationType.AuthType.KERBEROS;
        } else if (isActiveDirectoryAuth()) {
            type = IAuthenticationType.AuthType.AD;
        } else {
            type = IAuthenticationType.AuthType.LOCAL;
        }
        return () -> type;
    }

    @Override
    public DomainFamily getDomainFamily() {
        return ACTIVE_DIRECTORY.equalsIgnoreCase(string(AUTHENTICATE, "local"))
                ? DomainFamily.ACTIVEDIRECTORY : DomainFamily.LOCAL;
    }

    @Override
    public String getDefaultDomainName() {
        return string("wgserver.domain.default", null);
    }

    @Override
    public boolean isLocalAuth() {
        return getDomainFamily() == DomainFamily.LOCAL;
    }

    @Override
    public boolean isActiveDirectoryAuth() {
        return getDomainFamily() == DomainFamily.ACTIVEDIRECTORY;
    }

    /** Whether an external identity provider (server-wide SAML or OpenID Connect) signs users in. */
    @Override
    public boolean isExternalAuth() {
        return isServerWideSAMLEnabled() || isOpenIDConnectEnabled();
    }

    /** Only users of the local identity store have passwords here to reset. */
    @Override
    public boolean isPasswordResetEnabled() {
        return isLocalAuth() && bool("wgserver.password_reset.enabled");
    }

    @Override
    public boolean isSiteSAMLEnabled() {
        return bool("wgserver.site_saml.enabled");
    }

    @Override
    public boolean isSAMLImpersonationEnabled() {
        return bool("wgserver.saml_impersonation.enabled");
    }

    @Override
    public String getSamlServiceEntityId() {
        return string("wgserver.saml.id", null);
    }

    @Override
    public boolean isOpenIDConnectEnabled() {
        return bool("vizportal.openid.enabled");
    }

    /** The identity service's own sign-in is offered by the online (SaaS) deployment only. */
    @Override
    public boolean isTableauIdSupported() {
        return bool("saas.enabled");
    }

    @Override
    public boolean isClientCertificateLogonEnabled() {
        return bool("ssl.client_certificate_login.required");
    }

    @Override
    public boolean isClientCertificateFallbackToPasswordEnabled() {
        return isClientCertificateLogonEnabled() && bool("ssl.client_certificate_login.fallback_to_password.enabled");
    }

    @Override
    public boolean isSiteLookupExternal() {
        return bool("wgserver.site_lookup_external");
    }

    @Override
    public int getSAPHANASSOAssertionTimeout() {
        return m_app.getProperty("wgserver.sap_hana_sso.saml.assertion_timeout_minutes", Integer.class)
                .orElse(DEFAULT_SAP_HANA_SSO_ASSERTION_TIMEOUT_MINUTES);
    }

    /** USERNAME unless the configured value names another format. */
    @Override
    public SAPHANASSOUsernameFormat getSAPHANASSOUsernameFormat() {
        String value = string("wgserver.sap_hana_sso.username_format", null);
        for (SAPHANASSOUsernameFormat format : SAPHANASSOUsernameFormat.values()) {
            if (format.name().equalsIgnoreCase(value)) {
                return format;
            }
        }
        return SAPHANASSOUsernameFormat.USERNAME;
    }

    /** LOWER unless the configured value is "upper". */
    @Override
    public SAPHANASSOUsernameCase getSAPHANASSOUsernameCase() {
        return SAPHANASSOUsernameCase.UPPER.name().equalsIgnoreCase(string("wgserver.sap_hana_sso.username_case", null))
                ? SAPHANASSOUsernameCase.UPPER : SAPHANASSOUsernameCase.LOWER;
    }

    @Override
    public String getSAPHANASSOKeysDir() {
        return string("wgserver.sap_hana_sso.saml.keys.dir", null);
    }

    @Override
    public String getSAPHANASSOCertificateFilename() {
        return string("wgserver.sap_hana_sso.saml.cert.file.name", null);
    }

    @Override
    public String getSAPHANASSOKeyFilename() {
        return string("wgserver.sap_hana_sso.saml.key.file.name", null);
    }

    private boolean isServerWideSAMLEnabled() {
        return bool("wgserver.saml.enabled");
    }

    private boolean bool(String key) {
        return m_app.getProperty(key, Boolean.class).orElse(Boolean.FALSE);
    }

    private String string(String key, String defaultValue) {
        return m_app.getProperty(key, String.class).orElse(defaultValue);
    }
}
