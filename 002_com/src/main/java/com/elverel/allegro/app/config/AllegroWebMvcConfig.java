/*
 * Registers the request-context interceptor for all handler paths, so each MVC request gets an
 * allegro_context attribute before its controller runs. @EnableWebMvc puts MVC setup under this
 * class rather than Spring Boot's defaults.
 */
package com.elverel.allegro.app.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
@EnableWebMvc
@ComponentScan(basePackages = {"com.elverel.allegro"})
public class AllegroWebMvcConfig extends WebMvcConfigurerAdapter {

  @Override
  public void addInterceptors(InterceptorRegistry registry) {
    registry.addInterceptor(new AllegroContextSetterInterceptor());
  }
}
