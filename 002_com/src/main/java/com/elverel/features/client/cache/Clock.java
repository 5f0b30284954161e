/*
 * Supplies wall-clock milliseconds; AtomicExpiringHash accepts a replacement through its test
 * constructor.
 */
package com.elverel.features.client.cache;

class Clock {

  public long currentTimeMillis() {
    return System.currentTimeMillis();
  }
}
