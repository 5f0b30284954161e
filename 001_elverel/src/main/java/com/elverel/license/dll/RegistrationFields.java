/*
 * Wraps a native field map and adds get and set by field name on top of the TStringMap base. The
 * native object is freed once through delete, whether delete is called directly or from finalize.
 */
package com.elverel.license.dll;

public class RegistrationFields extends TStringMap {
  private long swigCPtr;

  public RegistrationFields(long cPtr, boolean cMemoryOwn) {
    // The base class is given the upcast pointer, so this class keeps the original pointer for its
    // own calls and for its delete.
    super(LicenseJNI.RegistrationFields_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(RegistrationFields obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_RegistrationFields(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void SetValue(String field, String value) {
    LicenseJNI.RegistrationFields_SetValue(swigCPtr, this, field, value);
  }

  public String GetValue(String field) {
    return LicenseJNI.RegistrationFields_GetValue(swigCPtr, this, field);
  }

  public RegistrationFields() {
    this(LicenseJNI.new_RegistrationFields(), true);
  }

}
