/*
 * Carries a bare native pointer to a manager status-signal slot with no ownership or delete, and
 * getCPtr maps null to 0.
 */
package com.elverel.tabproc.dll;

public class SWIGTYPE_p_Task__Manager__StatusSignal__slot_type {
  private long swigCPtr;

  protected SWIGTYPE_p_Task__Manager__StatusSignal__slot_type(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_Task__Manager__StatusSignal__slot_type() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_Task__Manager__StatusSignal__slot_type obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
