/*
 * Configures the backgrounder web tier. It scans the backgrounder package for controllers while
 * skipping the config and runner packages. It adds an interceptor that marks responses as not
 * storable by caches, and registers a multipart resolver for file-upload requests.
 */
package com.elverel.backgrounder.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.http.CacheControl;
import org.springframework.stereotype.Controller;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.mvc.WebContentInterceptor;

/**
 * Contains the MVC configuration for the backgrounder web tier.
 */
@Configuration
@ComponentScan(value = "com.elverel.backgrounder",
        includeFilters = { @ComponentScan.Filter(type = FilterType.ANNOTATION, value = Controller.class) },
        excludeFilters = {
                @ComponentScan.Filter(type = FilterType.REGEX, pattern = { "com\\.elverel\\.backgrounder\\.config.*", "com\\.elverel\\.backgrounder\\.runner.*" }) })
public class MvcConfig extends WebMvcConfigurationSupport {
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Added ahead of the interceptors that the superclass registers.
        registry.addInterceptor(webContentInterceptor());
        super.addInterceptors(registry);
    }

    @Bean
    public HandlerInterceptor webContentInterceptor() {
        WebContentInterceptor webContentInterceptor = new WebContentInterceptor();
        // Zero seconds plus no-store sends Cache-Control: no-store, so browsers and proxies keep
        // no copy of the responses.
        webContentInterceptor.setCacheSeconds(0);
        webContentInterceptor.setCacheControl(CacheControl.noStore());
        return webContentInterceptor;
    }

    // DispatcherServlet looks this up by the bean name multipartResolver, which comes from the
    // method name; it parses multipart requests with Apache Commons FileUpload.
    @Bean
    public MultipartResolver multipartResolver() {
        return new CommonsMultipartResolver();
    }

}
