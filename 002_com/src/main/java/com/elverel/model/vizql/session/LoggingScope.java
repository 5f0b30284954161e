/*
 * Puts the vizql session id, user name and site name into the SLF4J MDC for the span of a
 * try-with-resources block, and puts the earlier values back on close. The public constructor
 * saves each key's prior value while writing the new one, so close() can restore it, or remove the
 * key if it had none. The protected no-argument constructor writes no keys and marks the scope as
 * not having set them, so its close() changes nothing.
 */
package com.elverel.model.vizql.session;

import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.nativeapi.session.VqlSessionId;

import org.slf4j.MDC;

/**
 * Helper class that updates logging MDC with vizql related information.
 * <p>{@code
 * try(LoggingScope ls = new LoggingScope(authUser,site,sessionId)) {
 *     //...
 * }
 * }</p>
 */
public class LoggingScope implements AutoCloseable
{
    /**
     * Prior MDC values captured at construction; null means the key held nothing before this
     * scope.
     */
    private final String m_sessionId;
    private final String m_userName;
    private final String m_siteName;
    private final String m_requestId;
    /**
     * Marks a scope that really wrote keys; only then does close() remove keys that had no prior
     * value.
     */
    private final boolean m_setKeys;

    /**
     * @param site
     * @return old value
     */
    private String replaceSiteNameForLogging(ISite site)
    {
        String oldValue = MDC.get("siteName");
        // A missing site or site name is logged as "-", so the key is always filled while the
        // scope is open.
        if (site == null || site.getName() == null)
        {
            MDC.put("siteName", "-");
        }
        else
        {
            MDC.put("siteName", site.getName());
        }
        return oldValue;
    }

    /**
     * @param user
     * @return old value
     */
    private String replaceUserNameForLogging(IUser user)
    {
        String oldValue = MDC.get("userName");
        if (user == null)
        {
            MDC.put("userName", "-");
            return oldValue;
        }

        // A user without a system user, or whose system user has no qualified name, is also logged
        // as "-".
        ISystemUser sysUser = user.getSystemUser();
        if (sysUser != null && sysUser.getQualifiedName() != null)
        {
            MDC.put("userName", sysUser.getQualifiedName());
        }
        else
        {
            MDC.put("userName", "-");
        }
        return oldValue;
    }

    /**
     * @return requestId
     */
    private String getRequestIdFromMDC()
    {
        try
        {
            return MDC.get("requestId");
        }
        catch (RuntimeException e)
        {
            // Any runtime failure reading the MDC yields "unset"; an absent key still returns
            // null.
            return "unset";
        }
    }

    /**
     * @param authUser
     * @param site -- may be null
     * @param vqlSessionId
     */
    public LoggingScope(IAuthenticatedUser authUser,
                        ISite site,
                        VqlSessionId vqlSessionId)
    {
        // Each replace call reads the old value before writing the new one. authUser and
        // vqlSessionId must be non-null, since methods are called on both.
        m_userName = replaceUserNameForLogging(authUser.getUser());
        m_siteName = replaceSiteNameForLogging(site);
        // The request id is only read, never written, so close() leaves that key alone.
        m_requestId = getRequestIdFromMDC();
        m_sessionId = MDC.get("vqlsessionid");
        MDC.put("vqlsessionid", vqlSessionId.toString());
        m_setKeys = true;
    }

    protected LoggingScope()
    {
        this.m_userName = null;
        this.m_siteName = null;
        this.m_sessionId = null;
        // The no-op scope reports an empty request id rather than null.
        this.m_requestId = "";
        this.m_setKeys = false;
    }

    public String getRequestId()
    {
        return m_requestId;
    }

    @Override
    public void close()
    {
        // Keys that held a value before the scope opened are put back. A key that had none
        // is removed, if this scope set it.
        if (m_sessionId != null) MDC.put("vqlsessionid",
                                          m_sessionId);
        else if (m_setKeys) MDC.remove("vqlsessionid");
        if (m_userName != null) MDC.put("userName",
                                        m_userName);
        else if (m_setKeys) MDC.remove("userName");
        if (m_siteName != null) MDC.put("siteName",
                                        m_siteName);
        else if (m_setKeys) MDC.remove("siteName");
    }

}
