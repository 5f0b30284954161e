/*
 * Keeps the details of the current request in a per-thread RequestState that every static getter
 * and setter here reads or writes. A thread must call reset() or setRequestState() before any
 * accessor, because the accessors call get() on the slot without checking for null and would throw
 * NullPointerException; isInitialized() is the check that is safe to call first. Some getters turn
 * null or default values into "" so callers can concatenate without checks. Setting the session id
 * also puts it into the SLF4J MDC, and setting the request id or route id reports the value to
 * MetricsAspect.
 */
package com.elverel.model.vizql.util;

import com.google.common.base.Strings;
import com.elverel.aspects.MetricsAspect;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ISession;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.web.utils.SimpleParams;

import java.util.Date;
import java.util.Locale;

import org.slf4j.MDC;

public final class State {

  /**
   * Each thread sees its own value here, and the value stays null until reset() or
   * setRequestState() runs on that thread.
   */
  private static ThreadLocal<RequestState> s_requestState = getThreadLocal();

  private static <T> ThreadLocal<T> getThreadLocal() {
    return new ThreadLocal<>();
  }

  /**
   * Replaces any earlier state with a fresh RequestState whose fields are all null or false.
   */
  public static void reset() {
    s_requestState.set(new RequestState());
  }

  /**
   * Clears this thread's slot, so isInitialized() returns false afterwards and the other accessors
   * throw until reset() or setRequestState() is called again.
   */
  public static void remove() {
    s_requestState.remove();
  }

  /**
   * Stores the given object itself rather than a copy, so a state handed to another thread is
   * shared: writes from either thread land in the same RequestState.
   */
  public static void setRequestState(RequestState r) {
    s_requestState.set(r);
  }

  public static RequestState getRequestState() {
    return s_requestState.get();
  }

  /**
   * Per-request data holder. Apart from m_isOfflineRequestRequest, which is public, its fields are
   * reached only through State's static accessors.
   */
  public static class RequestState
  {
    private String m_requestProtocol;
    private String m_requestHost;
    private String m_requestPort;
    private SimpleParams m_requestParams;
    private String m_requestMethod;
    private String m_protoHeader;
    private boolean m_allowAsyncPost;
    private boolean m_isShowViewPath;
    private boolean m_isGetExportPath;
    public boolean m_isOfflineRequestRequest;
    private VqlSessionId m_vqlSession;
    private String m_requestId;
    private Date m_requestDate;
    private LanguageCode m_requestLanguage;
    private LocaleCode m_requestLocale;
    private String m_activeTab;
    private String m_currentSheet;
    private String m_uniqueVisitorCookie;
    private String m_routeId;
    private String m_wgSessionCookie;
    private ISession m_wgSession;
    private boolean m_isCommand;
    private IAuthenticatedUser m_authUser;

    /**
     * Sticky flag: setMaterializedViewsWereUsed only ORs into it, so only a new RequestState
     * clears it.
     */
    private boolean m_materializedViewsWereUsed;
  }

  private State() {
  }

  /**
   * Safe to call before reset(), unlike the other accessors, since it checks the slot's value for
   * null instead of dereferencing it.
   */
  public static boolean isInitialized() {
    return s_requestState != null && s_requestState.get() != null;
  }

  public static String getRequestProtocol() {
    return s_requestState.get().m_requestProtocol;
  }

  public static void setRequestProtocol(String requestProtocol) {
    s_requestState.get().m_requestProtocol = requestProtocol;
  }

  public static String getRequestHost() {
    return s_requestState.get().m_requestHost;
  }

  public static void setRequestHost(String requestHost) {
    s_requestState.get().m_requestHost = requestHost;
  }

  public static String getUniqueVisitorCookie() {
    return s_requestState.get().m_uniqueVisitorCookie;
  }

  public static void setUniqueVisitorCookie(String uniqueVisitorCookie) {
    s_requestState.get().m_uniqueVisitorCookie = uniqueVisitorCookie;
  }

  /**
   * Returns "" when the port was never set or is one of VizqlDefaults.DEFAULT_PORTS, and otherwise
   * returns the stored string unchanged. For example, a port stored as null comes back as "".
   */
  public static String getRequestPort() {
    String port = s_requestState.get().m_requestPort;
    if (port == null || VizqlDefaults.DEFAULT_PORTS.contains(port)) {
      port = "";
    }
    return port;
  }

  public static void setRequestPort(String requestPort) {
    s_requestState.get().m_requestPort = requestPort;
  }

  public static SimpleParams getRequestParams() {
    return s_requestState.get().m_requestParams;
  }

  public static void setRequestParams(SimpleParams requestParams) {
    s_requestState.get().m_requestParams = requestParams;
  }

  public static String getRequestMethod() {
    return s_requestState.get().m_requestMethod;
  }

  public static void setRequestMethod(String requestMethod) {
    s_requestState.get().m_requestMethod = requestMethod;
  }

  /**
   * Compares without regard to case, so "POST" and "post" both give true. A null method gives
   * false.
   */
  public static boolean isPostRequest() {
    return "post".equalsIgnoreCase(s_requestState.get().m_requestMethod);
  }

  /**
   * A null header comes back as "".
   */
  public static String getProtoHeader() {
    String protoHeader = s_requestState.get().m_protoHeader;
    if (protoHeader == null) {
      protoHeader = "";
    }
    return protoHeader;
  }

  public static void setProtoHeader(String protoHeader) {
    s_requestState.get().m_protoHeader = protoHeader;
  }

  public static boolean getAllowAsyncPost() {
    return s_requestState.get().m_allowAsyncPost;
  }

  public static void setAllowAsyncPost(boolean allowAsyncPost) {
    s_requestState.get().m_allowAsyncPost = allowAsyncPost;
  }

  public static boolean getIsShowViewPath() {
    return s_requestState.get().m_isShowViewPath;
  }

  public static void setIsShowViewPath(boolean isShowViewPath) {
    s_requestState.get().m_isShowViewPath = isShowViewPath;
  }

  /**
   * Backed by the field m_isOfflineRequestRequest.
   */
  public static boolean getIsOfflineViewRequest() {
    return s_requestState.get().m_isOfflineRequestRequest;
  }

  public static void setIsOfflineViewRequest(boolean isOfflineViewRequest) {
    s_requestState.get().m_isOfflineRequestRequest = isOfflineViewRequest;
  }

  public static boolean getIsGetExportPath() {
    return s_requestState.get().m_isGetExportPath;
  }

  public static void setIsGetExportPath(boolean isGetExportPath) {
    s_requestState.get().m_isGetExportPath = isGetExportPath;
  }

  public static VqlSessionId getVqlSessionId() {
    return s_requestState.get().m_vqlSession;
  }

  /**
   * The MDC entry is written only for a non-null id; passing null clears the state field but
   * leaves any earlier "vqlsessionid" MDC value in place.
   */
  public static void setVqlSession(VqlSessionId vqlSession) {
    s_requestState.get().m_vqlSession = vqlSession;
    if (vqlSession != null) {
      MDC.put("vqlsessionid", vqlSession.toString());
    }
  }

  public static String getRequestId() {
    return s_requestState.get().m_requestId;
  }

  /**
   * The finally block reports requestId to MetricsAspect even if storing it throws, for example
   * when this thread has no RequestState.
   */
  public static void setRequestId(String requestId) {
    try {
      s_requestState.get().m_requestId = requestId;
    } finally {
      MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$4$aeb72c23(requestId);
    }
  }

  public static Date getRequestDate() {
    return s_requestState.get().m_requestDate;
  }

  public static void setRequestDate(Date requestDate) {
    s_requestState.get().m_requestDate = requestDate;
  }

  public static LanguageCode getRequestLanguage() {
    return s_requestState.get().m_requestLanguage;
  }

  public static void setRequestLanguage(LanguageCode requestLanguage) {
    s_requestState.get().m_requestLanguage = requestLanguage;
  }

  /**
   * Overload that wraps a Locale in a new LanguageCode before storing it.
   */
  public static void setRequestLanguage(Locale requestLanguage) {
    s_requestState.get().m_requestLanguage = new LanguageCode(requestLanguage);
  }

  public static LocaleCode getRequestLocale() {
    return s_requestState.get().m_requestLocale;
  }

  public static void setRequestLocale(LocaleCode requestLocale) {
    s_requestState.get().m_requestLocale = requestLocale;
  }

  /**
   * Overload that builds a LocaleCode from the string before storing it.
   */
  public static void setRequestLocale(String requestLocale) {
    s_requestState.get().m_requestLocale = new LocaleCode(requestLocale);
  }

  /**
   * Never returns null; an unset tab gives "".
   */
  public static String getActiveTab() {
    String activeTab = s_requestState.get().m_activeTab;
    return Strings.nullToEmpty(activeTab);
  }

  public static void setActiveTab(String activeTab) {
    s_requestState.get().m_activeTab = activeTab;
  }

  /**
   * Never returns null; an unset sheet gives "".
   */
  public static String getCurrentSheet() {
    String currentSheet = s_requestState.get().m_currentSheet;
    return Strings.nullToEmpty(currentSheet);
  }

  public static void setCurrentSheet(String currentSheet) {
    s_requestState.get().m_currentSheet = currentSheet;
  }

  public static ISession getWgSession() {
    return s_requestState.get().m_wgSession;
  }

  public static void setWgSession(ISession wgSession) {
    s_requestState.get().m_wgSession = wgSession;
  }

  /**
   * Like setRequestId: the finally block passes the route to MetricsAspect whether or not the
   * store succeeds.
   */
  public static void setRouteId(String route) {
    try {
      s_requestState.get().m_routeId = route;
    } finally {
      MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$5$72ff868(route);
    }
  }

  public static String getRouteId() {
    return s_requestState.get().m_routeId;
  }

  public static void setWgSessionCookie(String wgSessionCookie) {
    s_requestState.get().m_wgSessionCookie = wgSessionCookie;
  }

  public static String getWgSessionCookie() {
    return s_requestState.get().m_wgSessionCookie;
  }

  public static boolean getIsCommand() {
    return s_requestState.get().m_isCommand;
  }

  public static void setIsCommand(boolean isCommand) {
    s_requestState.get().m_isCommand = isCommand;
  }

  public static IAuthenticatedUser getAuthUser() {
    return s_requestState.get().m_authUser;
  }
  
  public static void setAuthUser(IAuthenticatedUser authUser) {
    s_requestState.get().m_authUser = authUser;
  }

  /**
   * ORs into the flag rather than assigning it. For example, calling with true and then false
   * leaves it true.
   */
  public static void setMaterializedViewsWereUsed(boolean materializedViewsWereUsed) {
    s_requestState.get().m_materializedViewsWereUsed |= materializedViewsWereUsed;
  }

  public static boolean materializedViewsWereUsed() {
    return s_requestState.get().m_materializedViewsWereUsed;
  }
}
