package com.vallalor.config.secrets;

import org.springframework.context.annotation.Configuration;

/**
 * The configuration that makes the application's secrets available before the application
 * configuration ({@code IAppConfig}) is built: the application configurations take it as a
 * parameter of their {@code appImpl} bean so that it is set up first. Here the secrets are the
 * encrypted values of the configuration file, which the encrypted property source of each
 * application decrypts when the file is read; nothing more is fetched.
 */
@Configuration
public class SecretsRetrievalConfiguration {
}
