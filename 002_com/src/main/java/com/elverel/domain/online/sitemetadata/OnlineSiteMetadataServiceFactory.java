/*
 * Spring configuration that chooses the site metadata service the application gets. When both the
 * SaaS switch and the metadata feature flag are on, it reads the fulfillment endpoint,
 * credentials, server instance id and cache lifetime from app config and builds a Zeus-backed
 * service. It wraps that service in the caching service if a cache initializer bean exists.
 * Otherwise it returns the null service, which answers every lookup with null.
 */
package com.elverel.domain.online.sitemetadata;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.caching.ICacheInitializer;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OnlineSiteMetadataServiceFactory {

  // If this feature flag is enabled, a ZeusSiteMetadataService will be created.
  // If this feature is disabled, a NullOnlineSiteMetadataService will be created.
  private static final String FF_ONLINE_SITE_METADATA_ENABLED = "features.OnlineSiteMetadataEnabled";

  /**
   * One day in seconds, 24*60*60 = 86400, used only when no default_cache_ttl is configured.
   */
  private static final int DEFAULT_METADATA_TTL_SECONDS = 24*60*60;

  private static final Logger LOGGER = LoggerFactory.getLogger(OnlineSiteMetadataServiceFactory.class);

  @Bean
  IOnlineSiteMetadataService onlineSiteMetadataService(
      @Autowired(required = false) ICacheInitializer cacheInitializer,
      final IAppConfig app
  ) {
    final IOnlineSiteMetadataService service;

    // Both checks must pass; the flag alone on an install without SaaS enabled still yields the
    // null service.
    if (app.getBool("saas.enabled") &&
        FeatureFlags.isFeatureFlagSet(app, FF_ONLINE_SITE_METADATA_ENABLED)) {
      final String endpoint = getZeusEndpoint(app);
      final String user = app.getString("saasfulfillment.serviceuser");
      final String pass = app.getString("saasfulfillment.servicepassword");
      final String serverInstanceId = app.getString("saas.logical_server_instance_id");
      final Integer cacheTtl = app
          .getProperty("saasfulfillment.default_cache_ttl", Integer.class)
          .orElse(DEFAULT_METADATA_TTL_SECONDS);

      // The password is read above but is not part of this log line.
      LOGGER.info("Using ZeusSiteMetadataService with endpoint={}, user={}, serverInstanceId={}",
          endpoint, user, serverInstanceId);

      final IOnlineSiteMetadataService zeusService = new ZeusSiteMetadataService(
          endpoint,
          user,
          pass,
          serverInstanceId
      );

      if (cacheInitializer != null) {
        service = new CachingOnlineSiteMetadataService(zeusService, cacheInitializer, cacheTtl);
      } else {
        service = zeusService;
      }
    } else {
      LOGGER.info("Using NullOnlineSiteMetadataService");
      service = new NullOnlineSiteMetadataService();
    }

    return service;
  }

  // The zeus endpoint should just be the base url of the RPC endpoint + the doc root
  // Note: base url will likely have the rpc endpoint as a trailing path which needs to be trimmed off via resolution
  // here directly
  private String getZeusEndpoint(IAppConfig app) {
    try {
      final URI rpcUri = new URI(app.getString("saasfulfillment.baseurl"));
      // Resolving "/" keeps the scheme and authority and replaces the whole path. A base URL
      // ending in an RPC path such as /x/rpc therefore becomes the server root with a trailing
      // slash.
      return rpcUri.resolve("/").toString();
    } catch (URISyntaxException e) {
      // A malformed base URL fails bean creation with a runtime exception, so no service is built
      // with an unusable endpoint.
      throw new TableauRuntimeException(
          new ServerStatusInfo(
              new TableauErrorCode(0xf1a89d8),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN
          ),
          e
      );
    }
  }
}
