/*
 * Wraps a native process group that is reached through a long handle, and each method hands that
 * handle and this object to a matching TaskJNI call. The constructor upcasts the handle for the
 * Process superclass and keeps the original for itself, so both layers refer to one native object.
 * Releasing memory runs first in this class and then in the superclass.
 */
package com.elverel.tabproc.dll;

public class ProcessGroup extends Process {
  private long swigCPtr;

  /**
   * cMemoryOwn decides whether delete frees the native group; pass false for pointers whose memory
   * is owned by other native code.
   */
  public ProcessGroup(long cPtr, boolean cMemoryOwn) {
    super(TaskJNI.ProcessGroup_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(ProcessGroup obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is cleared before the native delete and the handle is zeroed afterwards, so
   * a second call, such as the one from finalize after an explicit delete, frees nothing twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TaskJNI.delete_ProcessGroup(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public ProcessGroup(Manager mgr, DescriptionPtr pd) {
    // The new native group belongs to this wrapper (true), so delete or finalization frees it.
    this(TaskJNI.new_ProcessGroup(Manager.getCPtr(mgr), mgr, DescriptionPtr.getCPtr(pd), pd), true);
  }

  public boolean IsRunning() {
    return TaskJNI.ProcessGroup_IsRunning(swigCPtr, this);
  }

  public int GetRunningCount() {
    return TaskJNI.ProcessGroup_GetRunningCount(swigCPtr, this);
  }

  public boolean Start() {
    return TaskJNI.ProcessGroup_Start(swigCPtr, this);
  }

  public boolean Stop() {
    return TaskJNI.ProcessGroup_Stop(swigCPtr, this);
  }

  public boolean CheckAndRestart() {
    return TaskJNI.ProcessGroup_CheckAndRestart(swigCPtr, this);
  }

  public void ResetRestartCount() {
    TaskJNI.ProcessGroup_ResetRestartCount(swigCPtr, this);
  }

  public String GetStatus() {
    return TaskJNI.ProcessGroup_GetStatus(swigCPtr, this);
  }

}
