/*
 * Implements IVizqlSessionLegacyKeychainSupport with a getRawKeychain that throws
 * NotImplementedException on every call, so no raw keychain is returned.
 */
package com.elverel.model.vizql.keychain;

import com.elverel.model.vizql.session.IVizqlSession;

import org.apache.commons.lang3.NotImplementedException;

public class VizqlSessionLegacyKeychainSupport implements IVizqlSessionLegacyKeychainSupport {
  @Override
  public String getRawKeychain(IVizqlSession session) {
    throw new NotImplementedException("Not implemented");
  }
}
