/*
 * Reads the path, name and MIME type of a server temporary file from its native object.
 * ServerTempFilePtr.Get builds these wrappers without ownership, so delete on such a wrapper only
 * zeroes its pointer and frees nothing.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native ServerTempFile; its methods call the engine through NativeApiJNI.
 */
public class ServerTempFile {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ServerTempFile(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ServerTempFile obj) {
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
        NativeApiJNI.delete_ServerTempFile(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Each getter calls into the engine on every use; no value is cached on the Java side.
   */
  public String GetPath() {
    return NativeApiJNI.ServerTempFile_GetPath(swigCPtr, this);
  }

  public String GetName() {
    return NativeApiJNI.ServerTempFile_GetName(swigCPtr, this);
  }

  public String GetMimeType() {
    return NativeApiJNI.ServerTempFile_GetMimeType(swigCPtr, this);
  }
}
