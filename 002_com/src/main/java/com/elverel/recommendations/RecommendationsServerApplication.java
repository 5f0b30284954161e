package com.elverel.recommendations;

import com.vallalor.core.config.IAppConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * Beans are scanned only from these packages. JPA repositories are looked up only in the
 * repository package.
 */
@SpringBootApplication(scanBasePackages = {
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
    "com.elverel.model.workgroup.recommendations.proxies"})
@EnableJpaRepositories(basePackages = "com.elverel.recommendations.repository")
public class RecommendationsServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(RecommendationsServerApplication.class, args);
    }

    @Bean
    public IAppConfig configuration() {
        return new SpringAppConfig();
    }
}
