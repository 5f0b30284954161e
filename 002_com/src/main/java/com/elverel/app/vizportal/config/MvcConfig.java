/*
 * Sets up Spring MVC for everything under com.elverel.api except the rest, webclient and status
 * packages, the last of which HealthStatusConfig covers. Request handling gets custom argument
 * resolvers, a client XML converter ahead of Spring's defaults (with Jackson XML swapped for
 * JAXB), a chain of interceptors partly governed by configuration flags, and a multipart resolver.
 * The exception resolver chain is built from the same application context, a subset of the
 * argument resolvers and the configured converters. Resolvers and converters produced by @Bean
 * methods are container singletons, so the request path and the error path share instances.
 */
package com.elverel.app.vizportal.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.clientxml.ClientTypeAttributeAnnotationResolver;
import com.elverel.api.clientxml.ClientXMLMessageConverter;
import com.elverel.api.clientxml.RequestIdAttributeAnnotationResolver;
import com.elverel.api.clientxml.UserAgentAttributeAnnotationResolver;
import com.elverel.api.clientxml.impl.ClientXmlMultipartResolver;
import com.elverel.api.clientxml.util.PagingAttributeAnnotationResolver;
import com.elverel.api.clientxml.util.SortingAttributeAnnotationResolver;
import com.elverel.api.shared.LanguageCodeAttributeAnnotationResolver;
import com.elverel.api.shared.NewRelicApiOwnershipInterceptor;
import com.elverel.api.shared.NewrelicInterceptor;
import com.elverel.api.shared.NewrelicTransactionNameInterceptor;
import com.elverel.api.shared.ThrottlingInterceptor;
import com.elverel.app.vizportal.LoggingInterceptor;
import com.elverel.app.vizportal.UserAgentLoggingInterceptor;
import com.elverel.core.error.ErrorReporter;
import com.elverel.core.error.TableauExceptionHandlerExceptionResolver;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.core.user.AuthenticatedUserArgumentResolver;
import com.elverel.core.user.AuthenticatedUserInterceptor;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedRequestContext;
import com.elverel.domain.user.IUserService;
import com.elverel.nativeapi.interceptors.EnforceNativeThreadContextIsCleanInterceptor;
import com.elverel.nativeapi.interceptors.NativeLoggingInterceptor;
import com.elverel.nativeapi.interceptors.SWIGCallTrackingInterceptor;
import com.elverel.tokenbucket.ITokenBucketFactory;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.http.CacheControl;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.xml.Jaxb2RootElementHttpMessageConverter;
import org.springframework.http.converter.xml.MappingJackson2XmlHttpMessageConverter;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.mvc.WebContentInterceptor;
import org.springframework.web.servlet.mvc.annotation.ResponseStatusExceptionResolver;
import org.springframework.web.servlet.mvc.support.DefaultHandlerExceptionResolver;

/**
 * Exclusion patterns are regular expressions matched against fully qualified class names, so a
 * class such as com.elverel.api.status.Foo is skipped, and so would be one in any package name
 * starting with status, such as statusx.
 */
@Configuration
@ComponentScan(
    value = "com.elverel.api",
    excludeFilters = {
        @ComponentScan.Filter(
            type = FilterType.REGEX,
            pattern = {
                "com\\.elverel\\.api\\.rest.*",    
                "com\\.elverel\\.api\\.webclient.*",
                "com\\.elverel\\.api\\.status.*"
            }
        )
    }
)
public class MvcConfig extends WebMvcConfigurationSupport {

  private static Logger s_logger = LoggerFactory.getLogger(MvcConfig.class);

  @Autowired
  IAppConfig m_app;

  @Autowired
  ErrorReporter m_errorReporter;

  @Autowired
  SessionCookieResolver m_userResolverService;

  @Autowired
  ITokenBucketFactory m_tokenBucketFactory;
  
  @Autowired
  IInternationalizationService m_i18nService;

  @Autowired
  IUserService m_userService;
  
  @Autowired
  ISiteService m_siteService;

  @Autowired
  NewRelicApiOwnershipInterceptor m_newRelicApiOwnershipInterceptor;

  @Autowired
  LoggingInterceptor m_loggingInterceptor;

  @Autowired
  AuthenticatedUserInterceptor m_authenticatedUserInterceptor;

  @Autowired
  ThrottlingInterceptor m_throttlingInterceptor;

  @Autowired
  NewrelicInterceptor m_newrelicInterceptor;

  @Autowired
  NewrelicTransactionNameInterceptor m_newrelicTransactionNameInterceptor;
  
  // Registered both for normal handler methods and for exception handler methods.
  @Autowired
  AuthenticatedUserArgumentResolver m_authenticatedUserArgumentResolver;

  @Autowired
  LanguageCodeAttributeAnnotationResolver m_languageCodeAttributeAnnotationResolver;

  @Autowired
  IAuthenticatedRequestContext m_authenticatedRequestContext;
  
  // Set only in setApplicationContext and passed to the exception handler resolver.
  ApplicationContext m_applicationContext;

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    m_applicationContext = applicationContext;
    super.setApplicationContext(applicationContext);
  }

  @Override
  public void configurePathMatch(PathMatchConfigurer configurer) {
    // With suffix matching on, a mapping for /sites also matches /sites.xml, so a format extension
    // on the URL does not break routing.
    configurer.setUseSuffixPatternMatch(true);
  }

  /**
   * Adds custom resolvers for the method parameter arguments.
   * 
   * @param argumentResolvers the current list of argument resolvers that will be used by MVC
   */
  @Override
  public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
    // Spring consults these custom resolvers after its built-in ones, so they only see parameters
    // no built-in resolver claimed.
    s_logger.debug("Adding argument resolvers");
    // Add in custom argument resolvers
    argumentResolvers.add(m_authenticatedUserArgumentResolver);
    argumentResolvers.add(m_languageCodeAttributeAnnotationResolver);
    // Calling a @Bean method from inside this @Configuration class returns the container's
    // singleton rather than a new object.
    argumentResolvers.add(requestIdArgumentResolver());
    argumentResolvers.add(clientTypeArgumentResolver());
    argumentResolvers.add(pagingAttributeAnnotationResolver());
    argumentResolvers.add(sortingAttributeAnnotationResolver());
    argumentResolvers.add(userAgentArgumentResolver());
  }

  @Override
  public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
    s_logger.debug("Configuring message converters");

    // Added ahead of the default converters so it takes precedence.
    converters.add(clientXmlMessageConverter());

    // Converter order decides precedence, so the client XML converter added just before this call
    // is tried ahead of every default converter.
    super.addDefaultHttpMessageConverters(converters);
    super.configureMessageConverters(converters);
    // The same in-place Jackson XML to JAXB swap as in the health configuration, run after every
    // converter is in the list.
    ensureXmlMessageConverterIsJaxb(converters);
  }

  // if the XML converter instance is a MappingJackson2XmlHttpMessageConverter,
  // replace it with a jaxb2 converter
  private void ensureXmlMessageConverterIsJaxb(List<HttpMessageConverter<?>> converters) {
    // Index-based loop so a match can be replaced without disturbing the other entries.
    for (int i = 0; i < converters.size(); i++) {
      if (converters.get(i) instanceof MappingJackson2XmlHttpMessageConverter) {
        converters.set(i, new Jaxb2RootElementHttpMessageConverter());
      }
    }
  }

  @Override
  public void addInterceptors(InterceptorRegistry registry) {
    s_logger.debug("Adding interceptors");

    // Added only when the flag is true, and then first, so its preHandle runs before every other
    // interceptor.
    if (m_app.getBool("features.TraceSWIGCalls")) {
      registry.addInterceptor(swigCallTrackingInterceptor());
    }
    
    // disable caching for client XML
    registry.addInterceptor(clientXmlCacheControlInterceptor()).addPathPatterns("/**/api/clientxml/**");
    
    // Only this and the client XML interceptors are limited by path patterns; for example
    // /site/api/users and /site/oauth2/token match, while /site/home does not.
    registry.addInterceptor(m_loggingInterceptor).addPathPatterns("/**/api/**", "/**/oauth2/**");
    // These five run for every mapped request, in this order; afterCompletion callbacks run in the
    // reverse order.
    registry.addInterceptor(m_newrelicTransactionNameInterceptor);
    registry.addInterceptor(nativeLoggingInterceptor());
    registry.addInterceptor(m_authenticatedUserInterceptor);
    registry.addInterceptor(m_newRelicApiOwnershipInterceptor);
    registry.addInterceptor(enforceNativeThreadContextIsCleanInterceptor());

    // throttling is controlled by a property.
    if (m_app.getBool("vizportal.client_api.throttling.enabled")) {
      // When the property is false, the throttling interceptor is never registered.
      registry.addInterceptor(m_throttlingInterceptor);
    }

    // Restricted to client XML paths, the same patterns that get the no-cache interceptor.
    registry.addInterceptor(userAgentLoggingInterceptor()).addPathPatterns("/**/api/clientxml/**");
    

    // Registered last, so its preHandle runs after all the others and its afterCompletion first.
    registry.addInterceptor(m_newrelicInterceptor);

    super.addInterceptors(registry);
  }

  // Not a @Bean, so each call returns a new instance that Spring does not manage or inject into.
  public HandlerInterceptor nativeLoggingInterceptor() {
    return new NativeLoggingInterceptor();
  }

  // Not a @Bean; only called when the TraceSWIGCalls flag is on.
  public HandlerInterceptor swigCallTrackingInterceptor() {
    return new SWIGCallTrackingInterceptor();
  }
  
  // Unlike its neighbours this is a @Bean, so the interceptor registered in addInterceptors is the
  // container singleton.
  @Bean
  public HandlerInterceptor enforceNativeThreadContextIsCleanInterceptor() {
    return new EnforceNativeThreadContextIsCleanInterceptor();
  }

  // Not a @Bean; a new unmanaged instance per call.
  public HandlerInterceptor userAgentLoggingInterceptor() {
    return new UserAgentLoggingInterceptor();
  }

  /**
   * Adds a custom exception handler to be executed during exception handling.
   * 
   * @param exceptionResolvers the current list of exception resolvers that will be used by MVC for exception handling.
   */
  @Override
  public void configureHandlerExceptionResolvers(List<HandlerExceptionResolver> exceptionResolvers) {
    // Only three custom argument resolvers are given to exception handler methods, so those
    // methods can take the authenticated user, language code or request id, but not paging,
    // sorting, client type or user agent.
    s_logger.debug("Configuring Exception Handler Resolvers");

    // ensure that argument resolvers are set on the resolver before afterPropertiesSet() is called.
    TableauExceptionHandlerExceptionResolver exceptionHandlerExceptionResolver =
        new TableauExceptionHandlerExceptionResolver(m_errorReporter);

    exceptionHandlerExceptionResolver.setApplicationContext(m_applicationContext);
    exceptionHandlerExceptionResolver.setContentNegotiationManager(mvcContentNegotiationManager());

    List<HandlerMethodArgumentResolver> argumentResolvers = new ArrayList<HandlerMethodArgumentResolver>();
    argumentResolvers.add(m_authenticatedUserArgumentResolver);
    argumentResolvers.add(m_languageCodeAttributeAnnotationResolver);
    argumentResolvers.add(requestIdArgumentResolver());
    exceptionHandlerExceptionResolver.setCustomArgumentResolvers(argumentResolvers);

    // Takes the converter list built by configureMessageConverters and appends the client XML
    // converter bean to it before giving it to the resolver.
    List<HttpMessageConverter<?>> converters = getMessageConverters();
    converters.add(clientXmlMessageConverter());
    exceptionHandlerExceptionResolver.setMessageConverters(converters);

    // Must come after every setter, because it builds the resolver's argument resolvers and
    // converters from its current properties.
    exceptionHandlerExceptionResolver.afterPropertiesSet();
    exceptionResolvers.add(exceptionHandlerExceptionResolver);

    // Annotated status exceptions come next, then Spring's own exceptions mapped to HTTP status
    // codes; the first resolver that handles an exception stops the chain.
    exceptionResolvers.add(new ResponseStatusExceptionResolver());
    exceptionResolvers.add(new DefaultHandlerExceptionResolver());
  }

  @Bean
  public HandlerInterceptor clientXmlCacheControlInterceptor() {
    // Both settings ask for no caching, and the CacheControl value makes matched responses carry
    // Cache-Control: no-store.
    WebContentInterceptor interceptor = new WebContentInterceptor();
    interceptor.setCacheSeconds(0);
    interceptor.setCacheControl(CacheControl.noStore());
    return interceptor;
  }
  
  @Bean
  public ClientXMLMessageConverter clientXmlMessageConverter() {
    // A construction failure is printed and rethrown as IllegalStateException, so context startup
    // fails rather than continuing without the converter.
    try {
      return new ClientXMLMessageConverter();
    } catch ( Exception e ) {
      e.printStackTrace();
      throw new IllegalStateException("Cannot create Client XML message converter", e);
    }
  }

  // Singleton shared by the normal argument resolvers and the exception handler resolver.
  @Bean
  public HandlerMethodArgumentResolver requestIdArgumentResolver() {
    return new RequestIdAttributeAnnotationResolver();
  }

  // Also singletons, registered only for normal handler methods.
  @Bean
  public HandlerMethodArgumentResolver clientTypeArgumentResolver() {
    return new ClientTypeAttributeAnnotationResolver();
  }

  @Bean
  public HandlerMethodArgumentResolver pagingAttributeAnnotationResolver() {
    return new PagingAttributeAnnotationResolver();
  }

  @Bean
  public HandlerMethodArgumentResolver sortingAttributeAnnotationResolver() {
    return new SortingAttributeAnnotationResolver();
  }
  
  @Bean
  public HandlerMethodArgumentResolver userAgentArgumentResolver() {
    return new UserAgentAttributeAnnotationResolver();
  }

  @Bean
  public MultipartResolver multipartResolver() {
      // The bean name multipartResolver is the one DispatcherServlet looks up to handle multipart
      // requests.
      return new ClientXmlMultipartResolver();
  }

}
