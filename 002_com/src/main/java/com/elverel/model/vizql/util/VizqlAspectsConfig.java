/*
 * Exposes the single instances of three aspects as Spring beans. Each method returns
 * Aspects.aspectOf(...) instead of constructing an aspect, so Spring injects into the same
 * instance that the AspectJ runtime uses.
 */
package com.elverel.model.vizql.util;

import org.aspectj.lang.Aspects;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class VizqlAspectsConfig {

  Logger m_logger = LoggerFactory.getLogger(VizqlAspectsConfig.class);

  @Bean
  public WithSessionAspect withSessionAspect() {
    m_logger.debug("Instantiating WithSessionAspect");
    return Aspects.aspectOf(WithSessionAspect.class);
  }

  @Bean
  public WithLayoutAspect withLayoutAspect() {
    m_logger.debug("Instantiating WithLayoutAspect");
    return Aspects.aspectOf(WithLayoutAspect.class);
  }

  @Bean
  public WithViewAspect withViewAspect() {
    m_logger.debug("Instantiating WithViewAspect");
    return Aspects.aspectOf(WithViewAspect.class);
  }
  
}
