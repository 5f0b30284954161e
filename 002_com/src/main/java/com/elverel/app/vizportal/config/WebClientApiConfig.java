/*
 * Spring MVC configuration for the web client API: Spring calls each override while assembling the
 * dispatcher, adding the injected resolvers and interceptors found by the component scan. Bodies
 * use the framework's default converters, with any Jackson XML one swapped for JAXB, and failures
 * pass through a hand-built exception resolver that reports to m_errorReporter. A config flag
 * gates throttling, and multipart requests go to a new CommonsMultipartResolver.
 */
package com.elverel.app.vizportal.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.shared.LanguageCodeAttributeAnnotationResolver;
import com.elverel.api.shared.NewRelicApiOwnershipInterceptor;
import com.elverel.api.shared.NewrelicInterceptor;
import com.elverel.api.shared.NewrelicTransactionNameInterceptor;
import com.elverel.api.shared.ThrottlingInterceptor;
import com.elverel.app.vizportal.LoggingInterceptor;
import com.elverel.core.error.ErrorReporter;
import com.elverel.core.error.TableauExceptionHandlerExceptionResolver;
import com.elverel.core.user.AuthenticatedUserArgumentResolver;
import com.elverel.core.user.AuthenticatedUserInterceptor;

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
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.xml.Jaxb2RootElementHttpMessageConverter;
import org.springframework.http.converter.xml.MappingJackson2XmlHttpMessageConverter;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.mvc.annotation.ResponseStatusExceptionResolver;
import org.springframework.web.servlet.mvc.support.DefaultHandlerExceptionResolver;

/**
 * Config for the web client API.
 *
 */
@Configuration
@ComponentScan({"com.elverel.api.webclient", "com.elverel.api.shared", "com.elverel.api.util", "com.elverel.core.user"})
public class WebClientApiConfig extends WebMvcConfigurationSupport
{
    private static Logger s_logger = LoggerFactory.getLogger(WebClientApiConfig.class);

    // Used only for the throttling flag in addInterceptors.
    @Autowired
    IAppConfig m_app;
    @Autowired
    ErrorReporter m_errorReporter;
    @Autowired
    AuthenticatedUserArgumentResolver m_authUserResolver;
    @Autowired
    LanguageCodeAttributeAnnotationResolver m_languageCodeResolver;
    @Autowired
    LoggingInterceptor m_loggingInterceptor;
    @Autowired
    NewrelicTransactionNameInterceptor m_newrelicTransactionNameInterceptor;
    @Autowired
    AuthenticatedUserInterceptor m_authUserInterceptor;
    @Autowired
    ThrottlingInterceptor m_throttlingInterceptor;
    @Autowired
    NewrelicInterceptor m_newrelicTraceUserInterceptor;
    @Autowired
    NewRelicApiOwnershipInterceptor m_newRelicApiOwnershipInterceptor;

    // Stored for the exception resolver built in configureHandlerExceptionResolvers, which is
    // created with new and not wired by the container.
    ApplicationContext m_applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
    {
        this.m_applicationContext = applicationContext;
        // The base class needs the context too, so the super call stays.
        super.setApplicationContext(applicationContext);
    }

    @Override
    public void configurePathMatch(PathMatchConfigurer configurer)
    {
        // Suffix matching lets "/x.json" reach a handler mapped to "/x"; case sensitivity and
        // trailing-slash handling keep the framework defaults.
        configurer.setUseSuffixPatternMatch(true);
    }

    // Spring consults these after its built-in resolvers; the first that supports a parameter
    // handles it.
    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers)
    {
        s_logger.debug("Adding argument resolvers for the Web Client API");
        argumentResolvers.add(m_authUserResolver);
        argumentResolvers.add(m_languageCodeResolver);
    }

    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters)
    {
        s_logger.debug("Configuring message converters for the Web Client API");
        // No custom converters are added, so the list holds the framework defaults for the
        // classpath before the XML swap.
        super.addDefaultHttpMessageConverters(converters);
        super.configureMessageConverters(converters);

        ensureXmlMessageConverterIsJaxb(converters);
    }

    // Replaces each Jackson XML converter in place with a new JAXB one, so order and size stay the
    // same; nothing changes when none is present.
    private void ensureXmlMessageConverterIsJaxb(List<HttpMessageConverter<?>> converters)
    {
        for (int i = 0; i < converters.size(); i++)
        {
            if (converters.get(i) instanceof MappingJackson2XmlHttpMessageConverter)
                // Replace Jackson XML converter with JAXB version
                converters.set(i, new Jaxb2RootElementHttpMessageConverter());
        }
    }

    // Pre-handle steps run in this order and completion steps in reverse; unlike the REST API, no
    // feature-control or native logging interceptor is added.
    @Override
    public void addInterceptors(InterceptorRegistry registry)
    {
        s_logger.debug("Adding interceptors for the Web Client API");
        registry.addInterceptor(m_loggingInterceptor);
        registry.addInterceptor(m_newrelicTransactionNameInterceptor);
        registry.addInterceptor(m_authUserInterceptor);
        registry.addInterceptor(m_newRelicApiOwnershipInterceptor);
        // A flag separate from the REST API's, read when the interceptor list is built rather than
        // per request.
        if (m_app.getBool("vizportal.web_api.throttling.enabled"))
        {
            registry.addInterceptor(m_throttlingInterceptor);
        }
        registry.addInterceptor(m_newrelicTraceUserInterceptor);
        super.addInterceptors(registry);
    }

    // Filling this list stops Spring adding its default resolvers, so these three form the whole
    // chain and are tried in order.
    @Override
    public void configureHandlerExceptionResolvers(List<HandlerExceptionResolver> exceptionResolvers)
    {
        s_logger.debug("Configuring Exception Handler Resolvers for the Web Client API");

        TableauExceptionHandlerExceptionResolver exceptionHandlerExceptionResolver =
                new TableauExceptionHandlerExceptionResolver(m_errorReporter);
        exceptionHandlerExceptionResolver.setApplicationContext(m_applicationContext);
        exceptionHandlerExceptionResolver.setContentNegotiationManager(mvcContentNegotiationManager());

        // Exception handler methods get only the language-code resolver, not m_authUserResolver.
        List<HandlerMethodArgumentResolver> argumentResolvers = new ArrayList<>();
        // In case global exception handlers require language code parameters
        argumentResolvers.add(m_languageCodeResolver);

        exceptionHandlerExceptionResolver.setCustomArgumentResolvers(argumentResolvers);

        // Message converters
        List<HttpMessageConverter<?>> converters = getMessageConverters();
        // The resolver shares the converter list built by configureMessageConverters, so errors
        // are written in the same formats as normal responses.
        exceptionHandlerExceptionResolver.setMessageConverters(converters);

        // Must follow the setters: it adds the default argument and return handlers and scans the
        // context for exception-handling advice.
        exceptionHandlerExceptionResolver.afterPropertiesSet();

        exceptionResolvers.add(exceptionHandlerExceptionResolver);
        exceptionResolvers.add(new ResponseStatusExceptionResolver());
        exceptionResolvers.add(new DefaultHandlerExceptionResolver());
    }

    // Registered under the name multipartResolver, which the dispatcher servlet looks up; a new
    // CommonsMultipartResolver with default settings fills it.
    @Bean
    public MultipartResolver multipartResolver()
    {
        return new CommonsMultipartResolver();
    }
}
