package com.elverel.samlauthentication.springsecurity.saml2.credentials;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import org.springframework.util.Assert;

/**
 * An X.509 certificate, with its private key when this side holds one, and what it is used for:
 * checking the IdP's signatures (VERIFICATION), encrypting to the IdP (ENCRYPTION), signing this
 * SP's messages (SIGNING) or decrypting what the IdP encrypted (DECRYPTION).
 */
public class Saml2X509Credential {

    public enum Saml2X509CredentialType {
        VERIFICATION,
        ENCRYPTION,
        SIGNING,
        DECRYPTION
    }

    private final PrivateKey privateKey;
    private final X509Certificate certificate;
    private final Set<Saml2X509CredentialType> credentialTypes;

    /**
     * A credential without a private key, for VERIFICATION or ENCRYPTION.
     */
    public Saml2X509Credential(X509Certificate certificate, Saml2X509CredentialType... types) {
        this(null, false, certificate, types);
        validateUsages(types, Saml2X509CredentialType.VERIFICATION, Saml2X509CredentialType.ENCRYPTION);
    }

    /**
     * A credential with a private key, for SIGNING or DECRYPTION. The certificate may be null when
     * it never has to be sent.
     */
    public Saml2X509Credential(PrivateKey privateKey, X509Certificate certificate, Saml2X509CredentialType... types) {
        this(privateKey, true, certificate, types);
        validateUsages(types, Saml2X509CredentialType.SIGNING, Saml2X509CredentialType.DECRYPTION);
    }

    private Saml2X509Credential(PrivateKey privateKey, boolean keyRequired, X509Certificate certificate,
                                Saml2X509CredentialType... types) {
        Assert.notEmpty(types, "credential types cannot be empty");
        if (keyRequired) {
            Assert.notNull(privateKey, "privateKey cannot be null");
        } else {
            Assert.notNull(certificate, "certificate cannot be null");
        }
        this.privateKey = privateKey;
        this.certificate = certificate;
        this.credentialTypes = Collections.unmodifiableSet(EnumSet.copyOf(Arrays.asList(types)));
    }

    private static void validateUsages(Saml2X509CredentialType[] types, Saml2X509CredentialType... allowed) {
        for (Saml2X509CredentialType type : types) {
            Assert.isTrue(Arrays.asList(allowed).contains(type), "Invalid usage " + type + " for this credential");
        }
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public Set<Saml2X509CredentialType> getCredentialTypes() {
        return credentialTypes;
    }

    public boolean isSignatureVerficationCredential() {
        return credentialTypes.contains(Saml2X509CredentialType.VERIFICATION);
    }

    public boolean isSigningCredential() {
        return credentialTypes.contains(Saml2X509CredentialType.SIGNING);
    }

    public boolean isEncryptionCredential() {
        return credentialTypes.contains(Saml2X509CredentialType.ENCRYPTION);
    }

    public boolean isDecryptionCredential() {
        return credentialTypes.contains(Saml2X509CredentialType.DECRYPTION);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Saml2X509Credential)) {
            return false;
        }
        Saml2X509Credential that = (Saml2X509Credential) o;
        return Objects.equals(privateKey, that.privateKey) && Objects.equals(certificate, that.certificate)
                && credentialTypes.equals(that.credentialTypes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(privateKey, certificate, credentialTypes);
    }
}
