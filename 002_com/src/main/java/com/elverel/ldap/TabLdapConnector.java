package com.elverel.ldap;

import com.google.common.base.Strings;
import com.elverel.domain.ldap.ILdapConnector;
import com.elverel.domain.ldap.LdapConnectException;
import com.elverel.domain.ldap.LdapErrorCode;
import com.elverel.domain.ldap.LdapSearchException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.SortControl;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides LDAP interface with commonly called directory methods.
 */
public class TabLdapConnector implements ILdapConnector
{
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    public static final String   SIMPLE_BIND = "simple";
    public static final String   GSSAPI = "GSSAPI";
    protected LdapContext        m_ldapContext;
    protected StartTlsResponse   m_tls;
    protected Hashtable<String, String> m_env;
    protected final boolean      m_useSortKey;
    protected final boolean      m_useStartTls;
    protected final boolean      m_isSSL;
    protected final boolean      m_isGSSAPI;
    protected final String       m_username;
    protected final String       m_password;
    private final boolean        m_logSearchResults;

    /**
     * @param serverSideSortingEnabled Set to true if paged search results should request 
     *                                 server side sorting of results.
     * @param useStartTls Set to true if StartTls request is desired
     * @param isSSL Used connect with ldaps://
     * @param isGSSAPI Used when connection is secured using GSSAPI
     * @param username Optional user principal name which is used while creating context.
     * @param password Optional password to connect to the server.
     * @param logSearchResults Set to true if the results should be logged.
     */
    public TabLdapConnector(boolean serverSideSortingEnabled,
                            boolean useStartTls,
                            boolean isSSL,
                            boolean isGSSAPI,
                            String  username,
                            String  password,
                            boolean logSearchResults)
    {
        m_useSortKey = serverSideSortingEnabled;
        m_useStartTls = useStartTls;
        m_isSSL = isSSL;
        m_isGSSAPI = isGSSAPI;
        m_username = username;
        m_password = password;
        m_env = new Hashtable<String, String>();
        m_logSearchResults = logSearchResults;
    }

    @Override
    public NamingEnumeration<SearchResult> search(String searchDN, String filter, 
            String[] attributes, int scope)
    {
        List<Control> controlList = new ArrayList<Control>();
        return executeSearch(searchDN, filter, attributes, scope, null, controlList);
    }

    @Override
    public NamingEnumeration<SearchResult> pagedSearch(String searchDN, 
            String filter, String[] attributes, int scope, 
            String sortKey, int limit)
    {
        List<Control> controlList = new ArrayList<Control>();
        try
        {
            if (limit != 0)
            {
                // Retrieve the cookie for a paged search query.
                byte[] pageCookie = getPageCookie();
                // Create a paged results request control for the LDAP search request.
                if (pageCookie == null)
                {
                    controlList.add(new PagedResultsControl(limit, true));
                }
                else
                {
                    controlList.add(new PagedResultsControl(limit, pageCookie, true)); 
                }
            }
            return executeSearch(searchDN, filter, attributes, scope, sortKey, controlList);
        }
        catch (NamingException exc)
        {
            throw LdapUtils.newLDAPSearchException(exc);
        }
        catch (IOException exc)
        {
            throw new LdapSearchException(LdapErrorCode.LDAP_OPERATIONS_ERROR, exc);
        }
    }
    
    private NamingEnumeration<SearchResult> executeSearch(String searchDN, String filter, 
        String[] attributes, int scope, String sortKey, List<Control> controlList)
    {
        try
        {
            // If server-side sorting is enabled, the LDAP server performs the sorting.
            if (m_useSortKey && sortKey != null)
            {
                m_logger.trace("Serverside sorting is configured. Using sortKey: " + sortKey);

                // Create a "sort request control" object with the sort key attribute name.
                controlList.add(new SortControl(sortKey, true)); 
            }

            //Set up Searching Scope
            SearchControls searchControls = new SearchControls();
            searchControls.setReturningAttributes(attributes);
            searchControls.setSearchScope(scope);

            m_logger.trace("Setting basic LDAP environment variables");

            m_ldapContext.setRequestControls(controlList.toArray(new Control[controlList.size()]));

            m_logger.debug("Sending LDAP search query with searchDN: {}, filter: {}, attributes: {}, scope: {}, sortKey: {}",
                new Object[] { searchDN, filter, attributes, scope, sortKey });
            // Perform the search query.
            NamingEnumeration<SearchResult> nameEnum = m_ldapContext.search(searchDN, filter, searchControls);
            m_logger.debug("LDAP search query successfully received a response from the directory service");

            return logResponse(nameEnum);
        }
        catch (NamingException exc)
        {
            throw LdapUtils.newLDAPSearchException(exc);
        }
        catch (IOException exc)
        {
            throw new LdapSearchException(LdapErrorCode.LDAP_OPERATIONS_ERROR, exc);
        }
    }

    private NamingEnumeration<SearchResult> logResponse(final NamingEnumeration<SearchResult> searchResult)
    {
        if (!m_logSearchResults)
        {
            return searchResult;
        }
        final List<SearchResult> searchResultAsList = Collections.list(searchResult);
        m_logger.debug("Logging all entries in the response.");
        for (SearchResult result : searchResultAsList)
        {
            m_logger.debug("Entry - DN: {}, Attributes: {}", result.getNameInNamespace(),
                    result.getAttributes());
        }
        m_logger.debug("Finished logging all entries in the response.");
        return new NamingEnumeration<>()
        {
            private final Iterator<SearchResult> m_iterator = searchResultAsList.listIterator();

            @Override
            public boolean hasMoreElements()
            {
                return m_iterator.hasNext();
            }

            @Override
            public SearchResult nextElement()
            {
                return m_iterator.next();
            }

            @Override
            public Iterator<SearchResult> asIterator()
            {
                return m_iterator;
            }

            @Override
            public SearchResult next() throws NamingException
            {
                return m_iterator.next();
            }

            @Override
            public boolean hasMore() throws NamingException
            {
                return m_iterator.hasNext();
            }

            @Override
            public void close() throws NamingException
            {
                searchResult.close();
            }
        };
    }

    /*
     * Get the page cookie from the response controls.
     * @return The page cookie.
     */
    @Override
    public byte[] getPageCookie() throws NamingException
    {
        // Examine the paged results control response
        Control[] controls = m_ldapContext.getResponseControls();
        if (controls != null)
        {
            for (int i = 0; i < controls.length; i++)
            {
                if (controls[i] instanceof PagedResultsResponseControl)
                {
                    PagedResultsResponseControl prrc = (PagedResultsResponseControl) controls[i];
                    m_logger.trace("Paged Results for search query total size: " + prrc.getResultSize());
                    return prrc.getCookie();
                }
            }
        }
        return null;
    }
    
    /**
     * @param key Key to the environment.
     * @param value Value to the environment.
     */
    @Override
    public void put(final String key, final String value)
    {
        m_env.put(key, value);
    }

    public String get(final String key)
    {
        return m_env.get(key);
    }

    /**
     * Start the connection to the LDAP server.
     */
    @Override
    public void initializeConnection()
    {
        try
        {
            // If flagged to use StartTls, do so then try to simple bind.
            if (m_useStartTls)
            {
                try
                {
                    m_ldapContext = createContext();
                    // open a TLS session over the existing LDAP connection
                    m_logger.debug("Attempting to use StartTls");
                    m_tls = (StartTlsResponse) m_ldapContext.extendedOperation(new StartTlsRequest());
                    m_tls.negotiate(SystemTrustSSLSocketFactory.getDefault());
                    m_logger.info("StartTls connection established, attempting simple bind");
                    // disable connection pooling
                    m_env.put("com.sun.jndi.ldap.connect.pool", "false");
                    // use simple bind, using username/password
                    m_ldapContext.addToEnvironment(Context.SECURITY_AUTHENTICATION, TabLdapConnector.SIMPLE_BIND);
                    if (!Strings.isNullOrEmpty(m_username))
                    {
                        m_ldapContext.addToEnvironment(Context.SECURITY_PRINCIPAL, m_username);
                    }
                    if (!Strings.isNullOrEmpty(m_password))
                    {
                        m_ldapContext.addToEnvironment(Context.SECURITY_CREDENTIALS, m_password);
                    }
                    // need to reconnect after bind instead of previous options
                    m_ldapContext.reconnect(null);
                    m_logger.info("Simple bind with StartTls connection successful");
                }
                // attempt to close the context if any of the above steps fail with an I/O error
                catch(IOException e)
                {
                    m_logger.debug("Simple bind with StartTls connection unsuccessful");
                    try
                    {
                        closeContext();
                    }
                    catch(Exception ex)
                    {
                        m_logger.warn("Error while closing context");
                    }
                    // throw SSL handshake exception to handle error specifically
                    throw new LdapConnectException(LdapErrorCode.SSL_HANDSHAKE_EXCEPTION, e);
                }
            }
            else
            {
                m_env.put(Context.SECURITY_AUTHENTICATION, m_isGSSAPI ? GSSAPI : SIMPLE_BIND);
                // Credentials are only added when they are provided.
                if(!Strings.isNullOrEmpty(m_username))
                {
                    m_env.put(Context.SECURITY_PRINCIPAL, m_username);
                }
                if (!Strings.isNullOrEmpty(m_password))
                {
                    m_env.put(Context.SECURITY_CREDENTIALS, m_password);
                }
                if (m_isSSL)
                {
                    m_env.put(Context.SECURITY_PROTOCOL, "ssl");
                    m_env.put("java.naming.ldap.factory.socket",
                        "com.elverel.certificates.SystemTrustSocketFactory");
                }
                m_logger.info("Attempting to bind");
                m_ldapContext = createContext();
            }
        }
        catch (NamingException exc)
        {
            throw LdapUtils.newLDAPConnectException(exc);
        }
    }

    /*
     * Closes the connection to the LDAP server.
     */
    @Override
    public void closeContext()
    {
        if (m_ldapContext != null)
        {
            try
            {
                m_ldapContext.close();
            }
            catch (NamingException exc)
            {
                throw LdapUtils.newLDAPConnectException(exc);
            }
        }
    }
    
    public InitialLdapContext createContext() throws NamingException
    {
        return new InitialLdapContext(m_env, null);
    }
}
