/*
 * Gives access to two native maps, one holding extension metadata and one holding per-view
 * extension lists. Both accessors return non-owning map proxies, so deleting a map only clears its
 * pointer.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native ExtensionsInfo; its methods call the engine through NativeApiJNI.
 */
public class ExtensionsInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ExtensionsInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ExtensionsInfo obj) {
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
        NativeApiJNI.delete_ExtensionsInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The map proxy keeps no reference back to this object, so nothing on the Java side keeps this
   * object alive while the map is in use. A zero pointer from the engine yields null.
   */
  public MapTStringExtMeta getExtensionsMetaMap() {
    long cPtr = NativeApiJNI.ExtensionsInfo_getExtensionsMetaMap(swigCPtr, this);
    return (cPtr == 0) ? null : new MapTStringExtMeta(cPtr, false);
  }

  public MapTStringExtViewList getViewExtensionsMap() {
    long cPtr = NativeApiJNI.ExtensionsInfo_getViewExtensionsMap(swigCPtr, this);
    return (cPtr == 0) ? null : new MapTStringExtViewList(cPtr, false);
  }
}
