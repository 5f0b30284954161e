/*
 * Configures Spring Security for SAML single sign-on and single logout, and only when
 * SAMLEnabledCondition matches. configure() makes the HTTP security stateless: no CSRF, no
 * security headers, no session creation and no stored security context. It then loads the
 * relying-party registrations and builds an ordered list of SAML servlet filters from the injected
 * services. That list is wrapped in a FilterChainProxy that matches any path with a "saml" segment
 * and is placed after the security context persistence filter. Last, it registers OpenSAML object
 * providers for AuthnRequest and, when a signing credential exists and the configuration asks for
 * it, for Signature.
 */
package com.elverel.samlauthentication.configuration;

import com.elverel.core.session.SessionCookieResolver;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.samlauthentication.filters.SAMLAuthenticationProcessingFilter;
import com.elverel.samlauthentication.filters.SAMLLog4jSetupFilter;
import com.elverel.samlauthentication.filters.SAMLLogoutRequestProcessingFilter;
import com.elverel.samlauthentication.filters.SAMLLogoutResponseProcessingFilter;
import com.elverel.samlauthentication.filters.SAMLProcessingContextCreationFilter;
import com.elverel.samlauthentication.filters.SAMLRequestExtendedAttributesRequestProcessor;
import com.elverel.samlauthentication.filters.SAMLSPInitiatedAuthenticationRequestFilter;
import com.elverel.samlauthentication.filters.SAMLSPInitiatedLogoutRequestFilter;
import com.elverel.samlauthentication.filters.SAMLSPMetadataDisplayFilter;
import com.elverel.samlauthentication.filters.SecurityContextPopulatingFilter;
import com.elverel.samlauthentication.handlers.SAMLAuthenticationFailureHandler;
import com.elverel.samlauthentication.handlers.SAMLAuthenticationSuccessHandler;
import com.elverel.samlauthentication.model.CustomAuthnRequestMarshaller;
import com.elverel.samlauthentication.model.CustomSignatureBuilder;
import com.elverel.samlauthentication.model.EnhancedSAMLAuthenticationProvider;
import com.elverel.samlauthentication.services.ExtendedSAMLAssertionValidator;
import com.elverel.samlauthentication.services.SAMLAssertionAuthenticationProvider;
import com.elverel.samlauthentication.services.SAMLIdPLogoutRequestProcessor;
import com.elverel.samlauthentication.services.SAMLIdPLogoutResponseProcessor;
import com.elverel.samlauthentication.services.SAMLLogoutRequestFactory;
import com.elverel.samlauthentication.services.SAMLLogoutResponseFactory;
import com.elverel.samlauthentication.services.SAMLMessageLogger;
import com.elverel.samlauthentication.services.SAMLSessionInformationService;
import com.elverel.samlauthentication.services.SAMLTableauLogoutRequestValidator;
import com.elverel.samlauthentication.services.SharedRedirectCalculator;
import com.elverel.samlauthentication.shared.ISAMLSingleLogoutAvailabilityService;
import com.elverel.samlauthentication.springsecurity.OpenSamlAuthenticationProvider;
import com.elverel.samlauthentication.springsecurity.OpenSamlAuthenticationRequestFactory;
import com.elverel.samlauthentication.springsecurity.OpenSamlImplementation;
import com.elverel.samlauthentication.springsecurity.saml2.credentials.Saml2X509Credential;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.registration.RelyingPartyRegistration;
import com.elverel.web.utils.SafeRedirectFilter;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;

import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.saml.saml2.core.impl.AuthnRequestBuilder;
import org.opensaml.saml.saml2.core.impl.AuthnRequestUnmarshaller;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.keyinfo.KeyInfoGenerator;
import org.opensaml.xmlsec.keyinfo.impl.X509KeyInfoGeneratorFactory;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.impl.SignatureMarshaller;
import org.opensaml.xmlsec.signature.impl.SignatureUnmarshaller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.context.NullSecurityContextRepository;
import org.springframework.security.web.context.SecurityContextPersistenceFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.OrRequestMatcher;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.filter.DelegatingFilterProxy;

/***
 * Springsecurity configuration for SAML authentication. 
 * 
 */
@Configuration
@ComponentScan(basePackages = "com.elverel.samlauthentication")
@EnableWebSecurity
@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
public class SpringSecuritySAMLConfiguration extends WebSecurityConfigurerAdapter {
  private static final Logger LOGGER = LoggerFactory.getLogger(SpringSecuritySAMLConfiguration.class);

  private static final String SAML_REQUEST_ROOT = "/**/saml";
  /**
   * Matches anything below a "saml" segment at any depth, such as "/t/site1/saml/login/idp". It
   * serves both as the authorization rule and as the matcher of the inner SAML chain, so requests
   * outside it skip every SAML filter.
   */
  private static final String SAML_REQUEST_MATCHER = "/**/saml/**";
  private static final String SP_INITIATED_AUTHENTICATION_REQUEST_ENDPOINT_MATCHER = "/**/saml/login/**";
  private static final String AUTHENTICATION_RESPONSE_ENDPOINT_MATCHER = "/**/saml/SSO/**";
  private static final String SP_INITIATED_LOGOUT_REQUEST_ENDPOINT_MATCHER = "/**/saml/logout/**";
  /**
   * This one endpoint is shared by the logout response filter, the IdP logout request filter and
   * the context-populating filter, so both kinds of inbound logout message arrive at the same
   * SingleLogout path.
   */
  private static final String LOGOUT_RESPONSE_ENDPOINT_MATCHER = "/**/saml/SingleLogout/**";
  private static final String METADATA_DISPLAY_ENDPOINT_MATCHER = "/**/saml/metadata/**";

  @Autowired
  private ISAMLConfiguration m_samlConfiguration;
  @Autowired
  private SessionCookieResolver m_sessionCookieResolver;
  @Autowired
  private IAuthenticationService m_authenticationService;
  @Autowired
  private IRemoteIP m_remoteIP;
  @Autowired
  private ISiteService m_siteService;
  @Autowired
  private SAMLAssertionAuthenticationProvider m_samlAssertionAuthenticationProvider;
  @Autowired
  private SharedRedirectCalculator m_sharedRedirectCalculator;
  @Autowired
  private RelyingPartyConfigurationFactory m_relyingPartyConfigurationFactory;
  @Autowired
  private SAMLSessionInformationService m_samlSessionInformationService;
  @Autowired
  private SAMLLogoutRequestFactory m_samlLogoutRequestFactory;
  @Autowired
  private SAMLLogoutResponseFactory m_samlLogoutResponseFactory;
  @Autowired
  private SAMLProviderConfigurationRepository m_samlProviderConfigurationRepository;
  @Autowired
  private OpenSamlImplementation m_openSAMLImplementation;
  @Autowired
  private OpenSamlAuthenticationRequestFactory m_authenticationRequestFactory;
  @Autowired
  private ExtendedSAMLAssertionValidator m_extendedSAMLAssertionValidator;
  @Autowired
  private SAMLIdPLogoutResponseProcessor m_samlIdPLogoutResponseProcessor;
  @Autowired
  private SAMLIdPLogoutRequestProcessor m_samlIdPLogoutRequestProcessor;
  @Autowired
  private SAMLTableauLogoutRequestValidator m_samlTableauLogoutRequestValidator;
  @Autowired
  private SAMLMessageLogger m_samlMessageLogger;
  @Autowired
  private ISAMLSingleLogoutAvailabilityService m_samlSingleLogoutAvailabilityService;

  /*
   * Condition class to enable SAML specific spring security configuration
   */
  public static class SAMLEnabledCondition implements Condition {
    /**
     * The result is true only when process_type equals "vizportal" ignoring case and one of the
     * two SAML flags is exactly the string "true". For example, process_type=VizPortal with
     * wgserver.saml.enabled=TRUE gives false, because the flag comparison is case-sensitive.
     */
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
      Environment environment = context.getEnvironment();
      // When process_type is missing it defaults to "", so the method returns false rather than
      // throwing.
      boolean isVizportal = context.getEnvironment().getProperty("process_type", "")
        .equalsIgnoreCase("vizportal");
      return isVizportal && (
        "true".equals(environment.getProperty("wgserver.saml.enabled")) ||
          "true".equals(environment.getProperty("wgserver.site_saml.enabled")));
    }
  }

  /**
   * Condition class to disable SAML specific spring security configuration
   */
  public static class SAMLDisabledCondition extends SAMLEnabledCondition {
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
      // This is the exact complement of the enabled check, so a bean guarded by this condition and
      // one guarded by SAMLEnabledCondition are never both active.
      return !super.matches(context, metadata);
    }
  }

  @Bean(name = "springSecurityFilter")
  public ServletContextAware springSecurityFilterConfig() {
    // The lambda runs when Spring hands over the servlet context. The filter is registered under
    // the name "springSecurityFilterChain", and a no-argument DelegatingFilterProxy uses that name
    // to look up the target bean.
    return servletContext -> {
      FilterRegistration.Dynamic filterRegistration = servletContext.addFilter("springSecurityFilterChain",
        new DelegatingFilterProxy());
      // A null dispatcher set means plain REQUEST dispatches only. Passing false puts this mapping
      // ahead of filter mappings declared in the deployment descriptor. The patterns are relative
      // to the context path and cover only a top-level "/saml".
      filterRegistration.addMappingForUrlPatterns(null, false, "/saml","/saml/*");
    };
  }

  private SAMLAuthenticationSuccessHandler createSAMLAuthenticationSuccessHandler(SafeRedirectFilter safeRedirectFilter) {
    // The success and failure handlers receive the same SafeRedirectFilter instance, which
    // configure creates once.
    return new SAMLAuthenticationSuccessHandler(m_sessionCookieResolver, m_sharedRedirectCalculator, m_samlConfiguration, safeRedirectFilter);
  }

  private SAMLAuthenticationFailureHandler createSAMLAuthenticationFailureHandler(SafeRedirectFilter safeRedirectFilter) {
    return new SAMLAuthenticationFailureHandler(m_samlConfiguration, m_sharedRedirectCalculator, safeRedirectFilter);
  }

  /**
   * An IOException from building the metadata filter propagates out through configure.
   */
  private SAMLSPMetadataDisplayFilter createSAMLSPMetadataDisplayFilter() throws IOException {
    return SAMLSPMetadataDisplayFilter.build(new AntPathRequestMatcher(METADATA_DISPLAY_ENDPOINT_MATCHER),
      m_samlConfiguration);
  }

  private SAMLSPInitiatedAuthenticationRequestFilter createSAMLAuthenticationRequestFilter() {
    // This method is called once in configure, so the same instance serves both as a chain filter
    // and as the authentication entry point.
    SAMLSPInitiatedAuthenticationRequestFilter filter = new SAMLSPInitiatedAuthenticationRequestFilter(
      new AntPathRequestMatcher(SP_INITIATED_AUTHENTICATION_REQUEST_ENDPOINT_MATCHER), m_samlMessageLogger,
      m_samlProviderConfigurationRepository, createSAMLRequestExtendedAttributesRequestProcessor(),
      m_authenticationRequestFactory);
    return filter;
  }

  private SAMLSPInitiatedLogoutRequestFilter createSAMLLogoutRequestFilter() {
    return new SAMLSPInitiatedLogoutRequestFilter(
      new AntPathRequestMatcher(SP_INITIATED_LOGOUT_REQUEST_ENDPOINT_MATCHER), m_samlMessageLogger,
      m_sessionCookieResolver, m_authenticationService, m_samlConfiguration,
      m_samlSessionInformationService, m_samlProviderConfigurationRepository, m_samlLogoutRequestFactory,
      m_openSAMLImplementation, m_samlSingleLogoutAvailabilityService);
  }

  private SAMLLogoutResponseProcessingFilter createSAMLLogoutResponseProcessingFilter(SafeRedirectFilter safeRedirectFilter) {
    return new SAMLLogoutResponseProcessingFilter(
      new AntPathRequestMatcher(LOGOUT_RESPONSE_ENDPOINT_MATCHER), m_samlMessageLogger,
      m_samlProviderConfigurationRepository, m_samlConfiguration, m_samlIdPLogoutResponseProcessor,
      safeRedirectFilter);
  }

  private SAMLLogoutRequestProcessingFilter createSAMLLogoutRequestProcessingFilter() {
    // The matcher is the SingleLogout pattern, the same one the logout response filter uses.
    return new SAMLLogoutRequestProcessingFilter(
      new AntPathRequestMatcher(LOGOUT_RESPONSE_ENDPOINT_MATCHER), m_samlMessageLogger,
      m_samlProviderConfigurationRepository, m_samlConfiguration, m_samlIdPLogoutRequestProcessor,
      m_sessionCookieResolver, m_openSAMLImplementation);
  }

  private SAMLRequestExtendedAttributesRequestProcessor createSAMLRequestExtendedAttributesRequestProcessor() {
    // Each call builds a new processor; the only caller is the authentication request filter
    // factory.
    return new SAMLRequestExtendedAttributesRequestProcessor(m_siteService, m_samlConfiguration);
  }

  private SAMLAuthenticationProcessingFilter createSAMLAuthenticationProcessingFilter(SafeRedirectFilter safeRedirectFilter) {
    // Unlike the other filters, this one takes the SSO pattern as a raw string rather than as a
    // request matcher.
    SAMLAuthenticationProcessingFilter filter = new SAMLAuthenticationProcessingFilter(
      AUTHENTICATION_RESPONSE_ENDPOINT_MATCHER, m_samlMessageLogger,
      m_samlProviderConfigurationRepository);

    filter.setAuthenticationSuccessHandler(createSAMLAuthenticationSuccessHandler(safeRedirectFilter));
    filter.setAuthenticationFailureHandler(createSAMLAuthenticationFailureHandler(safeRedirectFilter));

    OpenSamlAuthenticationProvider openSAMLAuthenticationProvider = new OpenSamlAuthenticationProvider(m_openSAMLImplementation);
    // The skew comes from configuration in seconds; a value of 180, for example, allows response
    // timestamps to be off by three minutes.
    openSAMLAuthenticationProvider.setResponseTimeValidationSkew(Duration.ofSeconds(m_samlConfiguration.getSAMLResponseSkew()));
    Set<String> blocklistedAlgorithms = m_samlConfiguration.getBlocklistedAlgorithms();
    // Digest algorithms in this configured set are handed to the OpenSAML provider to be rejected.
    openSAMLAuthenticationProvider.setBlocklistedDigestAlgorithms(blocklistedAlgorithms);
    // The OpenSAML provider is wrapped together with the assertion provider and the extended
    // validator, and the ProviderManager below consults only this combined provider.
    EnhancedSAMLAuthenticationProvider authenticationProvider = new EnhancedSAMLAuthenticationProvider(
      openSAMLAuthenticationProvider, m_samlAssertionAuthenticationProvider, m_extendedSAMLAssertionValidator);
    filter.setAuthenticationManager(new ProviderManager(authenticationProvider));
    return filter;
  }

  @Override
  protected void configure(HttpSecurity http) throws Exception {
    LOGGER.info("Configuring SpringSecurity filter chain for SAML authentication.");

    // With sessions set to NEVER and a NullSecurityContextRepository, authentication is not kept
    // between requests. Any SAML path still demands full authentication, and a request reaching
    // the authorization check without it goes to the entry point set further down.
    http.csrf().disable().headers().disable().sessionManagement().sessionCreationPolicy(SessionCreationPolicy.NEVER)
      .and().securityContext().securityContextRepository(new NullSecurityContextRepository()).and().authorizeRequests()
      .antMatchers(SAML_REQUEST_MATCHER).fullyAuthenticated();
    
    LOGGER.debug("Loading SP-IdP configurations.");
    // Registrations are loaded here, before any filter or credential lookup below runs.
    m_relyingPartyConfigurationFactory.loadRegistrations();
    
    // A single SafeRedirectFilter is shared by the success and failure handlers and by the logout
    // response filter.
    SafeRedirectFilter safeRedirectFilter = new SafeRedirectFilter(m_remoteIP);

    SAMLSPInitiatedAuthenticationRequestFilter authenticationRequestFilter = createSAMLAuthenticationRequestFilter();
    
    // The list order is the execution order. The security context is populated first, and only for
    // the two logout endpoints. Logging setup and the processing context, which uses the remote
    // IP, come next, ahead of the endpoint filters.
    List<Filter> samlOrderedFilterChain = Arrays.asList(
      new SecurityContextPopulatingFilter(m_samlConfiguration, m_sessionCookieResolver, new OrRequestMatcher(
        new AntPathRequestMatcher(SP_INITIATED_LOGOUT_REQUEST_ENDPOINT_MATCHER),
        new AntPathRequestMatcher(LOGOUT_RESPONSE_ENDPOINT_MATCHER)
      )),
      new SAMLLog4jSetupFilter(),
      new SAMLProcessingContextCreationFilter(m_remoteIP),
      createSAMLSPMetadataDisplayFilter(),
      authenticationRequestFilter,
      createSAMLLogoutRequestFilter(),
      createSAMLAuthenticationProcessingFilter(safeRedirectFilter),
      createSAMLLogoutResponseProcessingFilter(safeRedirectFilter),
      createSAMLLogoutRequestProcessingFilter()
    );
    
    // The SAML filters run as one chain placed after the security context persistence filter
    LOGGER.debug("Registering the SAML filter chain.");
    // The inner proxy runs the list only for SAML_REQUEST_MATCHER paths; other requests pass
    // straight through to the rest of the outer chain.
    FilterChainProxy chain = new FilterChainProxy(
      new DefaultSecurityFilterChain(new AntPathRequestMatcher(SAML_REQUEST_MATCHER), samlOrderedFilterChain));
    http.addFilterAfter(chain, SecurityContextPersistenceFilter.class);
    // The entry point is the same authentication request filter instance that sits in the list
    // above.
    http.exceptionHandling().authenticationEntryPoint(authenticationRequestFilter);

    registerAuthNRequestBuilder();
    // The search covers every registration. If several signing credentials exist, findAny makes no
    // promise about which one is used.
    Optional<Saml2X509Credential> signingCredentials = getSigningCredentials(m_samlProviderConfigurationRepository.getAllRegistrations());
    // KeyInfo registration happens only when a signing credential exists and the configuration
    // asks for the certificate in SP-initiated requests; otherwise signatures keep the default
    // provider.
    if(signingCredentials.isPresent() && m_samlConfiguration.shouldIncludeCertInSPInitiatedRequests()) {
      registerSPRequestSignatureKeyInfo(signingCredentials.get());
    }
    LOGGER.info("Completed SpringSecurity SAML authentication setup.");
  }

  // Registers the custom AuthnRequest marshaller with OpenSAML
  private void registerAuthNRequestBuilder() {
    // The OpenSAML provider registry is global, so this replaces the provider for every
    // AuthnRequest marshalled in the process. Only the marshaller is custom; the builder and the
    // unmarshaller are the stock ones.
    XMLObjectProviderRegistrySupport.registerObjectProvider(AuthnRequest.DEFAULT_ELEMENT_NAME,
      new AuthnRequestBuilder(), new CustomAuthnRequestMarshaller(m_samlConfiguration), new AuthnRequestUnmarshaller());
  }

  private Optional<Saml2X509Credential> getSigningCredentials(Set<RelyingPartyRegistration> registrations) {
    // The credentials of all registrations are flattened into one stream. The result is empty when
    // the set is empty or when no credential is marked for signing.
    return registrations.stream().flatMap(x -> x.getCredentials().stream())
      .filter(x -> x.isSigningCredential())
      .findAny();
  }

  private void registerSPRequestSignatureKeyInfo(Saml2X509Credential signingCredentials) {
    // The certificate and private key are paired into the OpenSAML credential type that the
    // signature builder receives.
    BasicX509Credential cred = new BasicX509Credential(signingCredentials.getCertificate(), signingCredentials.getPrivateKey());
    X509KeyInfoGeneratorFactory factory = new X509KeyInfoGeneratorFactory();
    // Emitting both the entity certificate and its chain places the full X.509 data into the
    // KeyInfo of generated signatures.
    factory.setEmitEntityCertificate(true);
    factory.setEmitEntityCertificateChain(true);
    KeyInfoGenerator generator = factory.newInstance();

    // This also replaces a global provider, so every Signature built afterwards in the process
    // comes from the custom builder, with this generator and credential.
    XMLObjectProviderRegistrySupport.registerObjectProvider(Signature.DEFAULT_ELEMENT_NAME,
      new CustomSignatureBuilder(generator, cred), new SignatureMarshaller(), new SignatureUnmarshaller());
  }
}
