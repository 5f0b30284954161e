package com.elverel.nativeapi.dll;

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

  public String GetPath() {
    return NativeApiJNI.ServerTempFile_GetPath(swigCPtr, this);
  }
}
