/*
 * Holds four native limits: query time, protocol group size, protocol cache lifetime and native
 * task timeout. Each has a getter and setter pair that reads or writes straight through the
 * engine.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native ResourceLimits; its methods call the engine through NativeApiJNI.
 */
public class ResourceLimits {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ResourceLimits(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ResourceLimits obj) {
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
        NativeApiJNI.delete_ResourceLimits(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ResourceLimits() {
    // Creates a new native limits object owned by this wrapper, with starting values set by the
    // engine.
    this(NativeApiJNI.new_ResourceLimits(), true);
  }

  public long getMaxQueryTimeMS() {
    return NativeApiJNI.ResourceLimits_getMaxQueryTimeMS(swigCPtr, this);
  }

  public void setMaxQueryTimeMS(long value) {
    // Values are Java longs with no range check on the Java side, so zero or negative values reach
    // the engine as given. The same holds for the other three setters.
    NativeApiJNI.ResourceLimits_setMaxQueryTimeMS(swigCPtr, this, value);
  }

  public long getMaxProtocolGroupSize() {
    return NativeApiJNI.ResourceLimits_getMaxProtocolGroupSize(swigCPtr, this);
  }

  public void setMaxProtocolGroupSize(long value) {
    NativeApiJNI.ResourceLimits_setMaxProtocolGroupSize(swigCPtr, this, value);
  }

  public long getProtocolCacheLifetimeInMinutes() {
    return NativeApiJNI.ResourceLimits_getProtocolCacheLifetimeInMinutes(swigCPtr, this);
  }

  public void setProtocolCacheLifetimeInMinutes(long value) {
    NativeApiJNI.ResourceLimits_setProtocolCacheLifetimeInMinutes(swigCPtr, this, value);
  }

  public long getNativeTaskTimeoutMS() {
    return NativeApiJNI.ResourceLimits_getNativeTaskTimeoutMS(swigCPtr, this);
  }

  public void setNativeTaskTimeoutMS(long value) {
    NativeApiJNI.ResourceLimits_setNativeTaskTimeoutMS(swigCPtr, this, value);
  }
}
