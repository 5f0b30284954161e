/*
 * Maps one row of the http_requests table to a JPA entity holding details of a single HTTP
 * request: routing fields, client and session identifiers, status, timing, site and a numeric
 * flags value. Because @Id sits on a getter, the persistence provider reads and writes state
 * through the getter/setter pairs rather than the fields. Any new persisted property therefore
 * needs both accessors, with its annotations on the getter. The class carries no logic: every
 * field starts null and is filled either by a caller's setters or by the provider when loading.
 */
package com.elverel.model.workgroup;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "http_requests")
public class HttpRequest implements Serializable
{
    /**
     * Null on a new instance and assigned from the sequence when the entity is persisted, so code
     * must not rely on it before then.
     */
    protected java.math.BigInteger m_id;

    protected String m_action;

    protected String m_controller;

    protected String m_currentSheet;

    protected String m_httpReferer;

    protected String m_httpUserAgent;

    protected String m_httpRequestUri;

    protected String m_remoteIp;

    protected String m_sessionId;

    protected Integer m_port;

    protected Integer m_userId;

    protected String m_worker;

    protected Integer m_status;

    protected String m_userCookie;

    protected String m_userIp;

    protected String m_vizqlSession;

    protected Date m_createdAt;

    protected Date m_completedAt;

    protected Integer m_siteId;

    protected Long m_flagsUsed;

    /**
     * Ids come from the database sequence http_requests_id_seq through the generator named
     * httpRequestGen; allocationSize is not set, so the JPA default applies.
     */
    @Id
    @SequenceGenerator(name = "httpRequestGen", sequenceName = "http_requests_id_seq")
    @GeneratedValue(generator = "httpRequestGen")
    public java.math.BigInteger getId()
    {
        return m_id;
    }

    public void setId(java.math.BigInteger id)
    {
        this.m_id = id;
    }

    public String getAction()
    {
        return m_action;
    }

    public void setAction(String action)
    {
        this.m_action = action;
    }

    public String getController()
    {
        return m_controller;
    }

    public void setController(String controller)
    {
        this.m_controller = controller;
    }

    public String getCurrentSheet()
    {
        return m_currentSheet;
    }

    public void setCurrentSheet(String currentSheet)
    {
        this.m_currentSheet = currentSheet;
    }

    @Column(name = "http_referer")
    public String getHttpReferer()
    {
        return m_httpReferer;
    }

    public void setHttpReferer(String httpReferer)
    {
        this.m_httpReferer = httpReferer;
    }

    @Column(name = "http_user_agent")
    public String getHttpUserAgent()
    {
        return m_httpUserAgent;
    }

    public void setHttpUserAgent(String httpUserAgent)
    {
        this.m_httpUserAgent = httpUserAgent;
    }

    @Column(name = "http_request_uri")
    public String getHttpRequestUri()
    {
        return m_httpRequestUri;
    }

    public void setHttpRequestUri(String httpRequestUri)
    {
        this.m_httpRequestUri = httpRequestUri;
    }

    @Column(name = "remote_ip")
    public String getRemoteIp()
    {
        return m_remoteIp;
    }

    public void setRemoteIp(String remoteIp)
    {
        this.m_remoteIp = remoteIp;
    }

    @Column(name = "session_id")
    public String getSessionId()
    {
        return m_sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.m_sessionId = sessionId;
    }

    public Integer getPort()
    {
        return m_port;
    }

    public void setPort(Integer port)
    {
        this.m_port = port;
    }

    @Column(name = "user_id")
    public Integer getUserId()
    {
        return m_userId;
    }

    public void setUserId(Integer userId)
    {
        this.m_userId = userId;
    }

    public String getWorker()
    {
        return m_worker;
    }

    public void setWorker(String worker)
    {
        this.m_worker = worker;
    }

    public Integer getStatus()
    {
        return m_status;
    }

    public void setStatus(Integer status)
    {
        this.m_status = status;
    }

    @Column(name = "user_cookie")
    public String getUserCookie()
    {
        return m_userCookie;
    }

    public void setUserCookie(String userCookie)
    {
        this.m_userCookie = userCookie;
    }

    @Column(name = "user_ip")
    public String getUserIp()
    {
        return m_userIp;
    }

    public void setUserIp(String userIp)
    {
        this.m_userIp = userIp;
    }

    @Column(name = "vizql_session")
    public String getVizqlSession()
    {
        return m_vizqlSession;
    }

    public void setVizqlSession(String vizqlSession)
    {
        this.m_vizqlSession = vizqlSession;
    }

    @Column(name = "created_at")
    public Date getCreatedAt()
    {
        return m_createdAt;
    }

    public void setCreatedAt(Date createdAt)
    {
        this.m_createdAt = createdAt;
    }

    /**
     * completedAt is independent of createdAt; nothing here checks that it comes later, or that it
     * is set together with status.
     */
    @Column(name = "completed_at")
    public Date getCompletedAt()
    {
        return m_completedAt;
    }

    public void setCompletedAt(Date completedAt)
    {
        this.m_completedAt = completedAt;
    }

    @Column(name = "site_id")
    public Integer getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(Integer siteId)
    {
        this.m_siteId = siteId;
    }

    /**
     * The setter comes before its getter here, but the mapping is unaffected because the provider
     * reads the flags_used annotation on getFlagsUsed.
     */
    public void setFlagsUsed(Long value)
    {
        this.m_flagsUsed = value;
    }

    @Column(name = "flags_used")
    public Long getFlagsUsed()
    {
        return m_flagsUsed;
    }
}
