package com.elverel.model.vizql.keychain;

/**
 * A handle that can be used to refer to a keychain in a specific context.
 */
interface IKeychainToken {
  /**
   * Package-private, so only types in this package can implement or use it.
   */
  String getId();
}
