package com.elverel.samlauthentication.model;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.user.SiteRole;
import com.elverel.samlauthentication.services.ExtendedSAMLAssertionValidator;
import com.elverel.samlauthentication.services.SAMLAssertionAuthenticationProvider;
import com.elverel.samlauthentication.springsecurity.OpenSamlAuthenticationProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.annotation.Nullable;

import org.opensaml.saml.saml2.core.Assertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;

/**
 * An {@link AuthenticationProvider} that handles incoming SAML responses from an IdP.
 * <br><br>
 * It delegates {@link #authenticate(Authentication)} to the wrapped {@link OpenSamlAuthenticationProvider}.
 * Since the returned {@link Authentication} does not carry the {@link Assertion}, an authorities extractor
 * is installed that wraps the {@link Assertion} into a {@link GrantedAuthority} container, from which it
 * is recovered afterwards.
 * <br><br>
 * The recovered {@link Assertion} is validated by the {@link ExtendedSAMLAssertionValidator} and then passed to
 * {@link SAMLAssertionAuthenticationProvider#processAssertion(Assertion, Set)}, which identifies the user.
 */
public class EnhancedSAMLAuthenticationProvider implements AuthenticationProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(EnhancedSAMLAuthenticationProvider.class);
    /**
     * Puts the whole Assertion into a single authority, so the Authentication from the wrapped
     * provider carries no real roles, only the holder.
     */
    @VisibleForTesting
    static final Converter<Assertion, Collection<? extends GrantedAuthority>> ASSERTION_HIJACKER = assertion -> Collections.singletonList(new HijackedAssertionHolder(assertion));

    private final OpenSamlAuthenticationProvider m_samlAuthenticationProvider;
    private final SAMLAssertionAuthenticationProvider m_samlAssertionAuthenticationProvider;
    private final ExtendedSAMLAssertionValidator m_extendedSAMLAssertionValidator;

    public EnhancedSAMLAuthenticationProvider(OpenSamlAuthenticationProvider samlAuthenticationProvider,
                                              SAMLAssertionAuthenticationProvider samlAssertionAuthenticationProvider,
                                              ExtendedSAMLAssertionValidator extendedSAMLAssertionValidator) {
        m_samlAuthenticationProvider = samlAuthenticationProvider;
        m_samlAssertionAuthenticationProvider = samlAssertionAuthenticationProvider;
        m_extendedSAMLAssertionValidator = extendedSAMLAssertionValidator;

        // Mutates the wrapped provider. Any other user of the same instance also gets these
        // settings. The identity mapper keeps the holder intact so that unwrapHijackedCredentials
        // can find it.
        m_samlAuthenticationProvider.setAuthoritiesExtractor(ASSERTION_HIJACKER);
        m_samlAuthenticationProvider.setAuthoritiesMapper(x -> x);
    }

    /**
     * Validates the dataUsedToAuthenticateUser object. It first uses the wrapped SAML authentication provider
     * to do validation, and then applies the extended assertion validations.
     *
     * @param dataUsedToAuthenticateUser - the authentication data built from the SAML response
     * @return the authentication representing the user's identity, or null if the wrapped provider returned none
     * @throws AuthenticationException on any malformed, unparseable, or incorrectly formatted input.
     */
    @Override
    public Authentication authenticate(Authentication dataUsedToAuthenticateUser) throws AuthenticationException {
        LOGGER.debug("Attempting authentication using SAML response from IdP");

        // Exceptions from the wrapped provider's checks propagate unwrapped. Only failures after
        // this point get session information attached.
        final Authentication validatedSignInUserInformation = m_samlAuthenticationProvider.authenticate(dataUsedToAuthenticateUser);
        LOGGER.info("Initial validation of the SAML response passed.");

        // A null result means the wrapped provider did not handle the input; it is passed through
        // as is.
        if (validatedSignInUserInformation == null) return null;

        final Assertion validSignInAssertion = unwrapHijackedCredentials(validatedSignInUserInformation);

        // A null here means the authorities were not produced by ASSERTION_HIJACKER, for example
        // because another extractor or mapper was set on the wrapped provider.
        if (validSignInAssertion == null) {
            throw new IllegalArgumentException("The authentication returned was not respecting the expected format.");
        }

        // Failures from both the extended validation and the user identification are wrapped. The
        // attached session information may be null.
        try {
            final Set<SiteRole> blocklistedRoles = m_extendedSAMLAssertionValidator.validate(validSignInAssertion);

            LOGGER.info("Extended validation of the SAML assertion passed, proceeding to identify the user.");

            return m_samlAssertionAuthenticationProvider.processAssertion(validSignInAssertion, blocklistedRoles);
        }
        catch (Exception e) {
            // Attach the session information from the assertion to the failure
            throw new TableauAuthenticationExceptionWrapper(e, captureSAMLSessionInformation(validSignInAssertion));
        }
    }

    /**
     * Never throws, so building the failure cannot replace the original exception. Returns null
     * when the assertion cannot yield session information.
     */
    @Nullable
    private SAMLSessionInformation captureSAMLSessionInformation(Assertion assertion) {
        try {
            return new SAMLSessionInformation(assertion);
        } catch (Exception ex) {
            LOGGER.info("Failed to capture valid session information from the assertion.");
            return null;
        }
    }

    /**
     * Returns the assertion only when there is exactly one authority and it is a
     * HijackedAssertionHolder. Any other shape returns null.
     */
    private Assertion unwrapHijackedCredentials(Authentication authentication) {
        final Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();

        // Exactly one authority is expected when the authorities extractor was applied
        if (authorities == null || authorities.size() != 1) return null;

        // If the extractor captured the data, that will be a HijackedAssertionHolder instance.
        final GrantedAuthority authority = authorities.stream().findFirst().orElse(null);
        if (authority == null || ! (authority instanceof HijackedAssertionHolder)) return null;

        HijackedAssertionHolder holder = (HijackedAssertionHolder) authority;
        return holder.m_assertion;
    }

    /**
     * A {@link GrantedAuthority} that only serves as a container carrying the {@link Assertion}
     * out of the wrapped authentication provider.
     */
    private static final class HijackedAssertionHolder implements GrantedAuthority {
        private final Assertion m_assertion;

        public HijackedAssertionHolder(Assertion assertion) {
            m_assertion = assertion;
        }

        /**
         * The empty name means the holder stands for no named permission.
         */
        @Override
        public String getAuthority() {
            return "";
        }
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return m_samlAuthenticationProvider.supports(authentication);
    }
}
