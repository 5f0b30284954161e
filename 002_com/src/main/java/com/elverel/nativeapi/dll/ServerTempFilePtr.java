/*
 * Owning handle to a server temporary file: GetServerTempFile results own their native object, Get
 * exposes the file itself, and GetPath reads the path without going through that file wrapper.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native ServerTempFilePtr; its methods call the engine through NativeApiJNI.
 */
public class ServerTempFilePtr {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ServerTempFilePtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ServerTempFilePtr obj) {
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
        NativeApiJNI.delete_ServerTempFilePtr(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The returned ServerTempFile is built without ownership, so deleting it only zeroes its own
   * pointer and leaves the native file with this handle.
   */
  public ServerTempFile Get() {
    long cPtr = NativeApiJNI.ServerTempFilePtr_Get(swigCPtr, this);
    return (cPtr == 0) ? null : new ServerTempFile(cPtr, false);
  }

  public String GetPath() {
    return NativeApiJNI.ServerTempFilePtr_GetPath(swigCPtr, this);
  }
}
