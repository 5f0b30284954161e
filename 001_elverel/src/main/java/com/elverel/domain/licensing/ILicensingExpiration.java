package com.elverel.domain.licensing;

/**
 * The Interface ILicensingExpiration.
 * 
 */
public interface ILicensingExpiration {
  /**
   * String representation of the Expiration.
   * 
   * @return to String
   */
  @Override
  String toString();
}
