/*
 * Wraps a native maintenance-expiry exception: swigCPtr holds its native address and the inherited
 * swigCMemOwn flag says whether this wrapper must free it. Each constructor builds the native
 * object through LicenseJNI and hands an upcast address to ExpiredException, so parent and child
 * each keep their own view of one object.
 */
package com.elverel.license.dll;

public class MaintenanceExpiredException extends ExpiredException {
  private long swigCPtr;

  public MaintenanceExpiredException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.MaintenanceExpiredException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(MaintenanceExpiredException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only if owned, and zeroes swigCPtr so a repeat call or finalize does
   * nothing, before the parent clears its own pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_MaintenanceExpiredException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The wrapper takes ownership, so its delete frees the native object behind cPtr.
   */
  public static MaintenanceExpiredException getMaintenanceExpiredException(long cPtr) {
    return new MaintenanceExpiredException(cPtr, true);
  }

public String getMessage() {
    return (to_s());
  }

  public MaintenanceExpiredException(DateTime lastDate, DateTime currentDate) {
    this(LicenseJNI.new_MaintenanceExpiredException__SWIG_0(DateTime.getCPtr(lastDate), lastDate, DateTime.getCPtr(currentDate), currentDate), true);
  }

  public MaintenanceExpiredException(DateTime msgDate) {
    this(LicenseJNI.new_MaintenanceExpiredException__SWIG_1(DateTime.getCPtr(msgDate), msgDate), true);
  }

  public MaintenanceExpiredException() {
    this(LicenseJNI.new_MaintenanceExpiredException__SWIG_2(), true);
  }

  /**
   * A native result of 0 gives null; otherwise the copy is wrapped without ownership, so deleting
   * the wrapper leaves the copy alive.
   */
  public Exception Clone() {
    long cPtr = LicenseJNI.MaintenanceExpiredException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
