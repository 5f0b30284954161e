/*
 * Drives a native dashboard image. It reports validity, user specificity and view names, applies
 * links, lays out from an options string, and exports to an image or PDF file. The dashboard and
 * temp file owner come back as non-owning views, while parameter controls come back owned by the
 * caller. Export options are passed by native address, so null options reach the engine as address
 * 0.
 */
package com.elverel.nativeapi.dll;

import java.util.List;

/**
 * Proxy of the viz engine's native IDashboardImage; its methods call the engine through NativeApiJNI.
 */
public class IDashboardImage {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public IDashboardImage(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IDashboardImage obj) {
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
        NativeApiJNI.delete_IDashboardImage(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Dashboard GetDashboard() {
    long cPtr = NativeApiJNI.IDashboardImage_GetDashboard(swigCPtr, this);
    return (cPtr == 0) ? null : new Dashboard(cPtr, false);
  }

  public String DoLayout(String options) {
    return NativeApiJNI.IDashboardImage_DoLayout(swigCPtr, this, options);
  }

  /**
   * Returns a raw List from the engine, so element types are not checked at compile time.
   */
  public List GetViewNames() {
    return NativeApiJNI.IDashboardImage_GetViewNames(swigCPtr, this);
  }

  public boolean IsValid() {
    return NativeApiJNI.IDashboardImage_IsValid(swigCPtr, this);
  }

  public boolean IsUserSpecific() {
    return NativeApiJNI.IDashboardImage_IsUserSpecific(swigCPtr, this);
  }

  public void EnsureWorldIsUpToDate() {
    NativeApiJNI.IDashboardImage_EnsureWorldIsUpToDate(swigCPtr, this);
  }

  public boolean ApplyLink(String protocol, String target, String query, String source) {
    return NativeApiJNI.IDashboardImage_ApplyLink(swigCPtr, this, protocol, target, query, source);
  }

  /**
   * The control proxy owns its native object (flag true), so each call yields an object the caller
   * must delete or leave to finalization. A zero pointer from the engine gives null.
   */
  public ParameterCtrlPtr GetParamCtrl(String fieldName) {
    long cPtr = NativeApiJNI.IDashboardImage_GetParamCtrl(swigCPtr, this, fieldName);
    return (cPtr == 0) ? null : new ParameterCtrlPtr(cPtr, true);
  }

  public ServerTempFileOwner GetServerTempFileOwner() {
    long cPtr = NativeApiJNI.IDashboardImage_GetServerTempFileOwner(swigCPtr, this);
    return (cPtr == 0) ? null : new ServerTempFileOwner(cPtr, false);
  }

  /**
   * Each proxy is passed twice, once as its address from getCPtr and once as the object itself,
   * which keeps it reachable until the native export returns.
   */
  public void ExportImage(String path, String mimeType, List<String> sheets, PointList points, VizLayoutOptions options, DashboardSizeOptions sizeOptions) {
    NativeApiJNI.IDashboardImage_ExportImage(swigCPtr, this, path, mimeType, sheets, PointList.getCPtr(points), points, VizLayoutOptions.getCPtr(options), options, DashboardSizeOptions.getCPtr(sizeOptions), sizeOptions);
  }

  public void ExportPdf(String path, List<String> sheets, PointList points, VizLayoutOptions options, DashboardSizeOptions sizeOptions) {
    NativeApiJNI.IDashboardImage_ExportPdf(swigCPtr, this, path, sheets, PointList.getCPtr(points), points, VizLayoutOptions.getCPtr(options), options, DashboardSizeOptions.getCPtr(sizeOptions), sizeOptions);
  }
}
