package com.elverel.tabadmin.util;

import com.elverel.tabadmin.configuration.IConfigurationSettings;

/**
 * Gives configuration code the secrets that are kept outside the configuration, in a remote
 * secret store ({@value #SECRETS_PROVIDER_ENABLED} on). The secrets go into a copy of the
 * configuration only, so they are never written back with it. This program holds no client for a
 * remote secret store: a configuration that asks for one is refused, and one that does not gets
 * its own values.
 */
public final class RemoteConfigSecretsHelper {
    public static final String SECRETS_PROVIDER_ENABLED = "secretsprovider.client.enabled";

    /** Work that reads a configuration that holds the remote secrets. */
    @FunctionalInterface
    public interface IConfigConsumer<E extends Exception> {
        void accept(IConfigurationSettings configWithRemoteSecrets) throws E;
    }

    private RemoteConfigSecretsHelper() {
    }

    /**
     * A copy of the configuration with the remote secrets added.
     *
     * @throws IllegalStateException when the configuration asks for the remote secret store
     */
    public static IConfigurationSettings addRemoteConfigSecretsToConfig(IConfigurationSettings config) {
        if (Boolean.parseBoolean(String.valueOf(config.get(SECRETS_PROVIDER_ENABLED)).trim())) {
            throw new IllegalStateException(SECRETS_PROVIDER_ENABLED
                + " is on, but this installation has no client for a remote secret store");
        }
        return config.newCopy();
    }

    /** Runs the work with a copy of the configuration that holds the remote secrets. */
    public static <E extends Exception> void doWithRemoteConfigSecrets(IConfigurationSettings config,
                                                                       IConfigConsumer<E> work) throws E {
        work.accept(addRemoteConfigSecretsToConfig(config));
    }
}
