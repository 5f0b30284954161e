package com.elverel.domain.user.configuration;

import com.vallalor.core.config.IAppConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The SAML settings of the server, read from its configuration. The keys that the installer and the
 * configuration deployers already use are read as they use them (wgserver.saml.enabled,
 * wgserver.site_saml.enabled, wgserver.saml.cert.file, wgserver.saml.key.file,
 * wgserver.saml.key.passphrase, wgserver.saml.idpmetadata.file,
 * wgserver.saml.blocklisted_digest_algorithms, wgserver.saml.min_allowed.*, saas.enabled).
 * <p>
 * The other keys are chosen here (review point), each with the default named at its method:
 * wgserver.saml.id, wgserver.saml.logout.*, wgserver.site_saml.logout.enabled,
 * wgserver.saml.idp_logout.enabled, wgserver.saml.sign_authn_requests,
 * wgserver.saml.include_cert_in_requests, wgserver.saml.redact_signatures_in_logs,
 * wgserver.saml.forceauthn, wgserver.saml.sp_metadata.file, wgserver.site_saml.idpmetadata.file,
 * wgserver.saml.responseskew, wgserver.saml.maxassertiontime, wgserver.saml.maxauthenticationage,
 * wgserver.saml.authcontexts and wgserver.saml.attribute.*. Times are in seconds.
 */
@Component
public class SAMLConfiguration implements ISAMLConfiguration {

    static final long DEFAULT_RESPONSE_SKEW_SECONDS = 180;
    static final long DEFAULT_MAX_ASSERTION_TIME_SECONDS = 3000;
    static final long DEFAULT_MAX_AUTHENTICATION_AGE_SECONDS = 7200;

    private final IAppConfig m_app;

    @Autowired
    public SAMLConfiguration(IAppConfig app) {
        m_app = app;
    }

    @Override
    public boolean isSaaS() {
        return bool("saas.enabled", false);
    }

    @Override
    public boolean isServerWideSAMLEnabled() {
        return bool("wgserver.saml.enabled", false);
    }

    @Override
    public boolean isSiteSpecificSAMLEnabled() {
        return bool("wgserver.site_saml.enabled", false);
    }

    /** Default false. */
    @Override
    public boolean isSingleLogoutEnabled() {
        return bool("wgserver.saml.logout.enabled", false);
    }

    /** Default false. */
    @Override
    public boolean isSiteSpecificSAMLSingleLogoutEnabled() {
        return bool("wgserver.site_saml.logout.enabled", false);
    }

    /** Default false. */
    @Override
    public boolean isIdPSingleLogoutSAMLEnabled() {
        return bool("wgserver.saml.idp_logout.enabled", false);
    }

    /** Default true. */
    @Override
    public boolean isXSRFValidationRequiredForSingleLogout() {
        return bool("wgserver.saml.logout.xsrf_validation", true);
    }

    /** Default false. */
    @Override
    public boolean shouldIncludeNameIDInSLOFlowOnFailedLogin() {
        return bool("wgserver.saml.logout.include_nameid_on_failed_login", false);
    }

    /** Default none (null). */
    @Override
    public String getSAMLLogoutUrl() {
        return string("wgserver.saml.logout.url");
    }

    /** Default none (null). */
    @Override
    public String getSAMLLogoutRedirectURL() {
        return string("wgserver.saml.logout.redirect_url");
    }

    /** Default true. */
    @Override
    public boolean shouldSignAuthnRequests() {
        return bool("wgserver.saml.sign_authn_requests", true);
    }

    /** Default false. */
    @Override
    public boolean shouldIncludeCertInSPInitiatedRequests() {
        return bool("wgserver.saml.include_cert_in_requests", false);
    }

    /** Default true. */
    @Override
    public boolean shouldRedactSAMLMessageSignatures() {
        return bool("wgserver.saml.redact_signatures_in_logs", true);
    }

    /** Default false. */
    @Override
    public boolean getForceAuthN() {
        return bool("wgserver.saml.forceauthn", false);
    }

    @Override
    public String getServerWideSAMLEntityId() {
        return string("wgserver.saml.id");
    }

    @Override
    public String getSAMLSPMetadataFilePath() {
        return string("wgserver.saml.sp_metadata.file");
    }

    @Override
    public String getSAMLSPPrivateKeyPath() {
        return string("wgserver.saml.key.file");
    }

    /** The text "null" (in any case) means no passphrase, as the installer reads it. */
    @Override
    public String getSAMLPrivateKeyPassphrase() {
        String passphrase = string("wgserver.saml.key.passphrase");
        return passphrase != null && "null".equalsIgnoreCase(passphrase.trim()) ? null : passphrase;
    }

    @Override
    public String getSAMLSPCertificatePath() {
        return string("wgserver.saml.cert.file");
    }

    @Override
    public String getServerWideSAMLIdPMetadataFilePath() {
        return string("wgserver.saml.idpmetadata.file");
    }

    @Override
    public String getSiteSAMLIdPMetadataFilePath() {
        return string("wgserver.site_saml.idpmetadata.file");
    }

    /** A comma-separated list, compared in lower case, as the installer reads it. */
    @Override
    public Set<String> getBlocklistedAlgorithms() {
        return lowerCaseList("wgserver.saml.blocklisted_digest_algorithms");
    }

    /** Default 0 (no minimum). */
    @Override
    public int getMinimumAllowedRSAKeySize() {
        return m_app.getProperty("wgserver.saml.min_allowed.rsa_key_size", Integer.class).orElse(0);
    }

    /** Default 0 (no minimum). */
    @Override
    public int getMinimumAllowedEllipticCurveSize() {
        return m_app.getProperty("wgserver.saml.min_allowed.elliptic_curve_size", Integer.class).orElse(0);
    }

    /** Default 180 seconds. */
    @Override
    public long getSAMLResponseSkew() {
        return m_app.getProperty("wgserver.saml.responseskew", Long.class).orElse(DEFAULT_RESPONSE_SKEW_SECONDS);
    }

    /** Default 3000 seconds; -1 sets no limit. */
    @Override
    public long getSAMLMaxAssertionTime() {
        return m_app.getProperty("wgserver.saml.maxassertiontime", Long.class).orElse(DEFAULT_MAX_ASSERTION_TIME_SECONDS);
    }

    /** Default 7200 seconds; -1 sets no limit. */
    @Override
    public long getSAMLMaxAuthenticationAge() {
        return m_app.getProperty("wgserver.saml.maxauthenticationage", Long.class)
                .orElse(DEFAULT_MAX_AUTHENTICATION_AGE_SECONDS);
    }

    /** A comma-separated list; default empty (every context accepted). */
    @Override
    public Set<String> getAuthnContexts() {
        String value = string("wgserver.saml.authcontexts");
        if (value == null || value.trim().isEmpty()) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(value.trim().split("\\s*,\\s*"))));
    }

    /** Default "username". */
    @Override
    public String getUsernameAttribute() {
        return string("wgserver.saml.attribute.username", "username");
    }

    /** Default "domain". */
    @Override
    public String getDomainAttribute() {
        return string("wgserver.saml.attribute.domain", "domain");
    }

    /** Default "useDefaultDomain". */
    @Override
    public String getUseDefaultDomainAttribute() {
        return string("wgserver.saml.attribute.use_default_domain", "useDefaultDomain");
    }

    /** Default "displayName". */
    @Override
    public String getDisplayNameAttribute() {
        return string("wgserver.saml.attribute.display_name", "displayName");
    }

    /** Default "email". */
    @Override
    public String getEmailAttribute() {
        return string("wgserver.saml.attribute.email", "email");
    }

    /** Default "singleLogoutSupported". */
    @Override
    public String getSingleLogoutSupportedAttribute() {
        return string("wgserver.saml.attribute.single_logout_supported", "singleLogoutSupported");
    }

    private boolean bool(String key, boolean defaultValue) {
        return m_app.getProperty(key, Boolean.class).orElse(defaultValue);
    }

    private String string(String key) {
        return string(key, null);
    }

    private String string(String key, String defaultValue) {
        return m_app.getProperty(key, String.class).orElse(defaultValue);
    }

    private Set<String> lowerCaseList(String key) {
        String value = string(key);
        if (value == null || value.trim().isEmpty()) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(new LinkedHashSet<>(
                Arrays.asList(value.toLowerCase(Locale.ENGLISH).trim().split("\\s*,\\s*"))));
    }
}
