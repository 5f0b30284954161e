package com.elverel.io.opentelemetry.context;

import java.io.Closeable;

/** Restores the previous context when closed. */
public interface Scope extends Closeable {
  @Override
  void close();
}
