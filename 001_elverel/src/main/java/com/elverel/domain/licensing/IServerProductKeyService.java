package com.elverel.domain.licensing;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The Interface IServerProductKeyService.
 * 
 */
public interface IServerProductKeyService extends com.elverel.domain.licensing.client.ILicensingClientLocalMachine {
  /**
   * Checks for guest branding.
   * 
   * @return true, if successful
   */
  boolean hasGuestBranding();

  /**
   * Checks for single machine.
   * 
   * @return true, if successful
   */
  boolean hasSingleMachine();

  /**
   * Checks for initial sql.
   * 
   * @return true, if successful
   */
  boolean isNoInitialSql();

  /**
   * Gets a map containing the data source capabilities for this product.
   * 
   * @return A map supplying known data source capabilities and their values.
   */
  Map<String, String> getDataSourceCapabilities();

  /**
   * Gets the map source capabilities.
   * 
   * @return the map source capabilities
   */
  Map<String, String> getMapSourceCapabilities();

  /**
   * Checks if is an OEM license.
   * 
   * @return true, if successful
   */
  boolean isOemLicense();

  /**
   * Checks for no periodic check.
   * 
   * @return true, if successful
   */
  boolean noPeriodicCheck();

  /**
   * Checks for guest.
   * 
   * @return true, if successful
   */
  boolean hasGuestUser();

  /**
   * Allows guest.
   * 
   * @return true, if successful
   */
  boolean allowsGuest();

  /**
   * For local testing, if we don't need a real license
   * 
   * @return true, if successful
   */
  boolean isTesting();

  /**
   * Sets whether local testing is on.
   *
   * @param isTesting
   *          true for local testing
   */
  void setTesting(boolean isTesting);

  /**
   * Checks if a license is needed.
   *
   * @return true, if need valid license
   */
  boolean needValidLicense();

  /**
   * Gets the core capacity.
   * 
   * @return the core capacity
   */
  int capacityCores();

  /**
   * Gets the viewer capacity.
   * 
   * @return the number of viewers.
   */
  int capacityViewers();

  /**
   * Gets the interactor capacity.
   * 
   * @return the number of interactors.
   */
  int capacityInteractors();

  /**
   * Checks if is core server licensing.
   * 
   * @return true, if is core server licensing.
   */
  public boolean isCoreLicense();

  /**
   * Requests license information for currently activated product keys and logs them.
   */
  void logLicenseInfo();

  /**
   * Gets whether this instance is running trial software.
   * 
   * @return true if instance is running as trial
   */
  boolean isTrial();

  /**
   * Gets whether this instance is running ASR software.
   * 
   * @return true if instance is running as ASR
   */
  boolean isAsr();

  /**
   * Checks for need to have a product key activated.
   * 
   * @return true, if there's no license activated so far.
   */
  boolean needRegistration();

  /**
   * Requests a registration.
   * 
   * @return true, if registration is requested.
   */
  boolean requestsRegistration();

  /**
   * Gets the max number of allowed instances for a specific role for this server instance.
   * 
   * @param role
   *          the role
   * @return the maximum number of allowed instances for the role
   */
  int getMax(LicenseRoleType role);

  /**
   * Reads capacity info from all activated keys and returns the information for all
   * known keys.
   */
  List<ILicenseInfo> lookupCapacities();

  /**
   * Activate license key.
   * 
   * @param productKey
   */
  void activate(String productKey);

  /**
   * Initiates return for online return license.
   *
   * @param activationId
   */
  void returnLicense(String activationId);

  /**
   * Resyncs the licenses that should be active on this particular server with those returned by
   * iaas.
   */
  void resyncLicenses();

  /**
   * Activate a trial key, from a product perspective.
   */
  void activateTrial();

  /**
   * Checks to see if the product is near to expiring.
   * 
   * @return true if the product will expire soon
   */
  boolean warnExpiration();

  /**
   * Gets the expiration date associated with the product.
   * 
   * @return a Calendar representing the expiration date.
   */
  Calendar getExpiration();

  /**
   * Gets the expiration date of the maintenance contract associated with the product.
   * 
   * @return a CalendarDate representing the expiration date of the maintenance contract.
   */
  Calendar getMaintenanceExpiration();

  /**
   * 
   * @return the registration form in email form.
   */
  String getRegistrationForm();

  /**
   * Gets the license state.
   * 
   * @return the license state
   */
  int getLicenseState();

  /**
   * Gets the number of machine cores.
   * 
   * @return the number of machine cores.
   */
  int machineCores();

  /**
   * Checks that the most recently saved machine cores for this machine are consistent.
   * 
   * @return true if consistent
   */
  boolean machineCoresConsistent();

  /**
   * Processes the offline activation response.
   *
   * @param encodedSignedResponse
   * @return true if the operation was successful
   */
  boolean processOfflineActivationResponse(String encodedSignedResponse);

  /**
   * Processes the offline return response.
   *
   * @param encodedSignedResponse
   */
  void processOfflineReturnResponse(String encodedSignedResponse);

  /**
   * Filters license infos with duplicate serials, keyed by serial.
   */
  Map<String, ILicenseInfo> filterDuplicateLicenseKeyBySerial(List<ILicenseInfo> rawLicenseInfos);
}
