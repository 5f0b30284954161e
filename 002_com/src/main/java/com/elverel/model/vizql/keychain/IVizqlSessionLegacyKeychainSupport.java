package com.elverel.model.vizql.keychain;

import com.elverel.model.vizql.session.IVizqlSession;

/**
 * Package-private, so only this package can reach the raw keychain through this interface.
 */
interface IVizqlSessionLegacyKeychainSupport {
  /**
   * Retrieves the 'raw' keychain from VQL Session data as it was received from the front end.
   * It may still be encrypted.
   *
   * Do not proliferate usage of this API. Find a way to use 'getKeychainForContent'.
   *
   * @param session VizQL session
   * @return The raw keychain received from the front end
   */
  String getRawKeychain(IVizqlSession session);
}
