/*
 * Fetches the native DEFAULT_SERVICE pointer on every call and returns null when the pointer is 0.
 */
package com.elverel.tabctl.dll;

public class Tabctl {
  public static SWIGTYPE_p_wchar_t getDEFAULT_SERVICE() {
    long cPtr = TabctlJNI.DEFAULT_SERVICE_get();
    return (cPtr == 0) ? null : new SWIGTYPE_p_wchar_t(cPtr, false);
  }
}
