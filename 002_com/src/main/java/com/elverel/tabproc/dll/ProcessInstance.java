/*
 * Wraps one native process instance, chosen by the instance number given at construction, and
 * forwards every method through TaskJNI with this object's handle. Its methods cover starting,
 * stopping and restarting, status and restart counters, PID and exit code, and ending a process or
 * its tree. Process maps and restart times are passed around as opaque pointer wrappers. Memory is
 * released here first and then in the Process superclass, as in the group wrapper.
 */
package com.elverel.tabproc.dll;

public class ProcessInstance extends Process {
  private long swigCPtr;

  /**
   * The superclass receives the upcast pointer while this class keeps the original for its own
   * calls; cMemoryOwn controls whether delete frees the native instance.
   */
  public ProcessInstance(long cPtr, boolean cMemoryOwn) {
    super(TaskJNI.ProcessInstance_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(ProcessInstance obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Zeroing the handle makes later delete calls do nothing, but a method called after delete still
   * passes 0 to native code.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TaskJNI.delete_ProcessInstance(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public ProcessInstance(Manager mgr, DescriptionPtr pd, int instanceNum) {
    // instanceNum goes to the native constructor unchanged. The manager and description go in both
    // as raw pointers and as Java objects, and the result is owned by this wrapper.
    this(TaskJNI.new_ProcessInstance(Manager.getCPtr(mgr), mgr, DescriptionPtr.getCPtr(pd), pd, instanceNum), true);
  }

  public boolean IsRunning() {
    return TaskJNI.ProcessInstance_IsRunning(swigCPtr, this);
  }

  public int GetRunningCount() {
    return TaskJNI.ProcessInstance_GetRunningCount(swigCPtr, this);
  }

  public boolean Start() {
    return TaskJNI.ProcessInstance_Start(swigCPtr, this);
  }

  public boolean Stop() {
    return TaskJNI.ProcessInstance_Stop(swigCPtr, this);
  }

  public boolean CheckAndRestart() {
    return TaskJNI.ProcessInstance_CheckAndRestart(swigCPtr, this);
  }

  public String GetStatus() {
    return TaskJNI.ProcessInstance_GetStatus(swigCPtr, this);
  }

  public long GetPID() {
    return TaskJNI.ProcessInstance_GetPID(swigCPtr, this);
  }

  public long GetExitCode() {
    return TaskJNI.ProcessInstance_GetExitCode(swigCPtr, this);
  }

  public int GetRestartCount() {
    return TaskJNI.ProcessInstance_GetRestartCount(swigCPtr, this);
  }

  public SWIGTYPE_p_time_t GetRestartTime() {
    // Each call builds a new time wrapper. Its constructor stores only the pointer and ignores the
    // flag, so the returned object has no delete of its own.
    return new SWIGTYPE_p_time_t(TaskJNI.ProcessInstance_GetRestartTime(swigCPtr, this), true);
  }

  public void ResetRestartCount() {
    TaskJNI.ProcessInstance_ResetRestartCount(swigCPtr, this);
  }

  public boolean Restart() {
    return TaskJNI.ProcessInstance_Restart(swigCPtr, this);
  }

  public void CollectFailureInfo() {
    TaskJNI.ProcessInstance_CollectFailureInfo(swigCPtr, this);
  }

  public void SetIsDead(boolean bDead) {
    TaskJNI.ProcessInstance_SetIsDead(swigCPtr, this, bDead);
  }

  public boolean IsDead() {
    return TaskJNI.ProcessInstance_IsDead(swigCPtr, this);
  }

  public long KillChildrenAndProcess(SWIGTYPE_p_std__mapT_unsigned_long_std__vectorT_unsigned_long_t_t processMap, long dwProcessID, long dwRetCode) {
    // getCPtr turns a null map into 0, so a missing map reaches native code as a zero pointer
    // rather than failing in Java.
    return TaskJNI.ProcessInstance_KillChildrenAndProcess(swigCPtr, this, SWIGTYPE_p_std__mapT_unsigned_long_std__vectorT_unsigned_long_t_t.getCPtr(processMap), dwProcessID, dwRetCode);
  }

  public long KillProcessTree(long dwProcessID, long dwRetCode) {
    return TaskJNI.ProcessInstance_KillProcessTree(swigCPtr, this, dwProcessID, dwRetCode);
  }

  public long KillProcess(long dwProcID, long dwRetCode) {
    return TaskJNI.ProcessInstance_KillProcess(swigCPtr, this, dwProcID, dwRetCode);
  }

  public long GenerateProcessMap32(SWIGTYPE_p_std__mapT_unsigned_long_std__vectorT_unsigned_long_t_t processMap) {
    // The map is passed as a native pointer, so the native call works on the caller's map
    // directly.
    return TaskJNI.ProcessInstance_GenerateProcessMap32(swigCPtr, this, SWIGTYPE_p_std__mapT_unsigned_long_std__vectorT_unsigned_long_t_t.getCPtr(processMap));
  }

}
