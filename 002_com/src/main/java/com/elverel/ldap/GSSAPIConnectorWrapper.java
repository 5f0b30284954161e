/*
 * Decorates an LDAP connector so that connecting, searching and paged searching run inside the
 * Kerberos subject of a GSSAPI session, which logs in on first use. Page cookies, put and
 * closeContext go straight to the wrapped connector without the subject. Checked failures are
 * turned into unchecked ones, so callers see the connector interface unchanged.
 */
package com.elverel.ldap;

import com.elverel.domain.ldap.ILdapConnector;

import java.security.PrivilegedExceptionAction;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

/**
 * Runs every call of the wrapped connector with the Kerberos credentials of a GSSAPI session, so
 * that binds and searches authenticate with GSSAPI.
 */
public class GSSAPIConnectorWrapper implements ILdapConnector
{
  private final GSSAPISession m_session;
  private final ILdapConnector m_connector;

  public GSSAPIConnectorWrapper(GSSAPISession session, ILdapConnector connector)
  {
    m_session = session;
    m_connector = connector;
  }

  /**
   * RuntimeException is caught first, so unchecked failures such as a failed session login are
   * rethrown as they are. A NamingException from the connector becomes an LDAP connect exception,
   * and any other exception becomes an IllegalStateException.
   */
  private <T> T asSession(PrivilegedExceptionAction<T> action)
  {
    try {
      return m_session.doAs(action);
    } catch (RuntimeException e) {
      throw e;
    } catch (NamingException e) {
      throw LdapUtils.newLDAPConnectException(e);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public NamingEnumeration<SearchResult> search(String searchDN, String filter, String[] attributes, int scope)
  {
    return asSession(() -> m_connector.search(searchDN, filter, attributes, scope));
  }

  @Override
  public NamingEnumeration<SearchResult> pagedSearch(String searchDN, String filter, String[] attributes, int scope,
                                                     String sortKey, int limit)
  {
    return asSession(() -> m_connector.pagedSearch(searchDN, filter, attributes, scope, sortKey, limit));
  }

  @Override
  public byte[] getPageCookie() throws NamingException
  {
    return m_connector.getPageCookie();
  }

  @Override
  public void put(String key, String value)
  {
    m_connector.put(key, value);
  }

  @Override
  public void initializeConnection()
  {
    // The action returns null only to fit PrivilegedExceptionAction.
    asSession(() -> {
      m_connector.initializeConnection();
      return null;
    });
  }

  @Override
  public void closeContext()
  {
    m_connector.closeContext();
  }
}
