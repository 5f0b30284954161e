/*
 * Reads the descriptive metadata of one extension from a native object. This covers identity and
 * version strings, localized name and description values with their resource ids, author details,
 * minimum API version, URL and icon, plus a permission vector and a resource map. Each string
 * getter calls into the engine on every use, and the two collection getters wrap native storage in
 * non-owning proxies.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native ExtensionsMetaInfo; its methods call the engine through NativeApiJNI.
 */
public class ExtensionsMetaInfo {
  /**
   * Native address of the metadata. It is zero after delete, and from then on the getters pass
   * zero on to the engine.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ExtensionsMetaInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ExtensionsMetaInfo obj) {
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
        NativeApiJNI.delete_ExtensionsMetaInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns the engine's string as is, and the Java side adds no default for an absent value.
   */
  public String getId() {
    return NativeApiJNI.ExtensionsMetaInfo_getId(swigCPtr, this);
  }

  public String getExtensionVersion() {
    return NativeApiJNI.ExtensionsMetaInfo_getExtensionVersion(swigCPtr, this);
  }

  public String getExtensionType() {
    return NativeApiJNI.ExtensionsMetaInfo_getExtensionType(swigCPtr, this);
  }

  public String getManifestVersion() {
    return NativeApiJNI.ExtensionsMetaInfo_getManifestVersion(swigCPtr, this);
  }

  public String getDefaultLocale() {
    return NativeApiJNI.ExtensionsMetaInfo_getDefaultLocale(swigCPtr, this);
  }

  public String getNameLocaleValue() {
    return NativeApiJNI.ExtensionsMetaInfo_getNameLocaleValue(swigCPtr, this);
  }

  public String getNameLocaleResourceId() {
    return NativeApiJNI.ExtensionsMetaInfo_getNameLocaleResourceId(swigCPtr, this);
  }

  public String getDescLocalteValue() {
    return NativeApiJNI.ExtensionsMetaInfo_getDescLocalteValue(swigCPtr, this);
  }

  public String getDescLocaleResourceId() {
    return NativeApiJNI.ExtensionsMetaInfo_getDescLocaleResourceId(swigCPtr, this);
  }

  public String getAuthorName() {
    return NativeApiJNI.ExtensionsMetaInfo_getAuthorName(swigCPtr, this);
  }

  public String getAuthorEmail() {
    return NativeApiJNI.ExtensionsMetaInfo_getAuthorEmail(swigCPtr, this);
  }

  public String getAuthorOrganization() {
    return NativeApiJNI.ExtensionsMetaInfo_getAuthorOrganization(swigCPtr, this);
  }

  public String getAuthorWebsite() {
    return NativeApiJNI.ExtensionsMetaInfo_getAuthorWebsite(swigCPtr, this);
  }

  public String getMinApiVersion() {
    return NativeApiJNI.ExtensionsMetaInfo_getMinApiVersion(swigCPtr, this);
  }

  public String getUrl() {
    return NativeApiJNI.ExtensionsMetaInfo_getUrl(swigCPtr, this);
  }

  public String getIcon() {
    return NativeApiJNI.ExtensionsMetaInfo_getIcon(swigCPtr, this);
  }

  /**
   * The vector proxy is created with ownership false, so deleting it frees nothing. A zero pointer
   * from the engine becomes null rather than an empty vector.
   */
  public TStringVector getPermissions() {
    long cPtr = NativeApiJNI.ExtensionsMetaInfo_getPermissions(swigCPtr, this);
    return (cPtr == 0) ? null : new TStringVector(cPtr, false);
  }

  /**
   * The resource map follows the same rule: callers get either null or a view whose delete only
   * clears its own pointer.
   */
  public MapTStringResource getResources() {
    long cPtr = NativeApiJNI.ExtensionsMetaInfo_getResources(swigCPtr, this);
    return (cPtr == 0) ? null : new MapTStringResource(cPtr, false);
  }
}
