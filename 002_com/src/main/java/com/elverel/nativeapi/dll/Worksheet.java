/*
 * Wraps a native worksheet and reads its name and layout options from the engine on each call;
 * ownership follows the constructor flag.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native Worksheet; its methods call the engine through NativeApiJNI.
 */
public class Worksheet {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Worksheet(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Worksheet obj) {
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
        NativeApiJNI.delete_Worksheet(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String GetName() {
    return NativeApiJNI.Worksheet_GetName(swigCPtr, this);
  }

  public VizLayoutOptions GetVizLayoutOptions() {
    // Returns an owning proxy, so each call yields a new object whose delete or finalization frees
    // its native options; a 0 address yields null.
    long cPtr = NativeApiJNI.Worksheet_GetVizLayoutOptions(swigCPtr, this);
    return (cPtr == 0) ? null : new VizLayoutOptions(cPtr, true);
  }
}
