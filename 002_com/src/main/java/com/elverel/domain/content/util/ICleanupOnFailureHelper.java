/*
 * Extends AutoCloseable so try-with-resources calls close, which declares no checked exception.
 */
package com.elverel.domain.content.util;

public interface ICleanupOnFailureHelper extends AutoCloseable {
  void add(Runnable cleanup);

  void setOperationSucceeded();

  @Override
  void close();
}
