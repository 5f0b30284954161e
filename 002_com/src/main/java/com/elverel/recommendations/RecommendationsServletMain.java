/*
 * Lets a servlet container that deploys the service as a WAR start the same Spring Boot
 * application, with RecommendationsServerApplication as its configuration source.
 */
package com.elverel.recommendations;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

public class RecommendationsServletMain extends SpringBootServletInitializer {
  protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
    return application.sources(RecommendationsServerApplication.class);
  }
}
