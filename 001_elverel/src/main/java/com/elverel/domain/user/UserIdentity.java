/*
 * Holds an identity provider, domain and user name, set once by the constructor and read back
 * through getters. All three fields are final, and nulls are stored as given.
 */
package com.elverel.domain.user;

/**
 * The identity of a user: identity provider, domain and user name.
 */
public class UserIdentity {
  private final String m_idProvider;
  private final String m_domain;
  private final String m_userName;

  public UserIdentity(String idProvider, String domain, String userName) {
    m_idProvider = idProvider;
    m_domain = domain;
    m_userName = userName;
  }

  public String getIdProvider() {
    return m_idProvider;
  }

  public String getDomain() {
    return m_domain;
  }

  public String getUserName() {
    return m_userName;
  }

  @Override
  public String toString() {
    // For example, a provider p, domain d and name u give UserIdentity[idProvider=p, domain=d,
    // userName=u]; a null field prints as null.
    return new StringBuilder(getClass().getSimpleName()).append("[idProvider=").append(getIdProvider())
        .append(", domain=").append(getDomain())
        .append(", userName=").append(getUserName())
        .append("]").toString();
  }

}
