/*
 * Holds one immutable registration of an identity provider, built only through withRegistrationId
 * and the nested Builder. The Builder collects the ACS URL template, an editable credential list
 * and an inner ProviderDetails builder. The private constructor then checks every required value,
 * so a bad registration fails at build, not at first use. The credentials are copied at build
 * time, so later edits to the builder never reach a built registration. The role getters filter
 * that one stored list by each credential's own role checks.
 */
package com.elverel.samlauthentication.springsecurity.saml2.provider.service.registration;

import com.elverel.samlauthentication.springsecurity.saml2.credentials.Saml2X509Credential;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.util.Assert;

/**
 * One trust relationship between this service provider and an identity provider: the IdP's
 * details, the credentials on both sides, this SP's entity id and its assertion consumer service
 * URL. The entity id and the URL may hold the templates {baseUrl}, {registrationId}, {baseScheme},
 * {baseHost} and {basePort}.
 */
public final class RelyingPartyRegistration {

    private final String registrationId;
    private final String assertionConsumerServiceUrlTemplate;
    private final List<Saml2X509Credential> credentials;
    private final String localEntityIdTemplate;
    private final ProviderDetails providerDetails;

    private RelyingPartyRegistration(String registrationId, String localEntityIdTemplate,
                                     String assertionConsumerServiceUrlTemplate, List<Saml2X509Credential> credentials,
                                     ProviderDetails providerDetails) {
        // Any failed check here throws IllegalArgumentException. The binding needs no check,
        // because ProviderDetails.Builder never holds a null one.
        Assert.hasText(registrationId, "registrationId cannot be empty");
        Assert.hasText(localEntityIdTemplate, "localEntityIdTemplate cannot be empty");
        Assert.hasText(assertionConsumerServiceUrlTemplate, "assertionConsumerServiceUrlTemplate cannot be empty");
        Assert.hasText(providerDetails.getEntityId(), "providerDetails.entityId cannot be empty");
        Assert.notNull(providerDetails.getWebSsoUrl(), "providerDetails.webSsoUrl cannot be null");
        this.registrationId = registrationId;
        this.localEntityIdTemplate = localEntityIdTemplate;
        this.assertionConsumerServiceUrlTemplate = assertionConsumerServiceUrlTemplate;
        // The credentials are copied again and wrapped unmodifiable, so getCredentials callers
        // cannot change the registration.
        this.credentials = Collections.unmodifiableList(new LinkedList<>(credentials));
        this.providerDetails = providerDetails;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getAssertionConsumerServiceUrlTemplate() {
        return assertionConsumerServiceUrlTemplate;
    }

    public String getLocalEntityIdTemplate() {
        return localEntityIdTemplate;
    }

    public ProviderDetails getProviderDetails() {
        return providerDetails;
    }

    public List<Saml2X509Credential> getCredentials() {
        return credentials;
    }

    public List<Saml2X509Credential> getVerificationCredentials() {
        return filterCredentials(Saml2X509Credential::isSignatureVerficationCredential);
    }

    public List<Saml2X509Credential> getSigningCredentials() {
        return filterCredentials(Saml2X509Credential::isSigningCredential);
    }

    public List<Saml2X509Credential> getEncryptionCredentials() {
        return filterCredentials(Saml2X509Credential::isEncryptionCredential);
    }

    public List<Saml2X509Credential> getDecryptionCredentials() {
        return filterCredentials(Saml2X509Credential::isDecryptionCredential);
    }

    /**
     * Each call builds a new mutable list in stored order, and changing it leaves the registration
     * untouched.
     */
    private List<Saml2X509Credential> filterCredentials(Predicate<Saml2X509Credential> filter) {
        return credentials.stream().filter(filter).collect(Collectors.toList());
    }

    public static Builder withRegistrationId(String registrationId) {
        // The id is also checked by the constructor, but checking here makes a blank id fail
        // before any builder settings are made.
        Assert.hasText(registrationId, "registrationId cannot be empty");
        return new Builder(registrationId);
    }

    /**
     * The identity provider: its entity id, its single sign-on URL, whether AuthnRequests to it are
     * signed, and the binding they are sent with.
     */
    public static final class ProviderDetails {
        private final String entityId;
        private final String webSsoUrl;
        private final boolean signAuthNRequest;
        private final Saml2MessageBinding binding;

        private ProviderDetails(String entityId, String webSsoUrl, boolean signAuthNRequest, Saml2MessageBinding binding) {
            this.entityId = entityId;
            this.webSsoUrl = webSsoUrl;
            this.signAuthNRequest = signAuthNRequest;
            this.binding = binding;
        }

        public String getEntityId() {
            return entityId;
        }

        public String getWebSsoUrl() {
            return webSsoUrl;
        }

        public boolean isSignAuthNRequest() {
            return signAuthNRequest;
        }

        public Saml2MessageBinding getBinding() {
            return binding;
        }

        public static final class Builder {
            private String entityId;
            private String webSsoUrl;
            /**
             * AuthnRequests are signed and sent with HTTP-Redirect unless the builder is told
             * otherwise.
             */
            private boolean signAuthNRequest = true;
            private Saml2MessageBinding binding = Saml2MessageBinding.REDIRECT;

            private Builder() {
            }

            public Builder entityId(String entityId) {
                this.entityId = entityId;
                return this;
            }

            public Builder webSsoUrl(String webSsoUrl) {
                this.webSsoUrl = webSsoUrl;
                return this;
            }

            public Builder signAuthNRequest(boolean signAuthNRequest) {
                this.signAuthNRequest = signAuthNRequest;
                return this;
            }

            public Builder binding(Saml2MessageBinding binding) {
                // Only the binding is checked when it is set. The entity id and the single sign-on
                // URL are checked when the whole registration is built, not by
                // ProviderDetails.build.
                Assert.notNull(binding, "binding cannot be null");
                this.binding = binding;
                return this;
            }

            public ProviderDetails build() {
                return new ProviderDetails(entityId, webSsoUrl, signAuthNRequest, binding);
            }
        }
    }

    public static final class Builder {
        private final String registrationId;
        private String assertionConsumerServiceUrlTemplate;
        /**
         * This is the list that each credentials consumer edits. It lives as long as the builder,
         * so successive credentials calls add to the same list.
         */
        private final List<Saml2X509Credential> credentials = new LinkedList<>();
        /**
         * This is the default entity id, and it stays a template here. For id "idp1" it reads
         * "{baseUrl}/saml2/service-provider-metadata/idp1" once the registration id is filled in.
         */
        private String localEntityIdTemplate = "{baseUrl}/saml2/service-provider-metadata/{registrationId}";
        /**
         * One inner builder serves every providerDetails call, so later calls override the
         * settings of earlier ones rather than starting afresh.
         */
        private final ProviderDetails.Builder providerDetails = new ProviderDetails.Builder();

        private Builder(String registrationId) {
            this.registrationId = registrationId;
        }

        public Builder assertionConsumerServiceUrlTemplate(String assertionConsumerServiceUrlTemplate) {
            this.assertionConsumerServiceUrlTemplate = assertionConsumerServiceUrlTemplate;
            return this;
        }

        public Builder localEntityIdTemplate(String localEntityIdTemplate) {
            this.localEntityIdTemplate = localEntityIdTemplate;
            return this;
        }

        /**
         * Gives the list of credentials to the consumer, which may add to it or remove from it.
         */
        public Builder credentials(Consumer<Collection<Saml2X509Credential>> credentials) {
            credentials.accept(this.credentials);
            return this;
        }

        public Builder providerDetails(Consumer<ProviderDetails.Builder> providerDetails) {
            providerDetails.accept(this.providerDetails);
            return this;
        }

        /**
         * This fails unless the ACS URL template, the IdP entity id and the web SSO URL were set,
         * because none of them has a default. Build can be called repeatedly, and each call makes
         * independent copies.
         */
        public RelyingPartyRegistration build() {
            return new RelyingPartyRegistration(registrationId, localEntityIdTemplate,
                    assertionConsumerServiceUrlTemplate, new ArrayList<>(credentials), providerDetails.build());
        }
    }
}
