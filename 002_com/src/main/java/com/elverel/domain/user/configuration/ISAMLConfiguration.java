package com.elverel.domain.user.configuration;

import java.util.Set;

/**
 * How the server signs users in with SAML, server-wide or per site. Times are in seconds.
 */
public interface ISAMLConfiguration {

    /** True on the hosted (multi-tenant) deployment. */
    boolean isSaaS();

    boolean isServerWideSAMLEnabled();

    boolean isSiteSpecificSAMLEnabled();

    boolean isSingleLogoutEnabled();

    boolean isSiteSpecificSAMLSingleLogoutEnabled();

    boolean isIdPSingleLogoutSAMLEnabled();

    boolean isXSRFValidationRequiredForSingleLogout();

    boolean shouldIncludeNameIDInSLOFlowOnFailedLogin();

    String getSAMLLogoutUrl();

    String getSAMLLogoutRedirectURL();

    boolean shouldSignAuthnRequests();

    boolean shouldIncludeCertInSPInitiatedRequests();

    boolean shouldRedactSAMLMessageSignatures();

    boolean getForceAuthN();

    String getServerWideSAMLEntityId();

    String getSAMLSPMetadataFilePath();

    String getSAMLSPPrivateKeyPath();

    String getSAMLPrivateKeyPassphrase();

    String getSAMLSPCertificatePath();

    String getServerWideSAMLIdPMetadataFilePath();

    String getSiteSAMLIdPMetadataFilePath();

    /** Digest and signature algorithms that identity providers may not use. */
    Set<String> getBlocklistedAlgorithms();

    int getMinimumAllowedRSAKeySize();

    int getMinimumAllowedEllipticCurveSize();

    /** How far the clocks of the server and the identity provider may differ. */
    long getSAMLResponseSkew();

    /** How old an assertion may be. */
    long getSAMLMaxAssertionTime();

    /** How long ago the user may have authenticated with the identity provider. */
    long getSAMLMaxAuthenticationAge();

    /** The authentication contexts an assertion may have; empty accepts every context. */
    Set<String> getAuthnContexts();

    // Names of the assertion attributes that carry each piece of user information.

    String getUsernameAttribute();

    String getDomainAttribute();

    String getUseDefaultDomainAttribute();

    String getDisplayNameAttribute();

    String getEmailAttribute();

    String getSingleLogoutSupportedAttribute();
}
