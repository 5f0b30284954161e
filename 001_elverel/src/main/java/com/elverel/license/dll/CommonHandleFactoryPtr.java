/*
 * Wraps a native pointer object that holds a CommonHandleFactory. The same three create methods
 * are forwarded through the pointer itself. Alternatively, __deref__ gives a borrowed
 * CommonHandleFactory view of the held object. CachingVerifier.GetFactory returns one of these as
 * an owned wrapper.
 */
package com.elverel.license.dll;

public class CommonHandleFactoryPtr {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public CommonHandleFactoryPtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CommonHandleFactoryPtr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native pointer object only when this wrapper owns it; views returned by __deref__
   * are built non-owning and never free anything.
   */
  public synchronized void delete() {
    if(swigCPtr != 0)
    {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_CommonHandleFactoryPtr(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns null when the native pointer gives 0, otherwise a factory wrapper that does not own
   * the object.
   */
  public CommonHandleFactory __deref__() {
    long cPtr = LicenseJNI.CommonHandleFactoryPtr___deref__(swigCPtr, this);
    return (cPtr == 0) ? null : new CommonHandleFactory(cPtr, false);
  }

  /**
   * Allocates a native pointer object owned by this wrapper.
   */
  public CommonHandleFactoryPtr() {
    this(LicenseJNI.new_CommonHandleFactoryPtr(), true);
  }

  public SWIGTYPE_p_std__shared_ptrT_License__FlxAct__CommonHandleProxy_t createCommonHandle() {
    return new SWIGTYPE_p_std__shared_ptrT_License__FlxAct__CommonHandleProxy_t(LicenseJNI.CommonHandleFactoryPtr_createCommonHandle(swigCPtr, this), true);
  }

  public SWIGTYPE_p_std__shared_ptrT_License__FlxAct__ActivationProxy_t createActivationProxy(CommonHandleProxy commH) {
    return new SWIGTYPE_p_std__shared_ptrT_License__FlxAct__ActivationProxy_t(LicenseJNI.CommonHandleFactoryPtr_createActivationProxy(swigCPtr, this, CommonHandleProxy.getCPtr(commH), commH), true);
  }

  public SWIGTYPE_p_std__shared_ptrT_License__FlxAct__ReturnProxy_t createReturnProxy(CommonHandleProxy commH) {
    return new SWIGTYPE_p_std__shared_ptrT_License__FlxAct__ReturnProxy_t(LicenseJNI.CommonHandleFactoryPtr_createReturnProxy(swigCPtr, this, CommonHandleProxy.getCPtr(commH), commH), true);
  }

}
