/*
 * Reads data-source extract and connection details from a native object. Java gets that object
 * either by parsing a file through the static factory or as an element view from
 * ExtractAndDCInfoList. The factory result owns its native object, while the getters return plain
 * values or a non-owning connection attribute list.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native ExtractAndDCInfo; its methods call the engine through NativeApiJNI.
 */
public class ExtractAndDCInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Elements from ExtractAndDCInfoList arrive through this constructor with cMemoryOwn false, so
   * their delete only clears the pointer.
   */
  public ExtractAndDCInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ExtractAndDCInfo obj) {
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
        NativeApiJNI.delete_ExtractAndDCInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Parses the file at path into an owning proxy, which delete or finalization later frees. A zero
   * pointer from the engine becomes null, so callers must check for null.
   */
  public static ExtractAndDCInfo getDSExtractAndDCInfoFromFile(String path) {
    long cPtr = NativeApiJNI.ExtractAndDCInfo_getDSExtractAndDCInfoFromFile(path);
    return (cPtr == 0) ? null : new ExtractAndDCInfo(cPtr, true);
  }

  public String getName() {
    return NativeApiJNI.ExtractAndDCInfo_getName(swigCPtr, this);
  }

  public String getCaption() {
    return NativeApiJNI.ExtractAndDCInfo_getCaption(swigCPtr, this);
  }

  public String getVersion() {
    return NativeApiJNI.ExtractAndDCInfo_getVersion(swigCPtr, this);
  }

  /**
   * The attribute list is wrapped without ownership, so deleting it frees no native memory. It
   * also keeps no reference back to this proxy.
   */
  public ConnectionAndKeyChainAttrsList getConnAndKeychainAttrs() {
    long cPtr = NativeApiJNI.ExtractAndDCInfo_getConnAndKeychainAttrs(swigCPtr, this);
    return (cPtr == 0) ? null : new ConnectionAndKeyChainAttrsList(cPtr, false);
  }

  public boolean getHasExtract() {
    return NativeApiJNI.ExtractAndDCInfo_getHasExtract(swigCPtr, this);
  }

  public boolean getExtractActive() {
    return NativeApiJNI.ExtractAndDCInfo_getExtractActive(swigCPtr, this);
  }

  public String getExtractClass() {
    return NativeApiJNI.ExtractAndDCInfo_getExtractClass(swigCPtr, this);
  }

  public String getExtractDatabase() {
    return NativeApiJNI.ExtractAndDCInfo_getExtractDatabase(swigCPtr, this);
  }

  public boolean getExtractIncrementable() {
    return NativeApiJNI.ExtractAndDCInfo_getExtractIncrementable(swigCPtr, this);
  }

  public long getExtractUpdateTime() {
    return NativeApiJNI.ExtractAndDCInfo_getExtractUpdateTime(swigCPtr, this);
  }

  public boolean getExtractFullRefresh() {
    return NativeApiJNI.ExtractAndDCInfo_getExtractFullRefresh(swigCPtr, this);
  }

  public boolean getIsHierarchical() {
    return NativeApiJNI.ExtractAndDCInfo_getIsHierarchical(swigCPtr, this);
  }
}
