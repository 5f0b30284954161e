/*
 * Checked exception carrying the key version that failed validation.
 */
package com.elverel.kms.wrapper.exceptions;

import com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model.KeyVersion;

public class WrapperException extends Exception {

  private KeyVersion key;

  /**
   * Keeps the rejected version so callers can inspect it.
   */
  public WrapperException(String message, KeyVersion key) {
    super(message);
    this.key = key;
  }

  public KeyVersion getKey() {
    return key;
  }
}
