package com.elverel.domain.online.services;

import com.vallalor.core.config.IAppConfig;

import java.net.URI;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Factory for the TAS "Zeus" client.
 *
 */
@Component
public class ZeusClientFactory implements IZeusClientFactory {

  /**
   * s_client is static, so every instance and the static getter share one client.
   */
  private static Logger s_logger = LoggerFactory.getLogger(ZeusNoneClient.class);
  private static volatile IZeusClient s_client = null;

  /**
   * Returns the shared Zeus client, creating it on first use. A ZeusNoneClient is used if the rest
   * client cannot be created.
   */
  @Override
  public IZeusClient getZeusClient(String configUrl, String user, String pass) {
    // Arguments only take effect on the first call; later calls return the existing client and
    // ignore them.
    if (s_client == null) {
      initZeusClient(getBaseUrl(configUrl), user, pass);
    }
    return s_client;
  }

  /**
   * Get the Zeus client. App configuration info is needed to get the end URI.
   *
   * @return Client
   */
  public static IZeusClient getZeusClient(IAppConfig app) {
    if (s_client == null) {
      String baseUrl = getBaseUrl(app.getString("saasfulfillment.baseurl"));
      String serviceUser = app.getString("saasfulfillment.serviceuser");
      String servicePass = app.getString("saasfulfillment.servicepassword");

      initZeusClient(baseUrl, serviceUser, servicePass);
    }
    return s_client;
  }

  private static synchronized void initZeusClient(String baseUrl,
                                                  String serviceUser,
                                                  String servicePass) {
    if (s_client != null) {
      return;
    }
    try {
      // Any construction failure, including null settings rejected by ZeusRestClient, yields the
      // ZeusNoneClient.
      s_client = new ZeusRestClient(baseUrl, serviceUser, servicePass);
    } catch (Exception e) {
      s_logger.warn("failed to create ZeusRestClient; instead, use ZeusNoneClient", e);
      s_client = new ZeusNoneClient();
    }
  }

  /** Reduces the URL to protocol, host and port; returns it unchanged if it cannot be parsed. */
  private static String getBaseUrl(String urlString) {
    try {
      URL url = URI.create(urlString).toURL();

      int port = url.getPort();
      String baseUrl = url.getProtocol() + "://" + url.getHost();
      if (port >= 0) {
        baseUrl += ":" + port;
      }
      baseUrl += "/";
      return baseUrl;
    } catch (Exception e) {
      return urlString;
    }
  }

}
