/*
 * Owns an empty native object when built with the public constructor; the three static getters
 * fetch string constants from the native library on each call and need no instance, while delete
 * frees the object only when it is owned.
 */
package com.elverel.license.dll;

public class Type {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Type(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Type obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_Type(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static String getDESKTOP() {
    return LicenseJNI.Type_DESKTOP_get();
  }

  public static String getSERVER() {
    return LicenseJNI.Type_SERVER_get();
  }

  public static String getCAPACITY() {
    return LicenseJNI.Type_CAPACITY_get();
  }

  public Type() {
    this(LicenseJNI.new_Type(), true);
  }

}
