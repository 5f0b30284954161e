package com.elverel.allegro.app;

import com.elverel.allegro.app.config.AllegroConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.JdbcTemplateAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.PropertySource;

/**
 * JDBC, transaction and JPA auto-configuration are excluded so that no DataSource is built by
 * default; AllegroDBConfig supplies one when its property is set. The server has no security setup
 * of its own (its clients send an API key or a signature to the gateway in front of it), so Spring
 * Security's auto-configuration is excluded too. Among the property files, later
 * ones override earlier ones, and missing files are skipped.
 */
@SpringBootApplication(scanBasePackages = "com.elverel.allegro",
        exclude = {
                DataSourceAutoConfiguration.class,
                DataSourceTransactionManagerAutoConfiguration.class,
                HibernateJpaAutoConfiguration.class,
                JdbcTemplateAutoConfiguration.class,
                SecurityAutoConfiguration.class,
                UserDetailsServiceAutoConfiguration.class
        }
)
@PropertySource(value = {
        "classpath:default.properties",
        "${config.properties}",
        "${connections.properties}"
}, ignoreResourceNotFound = true)
@EnableConfigurationProperties(AllegroConfig.class)
public class Main {

  public static void main(String[] args) {
    SpringApplication.run(Main.class, args);
  }
}
