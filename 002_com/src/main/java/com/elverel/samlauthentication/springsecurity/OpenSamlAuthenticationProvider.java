/*
 * Turns the SAML Response XML carried by a Saml2AuthenticationToken into an authenticated
 * Saml2Authentication, or throws Saml2AuthenticationException with one of the error codes below.
 * authenticate runs the steps in order: parseResponse, validateResponse, the response signature,
 * decryption of encrypted assertions, and then validateAssertion and getUsername for each
 * assertion, returning on the first assertion that passes. The Decrypter built for encrypted
 * assertions is passed on, so getUsername can reuse it for an EncryptedID. Clock skew, the digest
 * blocklist and authority mapping are read from fields that the setters replace, so a setter call
 * affects every later authenticate.
 */
package com.elverel.samlauthentication.springsecurity;

import com.elverel.samlauthentication.services.ExtendedSAMLSignatureProfileValidator;
import com.elverel.samlauthentication.springsecurity.saml2.Saml2Exception;
import com.elverel.samlauthentication.springsecurity.saml2.credentials.Saml2X509Credential;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2AuthenticationException;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2Error;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.saml.common.SAMLObject;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.EncryptedAssertion;
import org.opensaml.saml.saml2.core.EncryptedID;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.opensaml.saml.saml2.encryption.Decrypter;
import org.opensaml.saml.saml2.encryption.EncryptedElementTypeEncryptedKeyResolver;
import org.opensaml.security.credential.Credential;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.encryption.support.ChainingEncryptedKeyResolver;
import org.opensaml.xmlsec.encryption.support.DecryptionException;
import org.opensaml.xmlsec.encryption.support.EncryptedKeyResolver;
import org.opensaml.xmlsec.encryption.support.InlineEncryptedKeyResolver;
import org.opensaml.xmlsec.encryption.support.SimpleRetrievalMethodEncryptedKeyResolver;
import org.opensaml.xmlsec.keyinfo.impl.StaticKeyInfoCredentialResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.AuthenticatedPrincipal;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Authenticates a SAML 2.0 Response from an IdP: the response must come from the expected IdP and
 * be meant for this SP, its signature or the signature of its assertion must verify with the IdP's
 * certificates (using no blocklisted algorithm), encrypted assertions and NameIDs are decrypted
 * with this SP's keys, and the assertion must be valid now (allowing the configured clock skew),
 * for this SP's audience, with a bearer subject confirmation for the recipient URL. The result is
 * an authenticated token named after the subject's NameID.
 */
public final class OpenSamlAuthenticationProvider implements AuthenticationProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(OpenSamlAuthenticationProvider.class);

    /**
     * These codes become the Saml2Error code of each failure, letting callers tell failure kinds
     * apart without parsing the message.
     */
    private static final String INVALID_RESPONSE = "invalid_response";
    private static final String UNKNOWN_RESPONSE_CLASS = "unknown_response_class";
    private static final String MALFORMED_RESPONSE_DATA = "malformed_response_data";
    private static final String INVALID_ISSUER = "invalid_issuer";
    private static final String INVALID_DESTINATION = "invalid_destination";
    private static final String INVALID_SIGNATURE = "invalid_signature";
    private static final String INVALID_ASSERTION = "invalid_assertion";
    private static final String SUBJECT_NOT_FOUND = "subject_not_found";
    private static final String DECRYPTION_ERROR = "decryption_error";

    /**
     * Only subject confirmations with this method are considered in validateAssertion; all other
     * methods are skipped.
     */
    private static final String BEARER = "urn:oasis:names:tc:SAML:2.0:cm:bearer";

    private final OpenSamlImplementation saml;
    /**
     * Added to each NotOnOrAfter and subtracted from each NotBefore, widening every validity
     * window by five minutes on both sides by default.
     */
    private Duration responseTimeValidationSkew = Duration.ofMinutes(5);
    /**
     * An empty set blocks no digest algorithm; the set is handed to the signature profile
     * validator on every signature check.
     */
    private Set<String> blocklistedDigestAlgorithms = Collections.emptySet();
    /**
     * By default every accepted assertion yields the single authority ROLE_USER, whatever it
     * contains.
     */
    private Converter<Assertion, Collection<? extends GrantedAuthority>> authoritiesExtractor =
            assertion -> Collections.singletonList(new SimpleGrantedAuthority("ROLE_USER"));
    /**
     * The default mapper returns the extracted authorities unchanged.
     */
    private GrantedAuthoritiesMapper authoritiesMapper = authorities -> authorities;

    public OpenSamlAuthenticationProvider(OpenSamlImplementation saml) {
        Assert.notNull(saml, "saml cannot be null");
        this.saml = saml;
    }

    public void setResponseTimeValidationSkew(Duration responseTimeValidationSkew) {
        Assert.notNull(responseTimeValidationSkew, "responseTimeValidationSkew cannot be null");
        this.responseTimeValidationSkew = responseTimeValidationSkew;
    }

    public void setBlocklistedDigestAlgorithms(Set<String> blocklistedDigestAlgorithms) {
        // A null argument becomes an empty set; otherwise the values are put into a new HashSet,
        // so later changes to the caller's set don't reach this provider.
        this.blocklistedDigestAlgorithms = blocklistedDigestAlgorithms == null
                ? Collections.emptySet() : new HashSet<>(blocklistedDigestAlgorithms);
    }

    public void setAuthoritiesExtractor(Converter<Assertion, Collection<? extends GrantedAuthority>> authoritiesExtractor) {
        Assert.notNull(authoritiesExtractor, "authoritiesExtractor cannot be null");
        this.authoritiesExtractor = authoritiesExtractor;
    }

    public void setAuthoritiesMapper(GrantedAuthoritiesMapper authoritiesMapper) {
        Assert.notNull(authoritiesMapper, "authoritiesMapper cannot be null");
        this.authoritiesMapper = authoritiesMapper;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return authentication != null && Saml2AuthenticationToken.class.isAssignableFrom(authentication);
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // The cast relies on the caller having checked supports first; any other Authentication
        // type fails here with ClassCastException.
        Saml2AuthenticationToken token = (Saml2AuthenticationToken) authentication;
        String xml = token.getSaml2Response();
        Response response = parseResponse(xml);

        validateResponse(token, response);
        boolean responseSigned = response.isSigned();
        // An unsigned response is not rejected here; validateAssertion then requires each
        // assertion to carry its own valid signature.
        if (responseSigned && !hasValidSignature(response, token.getX509Credentials())) {
            throw authException(INVALID_SIGNATURE, "Invalid signature for SAML Response " + response.getID());
        }

        List<Assertion> assertions = new ArrayList<>(response.getAssertions());
        Decrypter decrypter = null;
        // The decrypter stays null when there are no encrypted assertions, and getUsername then
        // builds one only if an EncryptedID needs it. If no decryption credential exists,
        // decrypter throws here, outside the per-assertion loop, so the whole authentication
        // fails.
        if (!response.getEncryptedAssertions().isEmpty()) {
            decrypter = decrypter(token.getX509Credentials());
            for (EncryptedAssertion encryptedAssertion : response.getEncryptedAssertions()) {
                try {
                    // Decrypted assertions are appended after the plaintext ones, so plaintext
                    // assertions are tried first.
                    assertions.add(decrypter.decrypt(encryptedAssertion));
                } catch (DecryptionException e) {
                    throw authException(DECRYPTION_ERROR, e.getMessage(), e);
                }
            }
        }
        if (assertions.isEmpty()) {
            throw authException(MALFORMED_RESPONSE_DATA, "No assertions found in response.");
        }

        // A failing assertion does not end authentication; the next one is tried, and only the
        // last error is kept.
        Saml2AuthenticationException lastFailure = null;
        for (Assertion assertion : assertions) {
            try {
                validateAssertion(token, assertion, responseSigned);
                String username = getUsername(token, assertion, decrypter);
                Collection<? extends GrantedAuthority> authorities =
                        authoritiesMapper.mapAuthorities(authoritiesExtractor.convert(assertion));
                // The principal's name is the NameID value, and the raw XML becomes the token's
                // credentials.
                return new Saml2Authentication(() -> username, xml, authorities);
            } catch (Saml2AuthenticationException e) {
                LOGGER.debug("Assertion {} was not accepted: {}", assertion.getID(), e.getError());
                lastFailure = e;
            }
        }
        // The empty check above guarantees the loop ran at least once, so lastFailure holds the
        // last assertion's error at this point.
        throw lastFailure;
    }

    private Response parseResponse(String xml) {
        final XMLObject message;
        try {
            message = saml.resolve(xml);
        } catch (Saml2Exception e) {
            throw authException(MALFORMED_RESPONSE_DATA, e.getMessage(), e);
        }
        // Anything that parses but is not a Response, such as a LogoutResponse, is rejected with
        // its class name in the message.
        if (!(message instanceof Response)) {
            throw authException(UNKNOWN_RESPONSE_CLASS, "Invalid response class: " + message.getClass().getName());
        }
        return (Response) message;
    }

    private void validateResponse(Saml2AuthenticationToken token, Response response) {
        Issuer issuer = response.getIssuer();
        // An Issuer is optional on the response itself and compared only when present, whereas
        // validateAssertion requires one on every assertion.
        if (issuer != null && !token.getIdpEntityId().equals(issuer.getValue())) {
            throw authException(INVALID_ISSUER, String.format("Invalid issuer [%s] for SAML response [%s]",
                    issuer.getValue(), response.getID()));
        }
        String destination = response.getDestination();
        // Destination is likewise optional; when present it must equal the recipient URI exactly.
        if (StringUtils.hasText(destination) && !destination.equals(token.getRecipientUri())) {
            throw authException(INVALID_DESTINATION, String.format("Invalid destination [%s] for SAML response [%s]",
                    destination, response.getID()));
        }
        // A missing status or status code is treated as success; only an explicit non-success code
        // is rejected.
        if (response.getStatus() != null && response.getStatus().getStatusCode() != null
                && !StatusCode.SUCCESS.equals(response.getStatus().getStatusCode().getValue())) {
            throw authException(INVALID_RESPONSE, String.format("Invalid status [%s] for SAML response [%s]",
                    response.getStatus().getStatusCode().getValue(), response.getID()));
        }
    }

    private void validateAssertion(Saml2AuthenticationToken token, Assertion assertion, boolean responseSigned) {
        // An unsigned assertion passes only when the enclosing response was signed, since that
        // response signature was already verified in authenticate.
        if (assertion.isSigned()) {
            if (!hasValidSignature(assertion, token.getX509Credentials())) {
                throw authException(INVALID_SIGNATURE, "Invalid signature for assertion " + assertion.getID());
            }
        } else if (!responseSigned) {
            throw authException(INVALID_SIGNATURE, "Assertion " + assertion.getID() + " is not signed and the response is not signed");
        }

        Issuer issuer = assertion.getIssuer();
        if (issuer == null || !token.getIdpEntityId().equals(issuer.getValue())) {
            throw authException(INVALID_ISSUER, "Invalid issuer for assertion " + assertion.getID());
        }

        // Captured once so every time check of this assertion and its confirmations uses the same
        // instant.
        DateTime now = DateTime.now();
        long skew = responseTimeValidationSkew.toMillis();
        Conditions conditions = assertion.getConditions();
        if (conditions != null) {
            // Example with the five-minute skew: NotBefore 12:03 minus 5 minutes is 11:58, which
            // is not after a now of 12:00, so the assertion is accepted.
            if (conditions.getNotBefore() != null && conditions.getNotBefore().minus(skew).isAfter(now)) {
                throw authException(INVALID_ASSERTION, "Assertion " + assertion.getID() + " is not yet valid");
            }
            // Example: NotOnOrAfter 11:57 plus 5 minutes is 12:02, which is after a now of 12:00,
            // so the assertion is still valid; at exactly 12:02 it counts as expired.
            if (conditions.getNotOnOrAfter() != null && !conditions.getNotOnOrAfter().plus(skew).isAfter(now)) {
                throw authException(INVALID_ASSERTION, "Assertion " + assertion.getID() + " has expired");
            }
            // Every AudienceRestriction must list this SP's entity ID among its audiences, while
            // an assertion with no restrictions passes this check.
            for (AudienceRestriction restriction : conditions.getAudienceRestrictions()) {
                boolean forThisSp = false;
                for (Audience audience : restriction.getAudiences()) {
                    if (token.getLocalSpEntityId().equals(audience.getAudienceURI())) {
                        forThisSp = true;
                    }
                }
                if (!forThisSp) {
                    throw authException(INVALID_ASSERTION, "Assertion " + assertion.getID() + " is not meant for "
                            + token.getLocalSpEntityId());
                }
            }
        }

        Subject subject = assertion.getSubject();
        if (subject == null) {
            throw authException(SUBJECT_NOT_FOUND, "Assertion " + assertion.getID() + " has no subject");
        }
        boolean confirmed = false;
        for (SubjectConfirmation confirmation : subject.getSubjectConfirmations()) {
            // The first bearer confirmation whose data passes wins, and confirmations after it are
            // not examined.
            if (BEARER.equals(confirmation.getMethod()) && isValidBearerConfirmation(token, confirmation.getSubjectConfirmationData(), now, skew)) {
                confirmed = true;
                break;
            }
        }
        if (!confirmed) {
            throw authException(INVALID_ASSERTION, "Assertion " + assertion.getID() + " has no valid bearer subject confirmation");
        }
    }

    private static boolean isValidBearerConfirmation(Saml2AuthenticationToken token, SubjectConfirmationData data,
                                                     DateTime now, long skew) {
        if (data == null) {
            return false;
        }
        // Recipient is optional in the confirmation data but, when present, must equal the
        // recipient URI.
        if (StringUtils.hasText(data.getRecipient()) && !data.getRecipient().equals(token.getRecipientUri())) {
            return false;
        }
        // Unlike the assertion's Conditions, bearer confirmation data must carry NotOnOrAfter; a
        // missing value rejects that confirmation.
        if (data.getNotOnOrAfter() == null || !data.getNotOnOrAfter().plus(skew).isAfter(now)) {
            return false;
        }
        // NotBefore is optional and uses the same skew arithmetic as the assertion conditions.
        return data.getNotBefore() == null || !data.getNotBefore().minus(skew).isAfter(now);
    }

    private String getUsername(Saml2AuthenticationToken token, Assertion assertion, Decrypter decrypter) {
        Subject subject = assertion.getSubject();
        NameID nameId = subject.getNameID();
        EncryptedID encryptedId = subject.getEncryptedID();
        // A plaintext NameID takes precedence over an EncryptedID. If decryption yields something
        // other than a NameID, nameId stays null and the check below rejects the assertion.
        if (nameId == null && encryptedId != null) {
            try {
                SAMLObject decrypted = (decrypter != null ? decrypter : decrypter(token.getX509Credentials())).decrypt(encryptedId);
                if (decrypted instanceof NameID) {
                    nameId = (NameID) decrypted;
                }
            } catch (DecryptionException e) {
                throw authException(DECRYPTION_ERROR, e.getMessage(), e);
            }
        }
        // A NameID with an empty or whitespace-only value is rejected the same way as a missing
        // one.
        if (nameId == null || !StringUtils.hasText(nameId.getValue())) {
            throw authException(SUBJECT_NOT_FOUND, "Assertion " + assertion.getID() + " is missing a subject");
        }
        return nameId.getValue();
    }

    private boolean hasValidSignature(org.opensaml.xmlsec.signature.SignableXMLObject object, List<Saml2X509Credential> credentials) {
        // A new validator carrying the current blocklist is created on each check, so a later
        // setBlocklistedDigestAlgorithms applies to the next signature checked.
        return saml.hasValidSignature(object, credentials, new ExtendedSAMLSignatureProfileValidator(blocklistedDigestAlgorithms));
    }

    /**
     * Only credentials flagged for decryption become keys. Those with a certificate are paired
     * with their private key, and the rest are converted by OpenSamlImplementation.toCredential.
     */
    private static Decrypter decrypter(List<Saml2X509Credential> credentials) {
        List<Credential> keys = new ArrayList<>();
        for (Saml2X509Credential credential : credentials) {
            if (credential.isDecryptionCredential()) {
                keys.add(credential.getCertificate() != null
                        ? new BasicX509Credential(credential.getCertificate(), credential.getPrivateKey())
                        : OpenSamlImplementation.toCredential(credential));
            }
        }
        if (keys.isEmpty()) {
            throw authException(DECRYPTION_ERROR, "No valid decryption credentials found.");
        }
        // The chain looks for the encrypted key inline, among the EncryptedKey elements tied to
        // the encrypted element, and through a RetrievalMethod reference, trying each resolver in
        // turn.
        List<EncryptedKeyResolver> resolvers = new ArrayList<>();
        resolvers.add(new InlineEncryptedKeyResolver());
        resolvers.add(new EncryptedElementTypeEncryptedKeyResolver());
        resolvers.add(new SimpleRetrievalMethodEncryptedKeyResolver());
        Decrypter decrypter = new Decrypter(null, new StaticKeyInfoCredentialResolver(keys),
                new ChainingEncryptedKeyResolver(resolvers));
        // The decrypted element is placed as the root of a new DOM document rather than inside the
        // response's document.
        decrypter.setRootInNewDocument(true);
        return decrypter;
    }

    private static Saml2AuthenticationException authException(String code, String description) {
        return new Saml2AuthenticationException(new Saml2Error(code, description));
    }

    /**
     * Unlike the two-argument form, this one also keeps the underlying exception as the cause.
     */
    private static Saml2AuthenticationException authException(String code, String description, Exception cause) {
        return new Saml2AuthenticationException(new Saml2Error(code, description), description, cause);
    }

    /**
     * A validated SAML 2.0 sign-in: the subject, the response it came in and the authorities made
     * from its assertion.
     */
    public static final class Saml2Authentication extends AbstractAuthenticationToken {
        private final AuthenticatedPrincipal principal;
        private final String saml2Response;

        public Saml2Authentication(AuthenticatedPrincipal principal, String saml2Response,
                                   Collection<? extends GrantedAuthority> authorities) {
            super(authorities);
            Assert.notNull(principal, "principal cannot be null");
            this.principal = principal;
            this.saml2Response = saml2Response;
            // The token is marked authenticated at construction, because authenticate creates it
            // only after every check has passed.
            setAuthenticated(true);
        }

        @Override
        public Object getPrincipal() {
            return principal;
        }

        @Override
        public Object getCredentials() {
            // The credentials are the raw Response XML, the same string that getSaml2Response
            // returns.
            return saml2Response;
        }

        public String getSaml2Response() {
            return saml2Response;
        }
    }
}
