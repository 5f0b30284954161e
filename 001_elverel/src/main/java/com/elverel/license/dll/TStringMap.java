/*
 * Java handle for a native string-to-string map; every operation is a native call on the held
 * address, and the wrapper frees the map on delete only when it owns it.
 */
package com.elverel.license.dll;

public class TStringMap {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public TStringMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TStringMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_TStringMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public TStringMap() {
    this(LicenseJNI.new_TStringMap__SWIG_0(), true);
  }

  public TStringMap(TStringMap arg0) {
    // Builds a new native map from the argument map, owned by this wrapper, so deleting either
    // wrapper leaves the other's map alone.
    this(LicenseJNI.new_TStringMap__SWIG_1(TStringMap.getCPtr(arg0), arg0), true);
  }

  public long size(){
    return LicenseJNI.TStringMap_size(swigCPtr, this);
  }

  public boolean empty(){
    return LicenseJNI.TStringMap_empty(swigCPtr, this);
  }

  public void clear(){
    LicenseJNI.TStringMap_clear(swigCPtr, this);
  }

  public String get(String arg0){
    // What a missing key yields is decided natively; has_key lets a caller test first.
    return LicenseJNI.TStringMap_get(swigCPtr, this, arg0);
  }

  public void set(String arg0, String arg1){
    LicenseJNI.TStringMap_set(swigCPtr, this, arg0, arg1);
  }

  public void del(String arg0){
    LicenseJNI.TStringMap_del(swigCPtr, this, arg0);
  }

  public boolean has_key(String arg0){
    return LicenseJNI.TStringMap_has_key(swigCPtr, this, arg0);
  }

}
