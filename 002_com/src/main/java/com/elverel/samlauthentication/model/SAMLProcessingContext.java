/*
 * Holds the per-request inputs of SAML processing: the request URL, query string, RelayState and
 * remote IP chain, all fixed at construction, plus a mutable map of extra named attributes that
 * later steps can add to. The four fixed values are checked for null up front, so every getter can
 * promise a non-null result, while empty strings are accepted.
 */
package com.elverel.samlauthentication.model;

import com.elverel.domain.user.auth.RemoteIPChain;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.springframework.util.Assert;

public class SAMLProcessingContext {
  /**
   * Only this map changes after construction; setting a name that is already present replaces its
   * earlier value.
   */
  private final Map<String, String> m_extendedAttributes = new HashMap<>();

  private final String m_requestUrl;
  private final String m_queryString;
  private final String m_relayState;
  private final RemoteIPChain m_remoteIPChain;

  public SAMLProcessingContext(String requestUrl, String queryString, String relayState, RemoteIPChain remoteIPChain) {
    Assert.notNull(requestUrl, "SAMLProcessingContext requires the current request url");
    Assert.notNull(queryString, "SAMLProcessingContext requires the current querystring, even if empty");
    Assert.notNull(relayState, "SAMLProcessingContext requires the current RelayState, even if empty");
    Assert.notNull(remoteIPChain, "SAMLProcessingContext requires the current ip chain");

    m_requestUrl = requestUrl;
    m_queryString = queryString;
    m_relayState = relayState;
    m_remoteIPChain = remoteIPChain;
  }

  public void setExtendedAttribute(String name, String value) {
    m_extendedAttributes.put(name, value);
  }

  @Nonnull
  public Map<String, String> getExtendedAttributes() {
    // Returns a copy, so a caller that changes the returned map does not alter the context.
    return new HashMap<>(m_extendedAttributes);
  }

  @Nonnull
  public String getRequestUrl() {
    return m_requestUrl;
  }

  @Nonnull
  public String getQueryString() {
    return m_queryString;
  }

  @Nonnull
  public String getRelayState() {
    return m_relayState;
  }

  @Nonnull
  public RemoteIPChain getRemoteIPChain() {
    return m_remoteIPChain;
  }
}
