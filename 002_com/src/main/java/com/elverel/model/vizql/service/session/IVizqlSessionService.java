/*
 * Contract for the VizQL session service. Most operations take one of the request types in this
 * package and return its matching response: ensureLayout uses EnsureParams and EnsureResponse,
 * getTempFile uses GetTempFileParams, createAndSaveSharedView its own pair, destroy uses
 * DestroySessionParams and getCapabilities uses GetCapabilitiesParams. Others work directly on a
 * VqlSessionId or on session info stored and read by string key.
 */
package com.elverel.model.vizql.service.session;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ISession;
import com.elverel.model.vizql.SessionInfo;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.nativeapi.session.VqlSessionId;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Interface members are implicitly public and abstract, so implementations must supply every
 * method listed.
 */
public abstract interface IVizqlSessionService
{
  public abstract void setStateLanguageAndLocale(ISession session);

  public abstract String checkStatus();

  /**
   * Declares a checked Exception, so callers must handle or rethrow it.
   */
  public abstract ISession resolveUserAndSession(String sessionId)
    throws Exception;

  public abstract boolean isValidSession(String sessionId);

  public abstract IAppConfig getAppConfig();

  public abstract void forceLoadWorkbook(VizqlParams params)
    throws Exception;

  public abstract FetchErrorsResponse fetchErrors(VizqlParams params);

  public abstract EnsureResponse ensureLayout(EnsureParams params)
    throws Exception;

  public abstract boolean displayButton(boolean flag, String value);

  public abstract GetTempFileResponse getTempFile(GetTempFileParams params)
    throws Exception;

  public abstract CreateAndSaveSharedViewResponse createAndSaveSharedView(CreateAndSaveSharedViewParams params)
    throws Exception;

  /**
   * Both OnlyIfCached lookups take a string key, as saveStickySessionInfoToCache does; the date
   * argument is applied to the sticky lookup only.
   */
  public abstract SessionInfo getStickySessionInfoOnlyIfCached(ISession session, String key, Date date);

  public abstract void saveStickySessionInfoToCache(SessionInfo sessionInfo, String key);

  /**
   * Reports the outcome as a boolean; what to skip or verify comes from the flags in
   * DestroySessionParams.
   */
  public abstract boolean destroy(DestroySessionParams params);

  public abstract boolean clearSession(IAuthenticatedUser user, VqlSessionId sessionId);

  public abstract Map<Capabilities, Boolean> getCapabilities(GetCapabilitiesParams params);

  public abstract int getViewCountForPublic(VizqlParams params);

  public abstract List<String> getDatasourcesReferencedBySheet(VizqlParams params);

  public abstract SessionInfo findViewSetupOnlyIfCached(String key);

  /**
   * Ties an exception to a session id, the same kind of exception fetchErrors returns inside
   * FetchErrorsResponse.
   */
  public abstract void propagateException(VqlSessionId sessionId, Exception exception);

  /**
   * Links an extract item set and an integer id to a session; the cloned-session variant takes two
   * integer ids instead of an item set.
   */
  public abstract void associateExtractsWithSession(ExtractStorageItemSet itemSet, int id, VqlSessionId sessionId);

  public abstract void associateExtractForClonedSession(VqlSessionId sessionId, int firstId, int secondId);
}
