/*
 * Wraps a native factory that makes a common handle and, given a common handle, an activation
 * proxy or a return proxy. Each create call returns a new owning wrapper around the native result,
 * so the caller is responsible for deleting it.
 */
package com.elverel.license.dll;

public class CommonHandleFactory {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * cMemoryOwn decides whether delete frees the native factory; CommonHandleFactoryPtr.__deref__
   * builds one with false.
   */
  public CommonHandleFactory(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CommonHandleFactory obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0)
    {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_CommonHandleFactory(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SWIGTYPE_p_std__shared_ptrT_License__FlxAct__CommonHandleProxy_t createCommonHandle() {
    return new SWIGTYPE_p_std__shared_ptrT_License__FlxAct__CommonHandleProxy_t(LicenseJNI.CommonHandleFactory_createCommonHandle(swigCPtr, this), true);
  }

  /**
   * commH is passed as its raw pointer, 0 when commH is null.
   */
  public SWIGTYPE_p_std__shared_ptrT_License__FlxAct__ActivationProxy_t createActivationProxy(CommonHandleProxy commH) {
    return new SWIGTYPE_p_std__shared_ptrT_License__FlxAct__ActivationProxy_t(LicenseJNI.CommonHandleFactory_createActivationProxy(swigCPtr, this, CommonHandleProxy.getCPtr(commH), commH), true);
  }

  public SWIGTYPE_p_std__shared_ptrT_License__FlxAct__ReturnProxy_t createReturnProxy(CommonHandleProxy commH) {
    return new SWIGTYPE_p_std__shared_ptrT_License__FlxAct__ReturnProxy_t(LicenseJNI.CommonHandleFactory_createReturnProxy(swigCPtr, this, CommonHandleProxy.getCPtr(commH), commH), true);
  }

}
