/*
 * Looks up server temporary files by key. VQLSessionPtr.GetServerTempFileOwner hands out a
 * non-owning wrapper of this class, while each file it returns comes back as an owning
 * ServerTempFilePtr.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native ServerTempFileOwner; its methods call the engine through NativeApiJNI.
 */
public class ServerTempFileOwner {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ServerTempFileOwner(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ServerTempFileOwner obj) {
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
        NativeApiJNI.delete_ServerTempFileOwner(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * A zero native pointer yields null; any other result is wrapped with ownership, so the returned
   * ServerTempFilePtr frees its native object on delete or finalize.
   */
  public ServerTempFilePtr GetServerTempFile(String key, boolean keepFile) {
    long cPtr = NativeApiJNI.ServerTempFileOwner_GetServerTempFile(swigCPtr, this, key, keepFile);
    return (cPtr == 0) ? null : new ServerTempFilePtr(cPtr, true);
  }
}
