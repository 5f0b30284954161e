/*
 * Holds a native feature-preference object built from one preference string; from Java it can only
 * be created and released. delete() frees the native object once, and only when this wrapper owns
 * it, then zeroes the address.
 */
package com.elverel.license.dll;

public class FeaturePreference {
  private long swigCPtr;

  protected boolean swigCMemOwn;

  public FeaturePreference(long cPtr, boolean bFutureUse) {
    swigCMemOwn = bFutureUse;
    swigCPtr = cPtr;
  }

  public static long getCPtr(FeaturePreference obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_FeaturePreference(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FeaturePreference(String firstPreference) {
    this(LicenseJNI.new_FeaturePreference(firstPreference), true);
  }

}
