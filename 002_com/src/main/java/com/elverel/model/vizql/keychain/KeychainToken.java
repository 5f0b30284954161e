/*
 * Implements IKeychainToken; getId throws NotImplementedException on every call.
 */
package com.elverel.model.vizql.keychain;

import org.apache.commons.lang3.NotImplementedException;

public class KeychainToken implements IKeychainToken {
  @Override
  public String getId() {
    throw new NotImplementedException("Not implemented");
  }
}
