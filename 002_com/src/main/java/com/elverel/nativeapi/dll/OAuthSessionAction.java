/*
 * Exposes static OAuth queries on the engine. One returns a request URL result as a
 * StringOptionTable, and the rest answer yes or no for a data class or an attribute table. None of
 * them needs an instance. The constructor, delete and finalize only matter for wrappers built from
 * native pointers.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native OAuthSessionAction; its methods call the engine through NativeApiJNI.
 */
public class OAuthSessionAction {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public OAuthSessionAction(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(OAuthSessionAction obj) {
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
        NativeApiJNI.delete_OAuthSessionAction(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static StringOptionTable CreateOAuthRequestUrl(String dataClass, String dataSubClass, String state, boolean secure, String instanceUrl, String role, String clientId, String redirectUri) {
    long cPtr = NativeApiJNI.OAuthSessionAction_CreateOAuthRequestUrl(dataClass, dataSubClass, state, secure, instanceUrl, role, clientId, redirectUri);
    // The result table is wrapped with ownership, so the caller's delete or finalization frees it,
    // and a zero pointer comes back as null. The eight arguments go to the engine in the order
    // given.
    return (cPtr == 0) ? null : new StringOptionTable(cPtr, true);
  }

  public static boolean IsConnectionOAuthWithPrompt(StringOptionTable attrs) {
    return NativeApiJNI.OAuthSessionAction_IsConnectionOAuthWithPrompt(StringOptionTable.getCPtr(attrs), attrs);
  }

  public static boolean IsCustomOAuthEnabledViaTsm(String dataClass) {
    return NativeApiJNI.OAuthSessionAction_IsCustomOAuthEnabledViaTsm(dataClass);
  }

  public static boolean IsOAuthConnectionEditable(String dataClass) {
    return NativeApiJNI.OAuthSessionAction_IsOAuthConnectionEditable(dataClass);
  }

  public static boolean IsOAuthDsType(String dataClass) {
    return NativeApiJNI.OAuthSessionAction_IsOAuthDsType(dataClass);
  }
}
