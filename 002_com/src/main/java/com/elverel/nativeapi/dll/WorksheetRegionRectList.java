/*
 * Gives read-only java.util.List access to a native list of worksheet regions by forwarding size
 * and get to the engine. AbstractList derives iteration, contains and indexOf from those two, so
 * each step calls into native code.
 */
package com.elverel.nativeapi.dll;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Proxy of the viz engine's native WorksheetRegionRectList; its methods call the engine through NativeApiJNI.
 */
public class WorksheetRegionRectList extends AbstractList<WorksheetRegionRect> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public WorksheetRegionRectList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(WorksheetRegionRectList obj) {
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
        NativeApiJNI.delete_WorksheetRegionRectList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int size() {
    return NativeApiJNI.WorksheetRegionRectList_size(swigCPtr, this);
  }

  public WorksheetRegionRect get(int index) {
    long cPtr = NativeApiJNI.WorksheetRegionRectList_get(swigCPtr, this, index);
    // Unlike WorksheetRegionRect's own getters, this wraps without ownership, leaving the
    // element's memory with the native list; 0 yields null.
    return (cPtr == 0) ? null : new WorksheetRegionRect(cPtr, false);
  }
}
