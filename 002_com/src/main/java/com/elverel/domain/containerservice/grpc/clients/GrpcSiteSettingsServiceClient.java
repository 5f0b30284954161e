/*
 * Fetches a site's settings through the site-settings gRPC service, using a proxy built once in
 * the constructor. Any failure of the call is logged and rethrown as a system-sourced
 * unknown-error exception.
 */
package com.elverel.domain.containerservice.grpc.clients;

import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.ServiceUnknownErrorException;
import com.vallalor.sitesettings.v1.GetSiteSettingsRequest;
import com.vallalor.sitesettings.v1.GetSiteSettingsResponse;
import com.vallalor.sitesettings.v1.SiteSettings;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Grpc client for the SiteSettings service.
 */
@Component
public class GrpcSiteSettingsServiceClient {
  private static final Logger LOGGER = LoggerFactory.getLogger(GrpcSiteSettingsServiceClient.class);
  private final ProxyClientFactory m_clientFactory;
  private final ISiteSettingsService m_siteSettingsService;

  @Autowired
  public GrpcSiteSettingsServiceClient(ProxyClientFactory clientFactory) {
    m_clientFactory = clientFactory;
    m_siteSettingsService = m_clientFactory.createClient(ISiteSettingsService.class);
  }

  /**
   * The site is identified by its UUID in string form, and the settings message is returned
   * straight from the response.
   */
  public SiteSettings getSiteSettings(UUID siteLuid) {
    GetSiteSettingsRequest.Builder builder =
        GetSiteSettingsRequest.newBuilder().setLuid(siteLuid.toString());
    try {
      GetSiteSettingsResponse response;
      response = m_siteSettingsService.getSiteSettings(builder.build());
      return response.getSettings();
    } catch (Exception e) {
      LOGGER.error("Error Calling SiteSettingsServiceClient", e);
      throw new ServiceUnknownErrorException.Builder().withErrorSource(ErrorSource.System).build();
    }
  }
}
