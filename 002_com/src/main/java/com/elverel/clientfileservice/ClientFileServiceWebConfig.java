package com.elverel.clientfileservice;

import com.elverel.files.PropertiesFile;
import com.elverel.service.ServiceEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * The client file service's web server: Tomcat on the host and port of the service's
 * clientfileservice.properties (written by configure into its config folder), with one
 * dispatcher servlet for the service's controllers.
 */
@Configuration
@EnableWebMvc
public class ClientFileServiceWebConfig {

    @Bean
    public TomcatServletWebServerFactory webServerFactory(ServiceEnvironment serviceEnvironment) throws IOException {
        Properties properties = PropertiesFile.loadOrDefault(
                serviceEnvironment.getConfigDir().resolve(ClientFileService.APPLICATION_PROPERTIES));
        TomcatServletWebServerFactory factory = new TomcatServletWebServerFactory(
                Integer.parseInt(properties.getProperty("clientfileservice.port")));
        factory.setAddress(InetAddress.getByName(properties.getProperty("host")));
        return factory;
    }

    @Bean
    public DispatcherServlet dispatcherServlet() {
        return new DispatcherServlet();
    }
}
