/*
 * Declares every native entry point the wrapper classes call. It loads the tabctljava library when
 * the class initializes, so the first call into it, such as building a wrapper from a name or
 * reading a Command constant, triggers the load. Constructors (new_*) return a native pointer as a
 * long, and destructors (delete_*) take that pointer. Instance calls take both the pointer and the
 * Java wrapper. Overloads of one native name are told apart by the __SWIG_0 and __SWIG_1 suffixes.
 */
package com.elverel.tabctl.dll;

public class TabctlJNI {
  static {
    try {
      // loadLibrary searches java.library.path and maps the name to the platform's file name, for
      // example tabctljava.dll on Windows.
      System.loadLibrary("tabctljava");
    }
    catch (UnsatisfiedLinkError e) {
      System.out
          .println("Native code library 'tabctljava' or a "
              + "dependent library failed to load.\n" + e);
      // Exit status 1 ends the whole JVM, not just this class's initialization, so no caller ever
      // gets a chance to catch the link error.
      System.exit(1);
    }
  }
  
  public final static native long new_Exception__SWIG_0(String jarg1);
  
  /**
   * jarg1_ is passed along with its pointer so the wrapper stays reachable during the native call,
   * and its finalizer cannot free the object partway through.
   */
  public final static native long new_Exception__SWIG_1(long jarg1,
      Exception jarg1_);
  
  public final static native void delete_Exception(long jarg1);
  
  public final static native String Exception_to_s(long jarg1, Exception jarg1_);
  
  public final static native long new_ReportableError(String jarg1);
  
  public final static native void delete_ReportableError(long jarg1);
  
  public final static native long new_TimeoutError(String jarg1);
  
  public final static native void delete_TimeoutError(long jarg1);
  
  public final static native long new_NoServiceError(String jarg1);
  
  public final static native void delete_NoServiceError(long jarg1);
  
  public final static native long new_NotAvailable(String jarg1);
  
  public final static native void delete_NotAvailable(long jarg1);
  
  public final static native long new_InvalidDescription(String jarg1);
  
  public final static native void delete_InvalidDescription(long jarg1);
  
  /**
   * Returns a raw pointer; Tabctl wraps it and turns 0 into null.
   */
  public final static native long DEFAULT_SERVICE_get();
  
  /**
   * Each of these five getters is read once, by the matching static field in Command.
   */
  public final static native int CMD_NONE_get();
  
  public final static native int CMD_START_get();
  
  public final static native int CMD_STOP_get();
  
  public final static native int CMD_STATUS_get();
  
  public final static native int CMD_END_get();
  
  public final static native long new_ScHandle__SWIG_0();
  
  public final static native long new_ScHandle__SWIG_1(long jarg1);
  
  public final static native void delete_ScHandle(long jarg1);
  
  /**
   * Instance calls like this take the pointer first, then the Java wrapper it came from.
   */
  public final static native void ScHandle_Clear(long jarg1, ScHandle jarg1_);
  
  public final static native long new_ScManager__SWIG_0(String jarg1);
  
  public final static native long new_ScManager__SWIG_1();
  
  public final static native void delete_ScManager(long jarg1);
  
  public final static native void ScManager_Open(long jarg1, ScManager jarg1_);
  
  public final static native void ScManager_Close(long jarg1, ScManager jarg1_);
  
  public final static native void ScManager_Lock(long jarg1, ScManager jarg1_);
  
  public final static native void ScManager_Unlock(long jarg1, ScManager jarg1_);
  
  public final static native long ScManager_OpenService__SWIG_0(long jarg1,
      ScManager jarg1_, String jarg2, long jarg3);
  
  public final static native long ScManager_OpenService__SWIG_1(long jarg1,
      ScManager jarg1_, String jarg2);
  
  public final static native long new_Conduit(String jarg1);
  
  public final static native void delete_Conduit(long jarg1);
  
  public final static native void Conduit_Open(long jarg1, Conduit jarg1_);
  
  public final static native void Conduit_OpenSCM(long jarg1, Conduit jarg1_);
  
  public final static native void Conduit_Close(long jarg1, Conduit jarg1_);
  
  public final static native String Conduit_GetServiceName(long jarg1,
      Conduit jarg1_);
  
  public final static native long Conduit_GetSCM(long jarg1, Conduit jarg1_);
  
  public final static native long Conduit_GetServiceHandle(long jarg1,
      Conduit jarg1_);
  
  public final static native long new_State(long jarg1, Conduit jarg1_);
  
  public final static native long State_GetState(long jarg1, State jarg1_);
  
  public final static native long State_WaitForState__SWIG_0(long jarg1,
      State jarg1_, long jarg2, long jarg3);
  
  public final static native long State_WaitForState__SWIG_1(long jarg1,
      State jarg1_, long jarg2);
  
  public final static native String State_DescribeState(long jarg1,
      State jarg1_);
  
  public final static native void State_Update(long jarg1, State jarg1_);
  
  /**
   * Static native call with no object pointer, matching State.GetPendingState.
   */
  public final static native long State_GetPendingState(long jarg1);
  
  public final static native void delete_State(long jarg1);
  
  public final static native long new_Controller(long jarg1, Conduit jarg1_);
  
  public final static native void Controller_Send(long jarg1,
      Controller jarg1_, int jarg2);
  
  public final static native void Controller_ReconfigureChildren(long jarg1,
      Controller jarg1_);
  
  public final static native void Controller_SendControlMessage(long jarg1,
      Controller jarg1_, long jarg2);
  
  /**
   * Argument order matches Controller.InstallService: four Strings, the boolean, then two Strings.
   */
  public final static native void Controller_InstallService(long jarg1,
      Controller jarg1_, String jarg2, String jarg3, String jarg4, String jarg5,
      boolean jarg6, String jarg7, String jarg8);
  
  public final static native void Controller_UninstallService(long jarg1,
      Controller jarg1_);
  
  public final static native void delete_Controller(long jarg1);
  
  public final static native long new_Query(long jarg1, Conduit jarg1_);
  
  public final static native String Query_GetStatus(long jarg1, Query jarg1_);
  
  public final static native void delete_Query(long jarg1);
  
  /**
   * Each *_SWIGUpcast converts a derived exception's pointer into the pointer its Exception base
   * part uses. The subclass constructors pass that result to super.
   */
  public final static native long ReportableError_SWIGUpcast(long jarg1);
  
  public final static native long TimeoutError_SWIGUpcast(long jarg1);
  
  public final static native long NoServiceError_SWIGUpcast(long jarg1);
  
  public final static native long NotAvailable_SWIGUpcast(long jarg1);
  
  public final static native long InvalidDescription_SWIGUpcast(long jarg1);
}
