/*
 * Holds a native parent and child pair of values. Its getters and setters read and write the
 * native fields on each call, so Java caches nothing. The no-argument constructor allocates a pair
 * that this wrapper owns.
 */
package com.elverel.tabproc.dll;

public class ProcessPair {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ProcessPair(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ProcessPair obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Unlike the process wrappers, there is no superclass handle to release, so delete ends once its
   * own pointer is cleared.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TaskJNI.delete_ProcessPair(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setDwParent(long value) {
    TaskJNI.ProcessPair_dwParent_set(swigCPtr, this, value);
  }

  public long getDwParent() {
    return TaskJNI.ProcessPair_dwParent_get(swigCPtr, this);
  }

  public void setDwChild(long value) {
    TaskJNI.ProcessPair_dwChild_set(swigCPtr, this, value);
  }

  public long getDwChild() {
    return TaskJNI.ProcessPair_dwChild_get(swigCPtr, this);
  }

  public ProcessPair() {
    this(TaskJNI.new_ProcessPair(), true);
  }

}
