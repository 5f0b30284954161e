/*
 * Drives a native worksheet image. It reports whether a layout and a visual model exist, hands out
 * its layout manager and worksheet as non-owning views, and answers tooltip and underlying-data
 * queries for regions and points. Dirty regions are collected, cleared or marked as outdating the
 * image cache through three separate calls, and action URLs are read as an owned list and cleared
 * by a separate call. Output goes to files as whole images, PDFs, data, image regions or tiles,
 * with overloads that optionally take a field name vector.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native IWorksheetImage; its methods call the engine through NativeApiJNI.
 */
public class IWorksheetImage {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public IWorksheetImage(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IWorksheetImage obj) {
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
        NativeApiJNI.delete_IWorksheetImage(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean HasLayout() {
    return NativeApiJNI.IWorksheetImage_HasLayout(swigCPtr, this);
  }

  public boolean HasVisualModel() {
    return NativeApiJNI.IWorksheetImage_HasVisualModel(swigCPtr, this);
  }

  /**
   * This is a non-owning view, so deleting the returned manager only clears its pointer. It also
   * holds no reference back to this image.
   */
  public LayoutManager GetLayoutManager() {
    long cPtr = NativeApiJNI.IWorksheetImage_GetLayoutManager(swigCPtr, this);
    return (cPtr == 0) ? null : new LayoutManager(cPtr, false);
  }

  public Worksheet GetWorksheet() {
    long cPtr = NativeApiJNI.IWorksheetImage_GetWorksheet(swigCPtr, this);
    return (cPtr == 0) ? null : new Worksheet(cPtr, false);
  }

  /**
   * The region is passed by its native address, so a null region reaches the engine as 0. The four
   * flags are forwarded unchanged.
   */
  public String GetRegionTooltip(WorksheetRegionRect region, boolean a2, boolean a3, boolean a4, boolean a5) {
    return NativeApiJNI.IWorksheetImage_GetRegionTooltip(swigCPtr, this, WorksheetRegionRect.getCPtr(region), region, a2, a3, a4, a5);
  }

  public void CollectDirtyRegions() {
    NativeApiJNI.IWorksheetImage_CollectDirtyRegions(swigCPtr, this);
  }

  public void ClearDirtyRegions() {
    NativeApiJNI.IWorksheetImage_ClearDirtyRegions(swigCPtr, this);
  }

  public void SetImageCacheOutDatedForDirtyRegions() {
    NativeApiJNI.IWorksheetImage_SetImageCacheOutDatedForDirtyRegions(swigCPtr, this);
  }

  /**
   * The returned proxy owns the list and frees it on delete. ClearActionURLsToLaunch is a separate
   * native call.
   */
  public URLDataList GetActionURLsToLaunch() {
    long cPtr = NativeApiJNI.IWorksheetImage_GetActionURLsToLaunch(swigCPtr, this);
    return (cPtr == 0) ? null : new URLDataList(cPtr, true);
  }

  public void ClearActionURLsToLaunch() {
    NativeApiJNI.IWorksheetImage_ClearActionURLsToLaunch(swigCPtr, this);
  }

  public void LegacyTestOnlySelectRegion(WorksheetRegionRect region, int modifier) {
    NativeApiJNI.IWorksheetImage_LegacyTestOnlySelectRegion(swigCPtr, this, WorksheetRegionRect.getCPtr(region), region, modifier);
  }

  public String LegacyTestOnlyGetDragSelectUbertip(WorksheetRegionRect region) {
    return NativeApiJNI.IWorksheetImage_LegacyTestOnlyGetDragSelectUbertip(swigCPtr, this, WorksheetRegionRect.getCPtr(region), region);
  }

  /**
   * The point is passed by address, so null sends 0. The int state code comes back unchanged.
   */
  public int GetUnderlyingDataState(TPoint point) {
    return NativeApiJNI.IWorksheetImage_GetUnderlyingDataState(swigCPtr, this, TPoint.getCPtr(point), point);
  }

  public void ExportImage(String path, String mimeType, VizLayoutOptions options) {
    NativeApiJNI.IWorksheetImage_ExportImage(swigCPtr, this, path, mimeType, VizLayoutOptions.getCPtr(options), options);
  }

  public void ExportPdf(String path, VizLayoutOptions options) {
    NativeApiJNI.IWorksheetImage_ExportPdf(swigCPtr, this, path, VizLayoutOptions.getCPtr(options), options);
  }

  public void ExportData(String path, String a2, String a3, String a4, TPoint point) {
    NativeApiJNI.IWorksheetImage_ExportData(swigCPtr, this, path, a2, a3, a4, TPoint.getCPtr(point), point);
  }

  public int GetFieldNameId(FieldNameVec fieldNames) {
    return NativeApiJNI.IWorksheetImage_GetFieldNameId(swigCPtr, this, FieldNameVec.getCPtr(fieldNames), fieldNames);
  }

  /**
   * Each overload in a pair maps to its own native entry point. The variant without fieldNames
   * therefore calls a different native function instead of passing an empty vector.
   */
  public void WriteImageRegion(String path, String mimeType, int region) {
    NativeApiJNI.IWorksheetImage_WriteImageRegion__SWIG_0(swigCPtr, this, path, mimeType, region);
  }

  public void WriteImageRegion(String path, String mimeType, int region, FieldNameVec fieldNames) {
    NativeApiJNI.IWorksheetImage_WriteImageRegion__SWIG_1(swigCPtr, this, path, mimeType, region, FieldNameVec.getCPtr(fieldNames), fieldNames);
  }

  public void WriteImageTile(String path, String mimeType, int region, int left, int top) {
    NativeApiJNI.IWorksheetImage_WriteImageTile__SWIG_0(swigCPtr, this, path, mimeType, region, left, top);
  }

  /**
   * With fieldNames, the vector's address, or 0 when it is null, is passed along with the proxy,
   * so the proxy stays reachable until the write returns.
   */
  public void WriteImageTile(String path, String mimeType, int region, int left, int top, FieldNameVec fieldNames) {
    NativeApiJNI.IWorksheetImage_WriteImageTile__SWIG_1(swigCPtr, this, path, mimeType, region, left, top, FieldNameVec.getCPtr(fieldNames), fieldNames);
  }
}
