package com.elverel.domain.licensing;

/**
 * The Interface ILicenseInfo.
 * 
 */
public interface ILicenseInfo {

  /**
   * Checks if is valid.
   * 
   * @return true, if is valid
   */
  public abstract boolean isValid();

  /**
   * Gets the expiration.
   * 
   * @return the expiration
   */
  public abstract ILicensingExpiration getExpiration();

  /**
   * Gets the maintenance expiration.
   * 
   * @return the maintenance expiration
   */
  public abstract ILicensingExpiration getMaintenanceExpiration();

  /**
   * Gets the serial.
   * 
   * @return the serial
   */
  public abstract String getSerial();

  /**
   * Gets the fulfillment ID.
   * 
   * @return the fulfillmentID
   */
  public abstract String getFulfillmentID();

  /**
   * Checks if is trial.
   * 
   * @return true, if is trial
   */
  public abstract boolean isTrial();

  /**
   * Gets the activationID.
   * 
   * @return the activation id
   */
  public abstract String getActivationId();

  /**
   * Gets the name of the OEM, if applicable.
   * 
   * @return the OEM name
   */
  public abstract String getOemName();

  /**
   * Gets the licensed viewers.
   * 
   * @return the licensed viewers
   */
  public abstract int getLicensedViewers();

  /**
   * Gets the licensed interactors.
   * 
   * @return the licensed interactors
   */
  public abstract int getLicensedInteractors();

  /**
   * Gets the licensed cores.
   * 
   * @return the licensed cores
   */
  public abstract int getLicensedCores();

  /**
   * Checks for guest user.
   * 
   * @return true, if successful
   */
  public abstract boolean hasGuestUser();

  /**
   * Checks for guest branding.
   * 
   * @return true, if successful
   */
  public abstract boolean hasGuestBranding();

  /**
   * Checks for single machine.
   * 
   * @return true, if successful
   */
  public abstract boolean hasSingleMachine();

  /** Whether the license was granted by an authorization-to-run chain rather than a product key. */
  public abstract boolean isATR();

  /** The id of the authorization-to-run chain; null for a license that is no such one. */
  public abstract String getATRChainId();
}
