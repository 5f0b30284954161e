/*
 * Inspects a workbook file through the engine. Static methods read its metadata, its extension
 * info, or whether it has script calculations, directly from a path. An instance obtained that way
 * returns its version and its lists of extracts and views. The static factories return owning
 * proxies, while the lists they expose are non-owning.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native WorkbookMetaInfo; its methods call the engine through NativeApiJNI.
 */
public class WorkbookMetaInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public WorkbookMetaInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(WorkbookMetaInfo obj) {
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
        NativeApiJNI.delete_WorkbookMetaInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static WorkbookMetaInfo getWorkbookMetaInfoFromFile(String path) {
    // A 0 address becomes null; any other result is owned by the returned proxy, which frees it.
    long cPtr = NativeApiJNI.WorkbookMetaInfo_getWorkbookMetaInfoFromFile(path);
    return (cPtr == 0) ? null : new WorkbookMetaInfo(cPtr, true);
  }

  public static ExtensionsInfo getExtensionsInfoFromFile(String path) {
    long cPtr = NativeApiJNI.WorkbookMetaInfo_getExtensionsInfoFromFile(path);
    return (cPtr == 0) ? null : new ExtensionsInfo(cPtr, true);
  }

  public static boolean hasScriptCalcInWorkbook(String path) {
    return NativeApiJNI.WorkbookMetaInfo_hasScriptCalcInWorkbook(path);
  }

  public String getVersion() {
    return NativeApiJNI.WorkbookMetaInfo_getVersion(swigCPtr, this);
  }

  public ExtractAndDCInfoList getExtractAndDCInfoList() {
    long cPtr = NativeApiJNI.WorkbookMetaInfo_getExtractAndDCInfoList(swigCPtr, this);
    // Non-owning: deleting the returned list frees nothing, and its memory stays with the native
    // side.
    return (cPtr == 0) ? null : new ExtractAndDCInfoList(cPtr, false);
  }

  public ViewMetaInfoList getViewMetaInfoList() {
    long cPtr = NativeApiJNI.WorkbookMetaInfo_getViewMetaInfoList(swigCPtr, this);
    return (cPtr == 0) ? null : new ViewMetaInfoList(cPtr, false);
  }
}
