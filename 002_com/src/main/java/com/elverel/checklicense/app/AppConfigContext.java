package com.elverel.checklicense.app;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.spring.AppConfigSpringEnvironmentAdapter;
import com.elverel.core.configuration.spring.EncryptedPropertySourceFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.cache.support.NoOpCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * <p>Spring Configuration class for the checklicense process.
 * Responsible for creation of the IAppConfig that is used to read configuration dynamically from Spring properties.
 * **/
@Configuration
@PropertySources(value = {
@PropertySource(
    name = "config-properties",
    value = "${config.properties}",
    factory = EncryptedPropertySourceFactory.class
),
@PropertySource(
    name = "connections-properties",
    value = "${connections.properties}"
)})
public class AppConfigContext
{
   // The environment passed in already holds the two property sources declared above, so the
   // adapter reads workgroup.yml values and connection settings through it.
   @Autowired
   @Bean
   public IAppConfig appImpl(ConfigurableEnvironment environment)
   {
      return new AppConfigSpringEnvironmentAdapter(environment);
   }

   // Declared static because this is a bean factory post-processor: Spring can then create it
   // before this configuration class, and ${...} placeholders in bean definitions are resolved.
   @Bean
   public static PropertySourcesPlaceholderConfigurer placeHolderConfigurer() {
      return new PropertySourcesPlaceholderConfigurer();
   }

   /**
    * A cache manager that does nothing, so no results are cached.
    */
   @Bean
   public CacheManager cacheManager() {
      return new NoOpCacheManager();
   }
}
