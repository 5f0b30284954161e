/*
 * Exposes configuration as an IAppConfig bean that reads the Spring environment. A property file
 * located by the config.properties placeholder is loaded into that environment through an
 * encrypted-property factory.
 */
package com.elverel.tdfs.filestore.app;

import com.vallalor.config.secrets.SecretsRetrievalConfiguration;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.spring.AppConfigSpringEnvironmentAdapter;
import com.elverel.core.configuration.spring.EncryptedPropertySourceFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.ConfigurableEnvironment;

@Configuration
@PropertySource(
    name = "config-properties",
    value= "${config.properties}",
    factory = EncryptedPropertySourceFactory.class)
public class AppConfigContext {

  /**
   * Requiring secretsConfig makes Spring create that bean before this one; the adapter itself only
   * wraps env.
   */
  @Autowired
  @Bean
  public IAppConfig appImpl(final ConfigurableEnvironment env,
      final SecretsRetrievalConfiguration secretsConfig) {
    return new AppConfigSpringEnvironmentAdapter(env);
  }

  /**
   * Static so this post-processor can resolve ${...} placeholders without instantiating this class
   * early.
   */
  @Bean
  public static PropertySourcesPlaceholderConfigurer placeHolderConfigurer() {
    return new PropertySourcesPlaceholderConfigurer();
  }
}
