/*
 * Adds one LoggingInterceptor to the Spring MVC interceptor registry with no path patterns, so it
 * applies to every handled request.
 */
package com.elverel.allegro.app.config;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Component
public class LoggingInterceptorRegistrar extends WebMvcConfigurerAdapter {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new LoggingInterceptor());
    }
}
