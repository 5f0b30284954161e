/*
 * Declares Spring beans for service discovery: a client registered against a LegacyServiceRegistry
 * that is built from the IAppConfig bean, and a generic registration holder.
 */
package com.elverel.checklicense.app;

import com.vallalor.core.config.IAppConfig;
import com.elverel.config.LegacyServiceRegistry;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Class to keep bean definitions related to creating ServiceDiscoveryClient instances.
 */
@Configuration
public class ServiceDiscoveryContext
{
   @Bean
   public ServiceDiscoveryClient serviceDiscoveryClient(IAppConfig app)
   {
      ServiceDiscoveryClient client = new ServiceDiscoveryClient();
      // Registration needs the IAppConfig bean, so that bean must be defined in the same context.
      client.register(new LegacyServiceRegistry(app), null);
      return client;
   }


   @Bean
   public ServiceRegistrationHolder registrationHolder() 
   {
      return ServiceRegistrationHolder.createGenericHolder();
   }
}
