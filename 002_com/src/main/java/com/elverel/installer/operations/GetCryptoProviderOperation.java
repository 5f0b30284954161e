/*
 * Builds a configuration crypto provider from the configuration keys the server returns and hands
 * it to the consumer supplied at construction. perform gets a client, requests the configuration,
 * and passes the response's keys to CryptoProviderFactory. An IOException from building the
 * provider is rethrown as a RuntimeException with the original as its cause.
 */
package com.elverel.installer.operations;

import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.webapp.viewmodels.TsmResponse;

import java.io.IOException;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Attempts to get a crypto provider
 *
 */
public class GetCryptoProviderOperation extends Operation<Void> {
  private static Logger s_logger = LoggerFactory.getLogger(GetCryptoProviderOperation.class);
  private final ServerApiFactory m_serverApiFactory;

  /**
   * Receives the built provider; the operation itself keeps no reference, so the caller decides
   * where the provider goes.
   */
  private final Consumer<IConfigurationCryptoProvider> m_cryptoProviderConsumer;

  /**
   * @param configuration
   *          The configuration to use.
   * @param serverApiFactory
   *          A factory that will create clients that can communicate with the server.
   */
  public GetCryptoProviderOperation(InstallerConfiguration configuration,
      ServerApiFactory serverApiFactory, Consumer<IConfigurationCryptoProvider> cryptoProviderConsumer) {
    super(configuration);
    m_serverApiFactory = serverApiFactory;
    m_cryptoProviderConsumer = cryptoProviderConsumer;
  }

  @Override
  public void perform() {
    ServerApi serverApi = m_serverApiFactory.getClient();
    TsmResponse response = serverApi.getRequestedConfiguration();
    try {
      // The consumer is called only when construction succeeds; if the factory throws, it is never
      // invoked.
      m_cryptoProviderConsumer.accept(CryptoProviderFactory.constructConfigurationCryptoProviderFromConfigMap(response.getConfigKeys()));
    } catch(IOException e) {
      throw new RuntimeException("Failed to construct a crypto provider.", e);
    }
  }
}
