/*
 * Holds a native handle and passes a RegistrationFields handle to DoPost, which returns a string.
 * Delete frees the native side only when this wrapper owns it.
 */
package com.elverel.license.dll;

public class RegistrationPoster {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public RegistrationPoster(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RegistrationPoster obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_RegistrationPoster(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String DoPost(RegistrationFields fields) {
    // A null fields argument is passed as handle 0 through getCPtr.
    return LicenseJNI.RegistrationPoster_DoPost(swigCPtr, this, RegistrationFields.getCPtr(fields), fields);
  }

}
