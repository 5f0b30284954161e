/*
 * Configures Spring MVC for the web tier by extending WebMvcConfigurationSupport and scanning the
 * web and controller packages for components. It adjusts the message converters and builds the
 * interceptor chain in a fixed order, with some interceptors added only when app-config flags are
 * set. It adds custom argument resolvers, turns off suffix pattern matching and builds the
 * exception resolver chain by hand. The injected collaborators are passed into the interceptors
 * and resolvers built here. The application context captured in setApplicationContext is needed
 * later by the hand-built exception handler resolver.
 */
package com.elverel.vqlweb.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.shared.LanguageCodeAttributeAnnotationResolver;
import com.elverel.controller.vizql.ExceptionController;
import com.elverel.controller.vizql.interceptors.ARTVizqlHttpRequestInterceptor;
import com.elverel.controller.vizql.interceptors.HttpRequestInterceptor;
import com.elverel.controller.vizql.interceptors.RequestStateInterceptor;
import com.elverel.controller.vizql.interceptors.RequestStateInterceptorForAuthenticatedUser;
import com.elverel.controller.vizql.interceptors.newrelic.NewrelicInterceptor;
import com.elverel.controller.vizql.interceptors.siteisolation.SiteIsolationGuestInterceptor;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.core.spring.FeatureControlInterceptor;
import com.elverel.core.user.AuthenticatedUserArgumentResolver;
import com.elverel.core.user.auth.OAuthScopeAccessChecker;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedRequestContext;
import com.elverel.domain.user.IUserService;
import com.elverel.nativeapi.error.IErrorInfoProvider;
import com.elverel.nativeapi.interceptors.EnforceNativeThreadContextIsCleanInterceptor;
import com.elverel.nativeapi.interceptors.NativeLoggingInterceptor;
import com.elverel.nativeapi.interceptors.SWIGCallTrackingInterceptor;
import com.elverel.vqlweb.ContentSecurityPolicyInterceptor;
import com.elverel.vqlweb.CsrfValidationInterceptor;
import com.elverel.vqlweb.ErrorInfoHeaderExceptionResolver;
import com.elverel.vqlweb.UserThrottlingInterceptor;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.core.env.Environment;
import org.springframework.format.support.FormattingConversionService;
import org.springframework.http.CacheControl;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.xml.Jaxb2RootElementHttpMessageConverter;
import org.springframework.http.converter.xml.MappingJackson2XmlHttpMessageConverter;
import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.i18n.LocaleChangeInterceptor;
import org.springframework.web.servlet.mvc.WebContentInterceptor;
import org.springframework.web.servlet.mvc.annotation.ResponseStatusExceptionResolver;
import org.springframework.web.servlet.mvc.method.annotation.ExceptionHandlerExceptionResolver;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.springframework.web.servlet.mvc.support.DefaultHandlerExceptionResolver;
import org.springframework.web.servlet.resource.ResourceUrlProvider;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

/**
 * The regex filters keep classes under vqlweb.config and vqlweb.status out of the scan, even
 * though both sit inside the scanned vqlweb package.
 */
@Configuration
@ComponentScan(basePackages = {"com.elverel.vqlweb",
"com.elverel.controller.vizql"},
               excludeFilters = @ComponentScan.Filter(type = FilterType.REGEX,
                                                      pattern = {"com\\.elverel\\.vqlweb\\.config.*",
                                                                 "com\\.elverel\\.vqlweb\\.status.*"}))
public class MvcConfig extends WebMvcConfigurationSupport
{
    @Autowired
    protected Environment m_environment;
    @Autowired
    protected RequestStateInterceptor m_requestStateInterceptor;
    @Autowired
    protected HttpRequestInterceptor m_httpRequestInterceptor;
    @Autowired
    protected UserThrottlingInterceptor m_throttlingInterceptor;
    @Autowired
    protected SessionCookieResolver m_userResolverService;
    @Autowired
    protected IAppConfig m_appConfig;
    @Autowired
    protected ExceptionController m_exceptionController;
    @Autowired
    protected FeatureControlInterceptor m_featureControlInterceptor;
    @Autowired
    protected ISiteService m_siteService;
    @Autowired
    protected IInternationalizationService m_i18nService;
    @Autowired
    protected IUserService m_userService;
    @Autowired
    protected IErrorInfoProvider m_errorInfoProvider;
    @Autowired
    protected IAuthenticatedRequestContext m_authenticatedRequestContext;
    @Autowired
    protected SiteIsolationGuestInterceptor m_siteIsolationGuestInterceptor;
    @Autowired
    protected CsrfValidationInterceptor m_csrfValidationInterceptor;
    @Autowired
    protected ContentSecurityPolicyInterceptor m_contentSecurityPolicyInterceptor;
    @Autowired
    protected OAuthScopeAccessChecker m_oauthScopeAccessChecker;
    // Not autowired; it is filled by the setApplicationContext override and read only in
    // configureHandlerExceptionResolvers.
    ApplicationContext m_applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        m_applicationContext = applicationContext;
        // Delegating keeps the base class's own context handling intact after the context is
        // stored locally.
        super.setApplicationContext(applicationContext);
    }

    /**
     * Registers the default converters, restricts the JSON converter to text/javascript
     * and application/json in UTF-8, and replaces the Jackson XML converter with Jaxb.
     */
    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters)
    {
        // The defaults must be in the list first, so that the loop below can find the Jackson JSON
        // converter and narrow its media types in place.
        super.addDefaultHttpMessageConverters(converters);
        for (HttpMessageConverter<?> converter : converters)
        {
            if (converter instanceof MappingJackson2HttpMessageConverter)
            {
                MappingJackson2HttpMessageConverter jsonConverter = (MappingJackson2HttpMessageConverter) converter;
                List<MediaType> mediaTypes = new ArrayList<MediaType>();
                mediaTypes.add(new MediaType("text",
                                             "javascript",
                                             Charset.forName("UTF-8")));
                mediaTypes.add(new MediaType("application",
                                             "json",
                                             Charset.forName("UTF-8")));
                // This replaces, rather than extends, the converter's supported types. JSON is
                // then read and written only for text/javascript and application/json, both with
                // UTF-8.
                jsonConverter.setSupportedMediaTypes(mediaTypes);
            }
        }
        super.configureMessageConverters(converters);
        // Runs after the defaults are registered, because the Jackson XML converter it swaps out
        // is only present once they have been added.
        ensureXmlMessageConverterIsJaxb(converters);
    }

    /*
     * The base class `addDefaultHttpMessageConverters` will prefer Jackson
     * XML over Jaxb; replace any Jackson XML converter with a Jaxb one.
     */
    private void ensureXmlMessageConverterIsJaxb(List<HttpMessageConverter<?>> converters)
    {
        // The loop goes by index and uses set, so each replacement keeps the same position and the
        // converters' order of precedence does not change.
        for (int i = 0; i < converters.size(); ++i)
        {
            if (converters.get(i) instanceof MappingJackson2XmlHttpMessageConverter)
            {
                converters.set(i, new Jaxb2RootElementHttpMessageConverter());
            }
        }
    }

    // Interceptors run their preHandle in registration order, so the order below matters. For
    // example, the locale change happens before request state is set up, and the content security
    // policy and site isolation interceptors run last.
    @Override
       public void addInterceptors(InterceptorRegistry registry)
       {
           // Every flag check first guards against a null m_appConfig; with no config, each
           // flag-gated interceptor is skipped.
           if ((m_appConfig != null) && m_appConfig.getBool("features.TraceSWIGCalls"))
           {
               registry.addInterceptor(new SWIGCallTrackingInterceptor());
           }
           registry.addInterceptor(localeChangeInterceptor());
        registry.addInterceptor(m_requestStateInterceptor);
           // Built per configuration rather than injected. It gets the session cookie resolver,
           // app config, OAuth scope checker and authenticated request context.
           registry.addInterceptor(new RequestStateInterceptorForAuthenticatedUser(m_userResolverService, m_appConfig, m_oauthScopeAccessChecker, m_authenticatedRequestContext));
        registry.addInterceptor(new NativeLoggingInterceptor());
        registry.addInterceptor(enforceNativeThreadContextIsCleanInterceptor());
           registry.addInterceptor(m_httpRequestInterceptor);
           registry.addInterceptor(webContentInterceptor());
        registry.addInterceptor(newrelicInterceptor());
           registry.addInterceptor(m_featureControlInterceptor);
           // Throttling, CSRF validation and the ART interceptor are each registered only when
           // their own flag is true.
           if ((m_appConfig != null) && m_appConfig.getBool("vizqlserver.bootstrap.throttling.enabled"))
           {
               registry.addInterceptor(m_throttlingInterceptor);
           }
           if ((m_appConfig != null) && m_appConfig.getBool("features.EnableCsrfValidation"))
           {
               registry.addInterceptor(m_csrfValidationInterceptor);
           }
           if ((m_appConfig != null) && m_appConfig.getBool("features.ForegroundActivityContext"))
           {
               registry.addInterceptor(artVizqlHttpRequestInterceptor());
           }
           registry.addInterceptor(m_contentSecurityPolicyInterceptor);
           registry.addInterceptor(m_siteIsolationGuestInterceptor);
           super.addInterceptors(registry);
    }

    // Overrides the base hook. These resolvers apply to request-mapped handlers. The exception
    // handler resolver built below gets only the authenticated-user resolver.
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers){
        argumentResolvers.add(authenticatedUserArgumentResolver());
        argumentResolvers.add(languageCodeArgumentResolver());
    }

    @Bean
    public HandlerMethodArgumentResolver languageCodeArgumentResolver()
    {
        // Resolves the language-code argument using the internationalization and user services.
        return new LanguageCodeAttributeAnnotationResolver(m_i18nService, m_userService);
    }

    @Override
    public RequestMappingHandlerMapping requestMappingHandlerMapping(
            ContentNegotiationManager contentNegotiationManager,
            FormattingConversionService conversionService,
            ResourceUrlProvider resourceUrlProvider){
        RequestMappingHandlerMapping requestMappingHandlerMapping =
                super.requestMappingHandlerMapping(contentNegotiationManager,
                        conversionService, resourceUrlProvider);
        // With suffix matching off, a request for /report.json no longer matches a mapping for
        // /report, so only exact paths dispatch.
        requestMappingHandlerMapping.setUseSuffixPatternMatch(false);
        return requestMappingHandlerMapping;
    }

    // Because this adds entries, Spring does not register its default resolvers. This list is the
    // whole chain, tried in order until one handles the exception, starting with the error-info
    // header resolver.
    public void configureHandlerExceptionResolvers(List<HandlerExceptionResolver> exceptionResolvers){

        exceptionResolvers.add(new ErrorInfoHeaderExceptionResolver(m_errorInfoProvider));

        // Built here rather than taken from the base class, so that it can be given its own
        // argument resolvers and the shared converters and content negotiation.
        ExceptionHandlerExceptionResolver exceptionHandlerExceptionResolver = new ExceptionHandlerExceptionResolver();
        // This instance is not a container bean. Its context, content negotiation, message converters
        // and argument resolvers must be set by hand before afterPropertiesSet, which builds its
        // handler chains from them.
        exceptionHandlerExceptionResolver.setApplicationContext(m_applicationContext);
        exceptionHandlerExceptionResolver.setContentNegotiationManager(mvcContentNegotiationManager());
        exceptionHandlerExceptionResolver.setMessageConverters(getMessageConverters());

        // Only the authenticated-user resolver is offered to exception handler methods; the
        // language-code resolver is not.
        List<HandlerMethodArgumentResolver> argumentResolvers = new ArrayList<>();
        argumentResolvers.add(authenticatedUserArgumentResolver());
        exceptionHandlerExceptionResolver.setCustomArgumentResolvers(argumentResolvers);
        // Let's be good citizens and invoke afterPropertiesSet which is a contract with Spring bean lifecycle...
        exceptionHandlerExceptionResolver.afterPropertiesSet();

        exceptionResolvers.add(exceptionHandlerExceptionResolver);

        // These two come last and handle @ResponseStatus exceptions and standard Spring MVC
        // exceptions that the earlier resolvers did not handle.
        exceptionResolvers.add(new ResponseStatusExceptionResolver());
        exceptionResolvers.add(new DefaultHandlerExceptionResolver());

    }

    // Calls to @Bean methods inside a @Configuration class return the container's singleton. The
    // argument resolver list and the exception handler resolver therefore share one instance.
    @Bean
    public HandlerMethodArgumentResolver authenticatedUserArgumentResolver(){
        return new AuthenticatedUserArgumentResolver();
    }

    @Bean
    public HandlerInterceptor newrelicInterceptor() {
        return new NewrelicInterceptor();
    }

    @Bean
    public HandlerInterceptor webContentInterceptor()
    {
        WebContentInterceptor i = new WebContentInterceptor();
        // Together with no-store, every intercepted response tells clients and proxies not to
        // cache it.
        i.setCacheSeconds(0);
        i.setCacheControl(CacheControl.noStore());
        return i;
    }

    @Bean
    public HandlerInterceptor enforceNativeThreadContextIsCleanInterceptor() {
        return new EnforceNativeThreadContextIsCleanInterceptor();
    }

    /**
     * handlerInterceptor that will switch locale as specified in parameter lang.
     * @return an interceptor
     */
    @Bean
    public HandlerInterceptor localeChangeInterceptor()
    {
        LocaleChangeInterceptor i = new LocaleChangeInterceptor();
        // A request with ?lang=fr, for example, asks this interceptor to switch the current locale
        // to French.
        i.setParamName("lang");
        return i;
    }

    @Bean
    public HandlerInterceptor artVizqlHttpRequestInterceptor()
    {
        return new ARTVizqlHttpRequestInterceptor("request");
    }

    @Bean
    public InternalResourceViewResolver jspViewResolver()
    {
        InternalResourceViewResolver viewResolver = new InternalResourceViewResolver();
        // A view name such as "home" resolves to /WEB-INF/views/home.jsp.
        viewResolver.setPrefix("/WEB-INF/views/");
        viewResolver.setSuffix(".jsp");
        return viewResolver;
    }

    @Bean
    public MultipartResolver multipartResolver(){
        // Uses the resolver's default settings, with no upload size limits set here.
        return new CommonsMultipartResolver();
    }
}
