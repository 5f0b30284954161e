/*
 * Describes a region of a worksheet: a TRect, an int region kind and, optionally, field names. It
 * is either built natively from those values or wrapped from an engine address. Reads return
 * owning proxies or plain values, and IsLegendRegion is answered by the engine.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native WorksheetRegionRect; its methods call the engine through NativeApiJNI.
 */
public class WorksheetRegionRect {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public WorksheetRegionRect(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(WorksheetRegionRect obj) {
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
        NativeApiJNI.delete_WorksheetRegionRect(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public WorksheetRegionRect(TRect rect, int region) {
    // Both building constructors pass the new native address to the primary constructor with
    // ownership true, so this proxy frees the object it created; the second overload also passes
    // field names.
    this(NativeApiJNI.new_WorksheetRegionRect__SWIG_0(TRect.getCPtr(rect), rect, region), true);
  }

  public WorksheetRegionRect(TRect rect, int region, FieldNameVec fieldNames) {
    this(NativeApiJNI.new_WorksheetRegionRect__SWIG_1(TRect.getCPtr(rect), rect, region, FieldNameVec.getCPtr(fieldNames), fieldNames), true);
  }

  public TRect Rect() {
    long cPtr = NativeApiJNI.WorksheetRegionRect_Rect(swigCPtr, this);
    // Owning result: deleting the returned TRect frees its native rectangle, and a 0 address
    // yields null.
    return (cPtr == 0) ? null : new TRect(cPtr, true);
  }

  public int Region() {
    return NativeApiJNI.WorksheetRegionRect_Region(swigCPtr, this);
  }

  public FieldNameVec FieldNames() {
    long cPtr = NativeApiJNI.WorksheetRegionRect_FieldNames(swigCPtr, this);
    return (cPtr == 0) ? null : new FieldNameVec(cPtr, true);
  }

  public boolean IsLegendRegion() {
    return NativeApiJNI.WorksheetRegionRect_IsLegendRegion(swigCPtr, this);
  }
}
