/*
 * Exposes native product-name constants as static getters; each call reads the string from
 * LicenseJNI rather than caching it in Java. An instance wraps an owned native object and is freed
 * by delete or finalize.
 */
package com.elverel.license.dll;

public class Product {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Product(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Product obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The destructor runs at most once: ownership is cleared first and the pointer zeroed after.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_Product(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Each call fetches the constant from native code again.
   */
  public static String getSERVER() {
    return LicenseJNI.Product_SERVER_get();
  }

  public static String getCAPACITY() {
    return LicenseJNI.Product_CAPACITY_get();
  }

  public static String getTESTCAPACITY() {
    return LicenseJNI.Product_TESTCAPACITY_get();
  }

  public static String getDESKTOP() {
    return LicenseJNI.Product_DESKTOP_get();
  }

  public static String getREADER() {
    return LicenseJNI.Product_READER_get();
  }

  public static String getPUBLIC() {
    return LicenseJNI.Product_PUBLIC_get();
  }

  /**
   * Creates a native object that this wrapper owns.
   */
  public Product() {
    this(LicenseJNI.new_Product(), true);
  }

}
