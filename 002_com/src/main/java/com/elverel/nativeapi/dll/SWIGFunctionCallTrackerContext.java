/*
 * Holds the job identifiers that SWIGFunctionCallTracker.BeginTracking takes. The three-string
 * constructor allocates the native context and marks this wrapper as its owner, so delete or
 * finalize frees it.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native SWIGFunctionCallTrackerContext; its methods call the engine through NativeApiJNI.
 */
public class SWIGFunctionCallTrackerContext {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public SWIGFunctionCallTrackerContext(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(SWIGFunctionCallTrackerContext obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and idempotent: the first call frees an owned object and zeroes the pointer, so
   * later calls and finalize do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeApiJNI.delete_SWIGFunctionCallTrackerContext(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SWIGFunctionCallTrackerContext(String jobLuid, String jobType, String jobId) {
    this(NativeApiJNI.new_SWIGFunctionCallTrackerContext(jobLuid, jobType, jobId), true);
  }
}
