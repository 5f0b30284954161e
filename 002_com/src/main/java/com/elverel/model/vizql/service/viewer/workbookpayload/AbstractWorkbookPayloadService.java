/*
 * Runs the fetch for a view payload, then stamps the result with a keychain and a sticky session
 * key using three hooks that a subclass supplies. fetchPayload calls fetchPayloadImpl first. Only
 * a non-null result goes on to getKeychain and then getStickyVqlSessionKey, so the key hook sees
 * the keychain already set. The helpers let subclasses add the session id and feature flags to
 * that key.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ISession;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractWorkbookPayloadService<T extends IFetchPayloadParams> implements IWorkbookPayloadService<T>
{
  protected abstract FetchViewResponse fetchPayloadImpl(final IAuthenticatedUser authUser, final T params)
      throws Exception;

  protected abstract CacheKeyGenerator<Object> getStickyVqlSessionKey(
      IAuthenticatedUser authUser,
      T params,
      FetchViewResponse ret);

  protected abstract String getKeychain(
      IAuthenticatedUser authUser,
      T params,
      FetchViewResponse ret)
      throws Exception;

  protected Logger m_logger = LoggerFactory.getLogger(getClass());

  @Override
  public FetchViewResponse fetchPayload(final IAuthenticatedUser authUser, final T params)
      throws Exception
  {
    final FetchViewResponse ret = fetchPayloadImpl(authUser, params);

    if (ret != null)
    {
      // A keychain failure is logged and replaced by an empty string, so the payload is still
      // returned and the sticky key is still built.
      try {
        ret.keychain = getKeychain(authUser, params, ret);
      } catch (Exception e) {
        m_logger.error("Error grabbing keychain. Trying default.", e);
        ret.keychain = "";
      }
      ret.stickyVqlSessionKey = getStickyVqlSessionKey(authUser, params, ret).toKey();
    }
    return ret;
  }

  /**
   * Adds the wgsession to the cache key.
   */
  protected static void addSessionToCacheKey(CacheKeyGenerator<Object> gen, AbstractFetchPayloadParams params)
  {
    final ISession wgsession = params.wgsession;
    // Without a session or session id, no wgSession entry is added and the key simply lacks it.
    if (wgsession != null && wgsession.getSessionId() != null)
    {
      gen.add("wgSession", wgsession.getSessionId());
    }
  }

  protected void addFeatureFlagsToCacheKey(CacheKeyGenerator<Object> gen, Map<String, Boolean> vqlSessionFeatureFlags)
  {
    if (vqlSessionFeatureFlags != null)
    {
      final ObjectMapper objectMapper = new ObjectMapper();
      try
      {
        // The flags map goes in as one JSON string. If writing it fails, the error is logged and
        // no featureFlags entry is added.
        final String featureFlagsString = objectMapper.writeValueAsString(vqlSessionFeatureFlags);
        gen.add("featureFlags", featureFlagsString);
      }
      catch (IOException e)
      {
        m_logger.error("Error when writing feature flags to sticky vql session key", e);
      }
    }
  }
}
