/*
 * Boots the recommendations service as a Spring Boot application: it scans the listed packages,
 * loads an XML bean context and JPA repositories, then adjusts two settings before run. It also
 * registers an IAppConfig bean backed by Spring's Environment.
 */
package com.elverel.recommendations;

import com.vallalor.core.config.IAppConfig;

import java.util.Collections;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.freemarker.FreeMarkerAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ImportResource;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * FreeMarker auto-configuration is excluded, so no template engine is set up; a class outside
 * these packages is not picked up unless the XML context or a bean method defines it.
 */
@SpringBootApplication(exclude = FreeMarkerAutoConfiguration.class, scanBasePackages = {
    "com.elverel.recommendations",
    "com.elverel.telemetry",
    "com.elverel.domain.authorization",
    "com.vallalor.crypto",
    "com.vallalor.service.discovery",
    "com.vallalor.grpc",
    "com.vallalor.microservices.context",
    "com.elverel.domain.recommendations",
    "com.vallalor.datamonitoring",
    "com.vallalor.messagebus",
    "com.elverel.automatedinsights",
    "com.elverel.domain", "com.elverel.model.auditing", "com.elverel.model.repository", "com.elverel.model.workgroup",
    "com.elverel.auditing", "com.elverel.connectors", "com.elverel.core", "com.elverel.data", "com.elverel.datacatalogclient",
    "com.elverel.metrics", "com.elverel.nativeapi", "com.elverel.product.usage.analytics", "com.elverel.resource",
    "com.elverel.search", "com.elverel.sos", "com.elverel.tdfs.client", "com.elverel.tokenbucket.spring",
    "com.elverel.web.utils", "com.vallalor.threadutils"})
@ImportResource("classpath:META-INF/recommendations/recommendations-context.xml")
@EnableJpaRepositories(basePackages = "com.elverel.recommendations.repository")
public class RecommendationsServerApplication {

    // Both settings must be applied before run, which builds the context; default properties have
    // the lowest precedence, so any other property source can still set that key.
    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(RecommendationsServerApplication.class);
        // the portal's domain services of its scan refer to each other through their fields
        application.setAllowCircularReferences(true);
        // and their repositories are not proxied for exception translation, as in the web applications
        application.setDefaultProperties(Collections.singletonMap("spring.dao.exceptiontranslation.enabled", "false"));
        application.run(args);
    }

    // SpringAppConfig is also a scanned component, so this adds a second instance named
    // configuration; its @Autowired environment field is still injected because Spring processes
    // objects returned by @Bean methods.
    @Bean
    public IAppConfig configuration() {
        return new SpringAppConfig();
    }
}
