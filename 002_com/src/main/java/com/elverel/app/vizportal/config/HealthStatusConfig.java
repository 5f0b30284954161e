/*
 * Configures Spring MVC for the health and status endpoints, scanning only the status, shared,
 * util and core.user packages. Message converters start from Spring's defaults, with any Jackson
 * XML converter swapped in place for a JAXB one. Logging and New Relic interceptors are added for
 * every handler. The exception resolver chain reuses those converters. The application context
 * captured in setApplicationContext is read later in configureHandlerExceptionResolvers, so that
 * setter must have run before the resolvers are built.
 */
package com.elverel.app.vizportal.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.shared.NewRelicApiOwnershipInterceptor;
import com.elverel.api.shared.NewrelicInterceptor;
import com.elverel.api.shared.NewrelicTransactionNameInterceptor;
import com.elverel.app.vizportal.LoggingInterceptor;
import com.elverel.core.error.ErrorReporter;
import com.elverel.core.error.TableauExceptionHandlerExceptionResolver;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.xml.Jaxb2RootElementHttpMessageConverter;
import org.springframework.http.converter.xml.MappingJackson2XmlHttpMessageConverter;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.mvc.annotation.ResponseStatusExceptionResolver;
import org.springframework.web.servlet.mvc.method.annotation.ExceptionHandlerExceptionResolver;
import org.springframework.web.servlet.mvc.support.DefaultHandlerExceptionResolver;

/**
 * MVC configuration for the Health API, kept separate from MvcConfig.
 */
@Configuration
@ComponentScan({ "com.elverel.api.status", "com.elverel.api.shared", "com.elverel.api.util",
    "com.elverel.core.user" })
public class HealthStatusConfig extends WebMvcConfigurationSupport {
  private static Logger s_logger = LoggerFactory.getLogger(HealthStatusConfig.class);

  @Autowired
  IAppConfig m_app;

  @Autowired
  ErrorReporter m_errorReporter;

  @Autowired
  LoggingInterceptor m_loggingInterceptor;

  @Autowired
  NewrelicTransactionNameInterceptor m_newrelicTransactionNameInterceptor;
  
  @Autowired
  NewrelicInterceptor m_newrelicTraceUserInterceptor;
  
  @Autowired
  NewRelicApiOwnershipInterceptor m_newRelicApiOwnershipInterceptor;

  // Plain field rather than injected, filled only by setApplicationContext and handed to the
  // exception handler resolver, which needs a context to discover advice beans.
  ApplicationContext m_applicationContext;

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    m_applicationContext = applicationContext;
    // The base class must still receive the context, because its own bean methods, such as
    // mvcContentNegotiationManager, depend on it.
    super.setApplicationContext(applicationContext);
  }

  @Override
  public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
    s_logger.debug("Configuring message converters for the Health API");
    // The defaults are appended explicitly because the swap below runs inside this method; on an
    // empty list there would be nothing to swap.
    super.addDefaultHttpMessageConverters(converters);
    super.configureMessageConverters(converters);
    // Runs last so it sees every converter added above, including those the defaults contributed.
    ensureXmlMessageConverterIsJaxb(converters);
  }

  // Replaces by index, so the JAXB converter keeps the Jackson converter's position and
  // precedence; every match is replaced, and a list without one is left unchanged.
  private void ensureXmlMessageConverterIsJaxb(List<HttpMessageConverter<?>> converters) {
    for (int i = 0; i < converters.size(); i++) {
      if (converters.get(i) instanceof MappingJackson2XmlHttpMessageConverter) {
        converters.set(i, new Jaxb2RootElementHttpMessageConverter());
      }
    }
  }

  @Override
  public void addInterceptors(InterceptorRegistry registry) {
    s_logger.debug("Adding interceptors for the Health API");
    // No path patterns are given, so each of these four applies to all handlers; preHandle runs in
    // registration order and afterCompletion in reverse.
    registry.addInterceptor(m_loggingInterceptor);
    registry.addInterceptor(m_newrelicTransactionNameInterceptor);
    registry.addInterceptor(m_newrelicTraceUserInterceptor);
    registry.addInterceptor(m_newRelicApiOwnershipInterceptor);
    super.addInterceptors(registry);
  }

  @Override
  public void configureHandlerExceptionResolvers(List<HandlerExceptionResolver> exceptionResolvers) {
    s_logger.debug("Configuring Exception Handler Resolvers for the Health API");

    // The custom resolver is given the error reporter so handled exceptions can be reported as
    // well as turned into responses.
    ExceptionHandlerExceptionResolver exceptionHandlerExceptionResolver =
        new TableauExceptionHandlerExceptionResolver(m_errorReporter);

    // All setters must run before afterPropertiesSet, which builds the resolver's argument
    // resolvers and return value handlers from whatever is set at that moment.
    exceptionHandlerExceptionResolver.setApplicationContext(m_applicationContext);
    exceptionHandlerExceptionResolver.setContentNegotiationManager(mvcContentNegotiationManager());
    // getMessageConverters returns the list produced by configureMessageConverters above, so error
    // bodies are written with the same converters, JAXB swap included.
    List<HttpMessageConverter<?>> converters = getMessageConverters();
    exceptionHandlerExceptionResolver.setMessageConverters(converters);
    exceptionHandlerExceptionResolver.afterPropertiesSet();
    // Order matters: the first resolver that handles the exception wins, so exception handler
    // methods come first, then @ResponseStatus annotations, then Spring's standard status mapping.
    exceptionResolvers.add(exceptionHandlerExceptionResolver);
    exceptionResolvers.add(new ResponseStatusExceptionResolver());
    exceptionResolvers.add(new DefaultHandlerExceptionResolver());
  }
}
