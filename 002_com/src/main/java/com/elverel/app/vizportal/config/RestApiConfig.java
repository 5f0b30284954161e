/*
 * Spring MVC configuration for the REST API: Spring calls each override while assembling the
 * dispatcher, and each adds beans found by the component scan. Requests pass through the
 * interceptors in registration order, get controller parameters from the custom argument
 * resolvers, and have bodies read and written by the two custom converters ahead of the framework
 * defaults, with any Jackson XML converter swapped for JAXB. Paths match case-insensitively and
 * tolerate suffixes and trailing slashes, and responses default to XML. Config flags gate CORS and
 * throttling, and failures go to a resolver built here that reports through m_errorReporter.
 */
package com.elverel.app.vizportal.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.util.GranteeTypeResolver;
import com.elverel.api.rest.util.RestApiAuthenticatedUserInterceptor;
import com.elverel.api.rest.util.RestApiDataExportParamsResolver;
import com.elverel.api.rest.util.RestApiFieldsResolver;
import com.elverel.api.rest.util.RestApiFilterQueryResolver;
import com.elverel.api.rest.util.RestApiJsonMessageConverter;
import com.elverel.api.rest.util.RestApiMessageConverter;
import com.elverel.api.rest.util.RestApiMultipartResolver;
import com.elverel.api.rest.util.RestApiPagingParamsResolver;
import com.elverel.api.rest.util.RestApiSortFieldsResolver;
import com.elverel.api.rest.util.RestApiVersionResolver;
import com.elverel.api.rest.vizexport.util.RestApiCrosstabParamsResolver;
import com.elverel.api.rest.vizexport.util.RestApiImageParamsResolver;
import com.elverel.api.rest.vizexport.util.RestApiPdfResolver;
import com.elverel.api.rest.vizexport.util.RestApiPowerPointParamsResolver;
import com.elverel.api.shared.LanguageCodeAttributeAnnotationResolver;
import com.elverel.api.shared.NewRelicApiOwnershipInterceptor;
import com.elverel.api.shared.NewrelicInterceptor;
import com.elverel.api.shared.NewrelicTransactionNameInterceptor;
import com.elverel.api.shared.ThrottlingInterceptor;
import com.elverel.app.vizportal.LoggingInterceptor;
import com.elverel.core.error.ErrorReporter;
import com.elverel.core.error.TableauExceptionHandlerExceptionResolver;
import com.elverel.core.spring.FeatureControlInterceptor;
import com.elverel.core.user.AuthenticatedUserArgumentResolver;
import com.elverel.nativeapi.interceptors.NativeLoggingInterceptor;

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
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.xml.Jaxb2RootElementHttpMessageConverter;
import org.springframework.http.converter.xml.MappingJackson2XmlHttpMessageConverter;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.mvc.annotation.ResponseStatusExceptionResolver;
import org.springframework.web.servlet.mvc.support.DefaultHandlerExceptionResolver;

/**
 * REST API configuration.
 */
@Configuration
@ComponentScan(
{
		"com.elverel.api.rest",
		"com.elverel.api.shared",
		"com.elverel.api.util",
		"com.elverel.core.spring",
		"com.elverel.api.throttling" })
public class RestApiConfig extends WebMvcConfigurationSupport
{
	// Supplies the flags read at configuration time: CORS in addCorsMappings and throttling in
	// addInterceptors.
	@Autowired
	IAppConfig m_app;
	@Autowired
	ErrorReporter m_errorReporter;
	private static Logger s_logger = LoggerFactory.getLogger(RestApiConfig.class);

	// Each resolver field is added in addArgumentResolvers; m_languageCodeResolver and
	// m_versionResolver are also given to the exception resolver.
	@Autowired
	RestApiVersionResolver m_versionResolver;
	@Autowired
	GranteeTypeResolver m_granteeTypeResolver;
	@Autowired
	RestApiPagingParamsResolver m_paginationResolver;
	@Autowired
	RestApiMultipartResolver m_multipartResolver;
	@Autowired
	AuthenticatedUserArgumentResolver m_authUserResolver;
	@Autowired
	LanguageCodeAttributeAnnotationResolver m_languageCodeResolver;
	@Autowired
	RestApiFilterQueryResolver m_filterQueryResolver;
	
	@Autowired
	RestApiSortFieldsResolver m_sortFieldsResolver;
	
	@Autowired
	RestApiImageParamsResolver m_imageParamsResolver;
	@Autowired
	RestApiFieldsResolver m_fieldsResolver;
	@Autowired
	RestApiPdfResolver m_pdfParamResolver;

	@Autowired
	RestApiPowerPointParamsResolver m_powerPointParamsResolver;
	@Autowired
	RestApiCrosstabParamsResolver m_crosstabParamsResolver;
	@Autowired
	RestApiDataExportParamsResolver m_dataParamResolver;

	@Autowired
	RestApiJsonMessageConverter m_jsonMessageConverter;
	@Autowired
	RestApiMessageConverter m_messageConverter;
	@Autowired
	LoggingInterceptor m_loggingInterceptor;
	@Autowired
	NewrelicTransactionNameInterceptor m_newrelicTransactionNameInterceptor;
	@Autowired
	RestApiAuthenticatedUserInterceptor m_authenticatedUserInterceptor;
	@Autowired
	ThrottlingInterceptor m_throttlingInterceptor;
	@Autowired
	NewrelicInterceptor m_newrelicTraceUserInterceptor;
	@Autowired
	FeatureControlInterceptor m_featureControlInterceptor;
	@Autowired
	NewRelicApiOwnershipInterceptor m_newRelicApiOwnershipInterceptor;
	
	// Kept so configureHandlerExceptionResolvers can pass it to a resolver created with new, which
	// the container does not populate itself.
	private ApplicationContext m_applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
	{
		m_applicationContext = applicationContext;
		super.setApplicationContext(applicationContext);
	}

	// Spring consults custom resolvers after its built-in ones, and the first resolver whose
	// supportsParameter accepts a parameter handles it, so this order decides between resolvers
	// that overlap.
	@Override
	public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers)
	{
		s_logger.debug("Adding argument resolvers");

		argumentResolvers.add(m_authUserResolver);
		argumentResolvers.add(m_languageCodeResolver);
		argumentResolvers.add(m_versionResolver);
		argumentResolvers.add(m_granteeTypeResolver);
		argumentResolvers.add(m_paginationResolver);
		argumentResolvers.add(m_filterQueryResolver);
		argumentResolvers.add(m_sortFieldsResolver);
		argumentResolvers.add(m_imageParamsResolver);
		argumentResolvers.add(m_fieldsResolver);
		argumentResolvers.add(m_pdfParamResolver);
		argumentResolvers.add(m_powerPointParamsResolver);
		argumentResolvers.add(m_crosstabParamsResolver);
		argumentResolvers.add(m_dataParamResolver);
	}
	
	@Override
	public void addCorsMappings(CorsRegistry registry)
	{	
		// When the flag is false no mapping is registered, so this configuration adds no CORS
		// response headers.
		Boolean corsEnabled = m_app.getBool("vizportal.rest_api.cors.enabled");
		if (!corsEnabled) {
			return;
		}
		String allowedOrigins = m_app.getString("vizportal.rest_api.cors.allow_origin");
		// An empty origin setting also leaves CORS off.
		if (allowedOrigins.isEmpty()) {
			return;
		}
		// The pattern removes spaces around each comma, so "A , B,C" yields the three origins A, B
		// and C.
		String[] origins = allowedOrigins.split("\\s*,\\s*"); 
		
		s_logger.debug("CORS for REST API enabled");
		// Covers every path, allows only these four methods and two request headers, sends no
		// credentials, and lets browsers cache a preflight answer for 60 seconds.
		registry
	    .addMapping("/**")
	    .allowedOrigins(origins)
	    .allowedMethods("GET", "POST", "PUT", "DELETE")
	    .allowedHeaders("X-Tableau-Auth", "content-type")
	    .allowCredentials(false).maxAge(60);
	}

	// Listing the custom converters first lets them win, since Spring uses the first converter
	// that accepts the type and media type.
	@Override
	public void configureMessageConverters(List<HttpMessageConverter<?>> converters)
	{
		s_logger.debug("Configuring message converters");

		converters.add(m_jsonMessageConverter);
		converters.add(m_messageConverter);

		// Spring adds its defaults only when this list comes back empty, so they must be added
		// explicitly once the custom ones are in.
		super.addDefaultHttpMessageConverters(converters);
		super.configureMessageConverters(converters);

		ensureXmlMessageConverterIsJaxb(converters);
	}

	// Swaps each Jackson XML converter in place for a new JAXB one, keeping position and list
	// size; with none present nothing changes.
	private void ensureXmlMessageConverterIsJaxb(List<HttpMessageConverter<?>> converters)
	{
		for (int i = 0; i < converters.size(); i++)
		{
			if (converters.get(i) instanceof MappingJackson2XmlHttpMessageConverter)
				// Replace Jackson XML converter with JAXB version
				converters.set(i, new Jaxb2RootElementHttpMessageConverter());
		}
	}

	// Pre-handle steps run in this registration order and completion steps in reverse, so moving
	// an entry changes what later interceptors can rely on.
	@Override
	public void addInterceptors(InterceptorRegistry registry)
	{
		s_logger.debug("Adding interceptors");
		registry.addInterceptor(m_loggingInterceptor);
		registry.addInterceptor(m_newrelicTransactionNameInterceptor); 
		registry.addInterceptor(m_authenticatedUserInterceptor);
		registry.addInterceptor(m_newRelicApiOwnershipInterceptor);
		
		// Read when the interceptor list is built, not per request.
		if (m_app.getBool("vizportal.rest_api.throttling.enabled"))
		{
			registry.addInterceptor(m_throttlingInterceptor);
		}
		registry.addInterceptor(m_newrelicTraceUserInterceptor);
		registry.addInterceptor(m_featureControlInterceptor);
		registry.addInterceptor(new NativeLoggingInterceptor());
		super.addInterceptors(registry);
	}

	// Because this list is filled, Spring skips its own default exception resolvers, so these
	// three form the whole chain, tried in order.
	@Override
	public void configureHandlerExceptionResolvers(List<HandlerExceptionResolver> exceptionResolvers)
	{
		s_logger.debug("Configuring Exception Handler Resolvers");

		// Built by hand rather than as a bean, so the context, negotiation manager, resolvers and
		// converters must be set before afterPropertiesSet.
		TableauExceptionHandlerExceptionResolver exceptionHandlerExceptionResolver = new TableauExceptionHandlerExceptionResolver(m_errorReporter);
		exceptionHandlerExceptionResolver.setApplicationContext(m_applicationContext);
		exceptionHandlerExceptionResolver.setContentNegotiationManager(mvcContentNegotiationManager());

		// Only these two custom resolvers reach exception handler methods; the others registered
		// for controllers do not.
		List<HandlerMethodArgumentResolver> argumentResolvers = new ArrayList<>();
		// In case global exception handlers require language code or version parameters
		argumentResolvers.add(m_languageCodeResolver);
		argumentResolvers.add(m_versionResolver);

		exceptionHandlerExceptionResolver.setCustomArgumentResolvers(argumentResolvers);

		// Message converters
		List<HttpMessageConverter<?>> converters = getMessageConverters();
		converters.add(m_messageConverter);
		exceptionHandlerExceptionResolver.setMessageConverters(converters);

		// Must come after the setters: it installs the default argument and return handlers around
		// the custom ones and scans the context for exception-handling advice.
		exceptionHandlerExceptionResolver.afterPropertiesSet();

		exceptionResolvers.add(exceptionHandlerExceptionResolver);
		exceptionResolvers.add(new ResponseStatusExceptionResolver());
		exceptionResolvers.add(new DefaultHandlerExceptionResolver());

	}

	// Publishes the injected resolver under the bean name multipartResolver, the name the
	// dispatcher servlet looks up for multipart requests.
	@Bean
	public MultipartResolver multipartResolver()
	{
		return m_multipartResolver;
	}
	
	@Override
	public void configurePathMatch(PathMatchConfigurer configurer) 
	{
		// Suffix matching lets "/x.json" reach a handler mapped to "/x", and trailing-slash
		// matching lets "/x/" reach it too.
		configurer.setUseSuffixPatternMatch(true);
		configurer.setUseTrailingSlashMatch(true);
		
		// Case-insensitive matching makes "/Abc" and "/abc" hit the same handler.
		AntPathMatcher caseInsensitivePathMatcher = new AntPathMatcher();
		caseInsensitivePathMatcher.setCaseSensitive(false);
		
		configurer.setPathMatcher(caseInsensitivePathMatcher);
	}
	
	@Override
	public void configureContentNegotiation(ContentNegotiationConfigurer configurer)
	{
		// Only extensions registered with the negotiation manager set a format, a format query
		// parameter is ignored, and the Accept header is honored before the XML default applies.
		configurer.useRegisteredExtensionsOnly(true)
			.favorParameter(false)
			.ignoreAcceptHeader(false)
			.defaultContentType(MediaType.APPLICATION_XML) ; //by default all return data will be in XML format
	}
	
}
