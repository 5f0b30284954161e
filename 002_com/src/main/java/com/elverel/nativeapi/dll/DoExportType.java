/*
 * Publishes the export kinds PNG, PDF and CSV as int codes that are fetched from the engine when
 * the class initializes.
 */
package com.elverel.nativeapi.dll;

/**
 * Kinds of export (int constants).
 */
public class DoExportType {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public DoExportType(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DoExportType obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeApiJNI.delete_DoExportType(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Because these values are set at run time, they cannot appear as switch case labels. Compare
   * them with if statements or equality checks instead.
   */
  public final static int PNG = NativeApiJNI.DoExportType_PNG_get();
  public final static int PDF = NativeApiJNI.DoExportType_PDF_get();
  public final static int CSV = NativeApiJNI.DoExportType_CSV_get();
}
