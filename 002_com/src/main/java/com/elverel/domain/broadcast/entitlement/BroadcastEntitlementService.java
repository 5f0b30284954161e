package com.elverel.domain.broadcast.entitlement;

import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.broadcast.publicaccount.IPublicAccountManagementService;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service which helps determine if Broadcast is enabled in Server.
 *
 * Broadcast is enabled if the appropriate feature flag is enabled for the site.
 */
@Component
class BroadcastEntitlementService implements IBroadcastEntitlementService {

  static final String BROADCAST_ENABLED_FLAG = "broadcast.enabled";

  private final IFeatureFlagService m_featureFlagService;
  private final IPublicAccountManagementService m_publicAccountManagementService;

  @Autowired
  BroadcastEntitlementService(
      IFeatureFlagService featureFlagService,
      IPublicAccountManagementService publicAccountManagementService) {
    m_featureFlagService = featureFlagService;
    m_publicAccountManagementService = publicAccountManagementService;
  }

  @Override
  public boolean isBroadcastEnabled(UUID siteLuid) {
    // A null siteLuid throws NullPointerException here. The flag is looked up by the site luid's
    // string form.
    return m_featureFlagService.isEnabledForSite(BROADCAST_ENABLED_FLAG, siteLuid.toString());
  }

  /**
   * Returns false only when the flag is off. Otherwise it makes sure the site has a public account
   * and returns true, whether the account was found or just created.
   */
  @Override
  public boolean ensureBroadcastIsSetup(UUID siteLuid) {
    // Short circuit if Broadcast is not enabled
    if (!isBroadcastEnabled(siteLuid)) {
      return false;
    }

    // Add/Find public account
    if (!m_publicAccountManagementService.getPublicAccountCredentials(siteLuid).isPresent()) {
      // Runs only when no credentials are found, so repeated calls do not create a second account.
      m_publicAccountManagementService.createPublicAccount(siteLuid);
    }

    return true;
  }
}
