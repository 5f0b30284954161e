package com.elverel.domain.vql;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.ISession;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * Presents a plain IUser, or only a site id, as an IAuthenticatedUser. Calls that would need a
 * real session, such as getEmail, getSession or isTrustedSession, always throw "Call not allowed",
 * each with its own error code.
 */
class AuthenticatedUserProxy implements IAuthenticatedUser {
    private final IUser m_user;
    private final String m_cookieWorkgroupSessionId;
    private final int m_siteId;
    private final boolean m_checkAdmin; // when false, the admin checks throw instead of answering


    /**
     * Wraps a user; the admin checks are only allowed when both a user and a session id are given
     */
    AuthenticatedUserProxy(IUser user, String cookieWorkgroupSessionId) {
        m_user = user;
        // The site id is read once, at construction, so later changes to the user's site are not
        // seen here. A null user gives site 0.
        m_siteId = m_user == null ? 0 : m_user.getSiteId();
        m_cookieWorkgroupSessionId = cookieWorkgroupSessionId;
        // Set once, because the field is final. It is true only when both a user and a session id
        // are present, so a proxy made from a user alone still refuses the admin checks.
        m_checkAdmin = (m_user != null && m_cookieWorkgroupSessionId != null);
    }
    /**
     * Creates an AuthenticatedUserProxy without a session id, so the admin checks are not allowed
     */
    AuthenticatedUserProxy(IUser user){
        this(user, null);
    }
    /**
     * Creates an AuthenticatedUserProxy for a site only, without a user
     * The admin checks are not allowed on it
     */
    AuthenticatedUserProxy(int siteId){
        // Site-only proxy: getName returns "", isGuest returns true, and the admin checks throw.
        m_user = null;
        m_cookieWorkgroupSessionId = null;
        m_siteId = siteId;
        m_checkAdmin = false;
    }

    /**
     * Gets the user name
     * @return username, or empty if there is no user or the user has no system user
     */
    @Override
    public String getName(){
        if( m_user != null) {
            ISystemUser suser = m_user.getSystemUser();
            if( suser != null ){
                return suser.getName();
            }
        }
        // Returns an empty string rather than null, so callers can use the name without a null
        // check.
        return "";
    }

    public String getEmail(){

        throw new TableauRuntimeException( "Call not allowed",
                new ServerStatusInfo( new TableauErrorCode( -877194790 ),
                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN ) );
    }
    @Override
    public int getUserId(){
        // Needs a user. On a site-only proxy, or one built with a null user, getUser() returns
        // null and this throws NullPointerException.
        return getUser().getId();
    }

    public int getSiteId(){
        return m_siteId;
    }

    public String getSiteName(){
        return null;
    }

    public String getSiteUrlNamespace(){
        return null;
    }

    public String getSiteLuid(){
        return null;
    }

    public String getSessionId(){
        return "";
    }

    public String getSessionToken(){
        // A missing session id is reported as "" so that this method never returns null.
        return m_cookieWorkgroupSessionId == null ? "" : m_cookieWorkgroupSessionId;
    }

    public ISession getSession(){

        throw new TableauRuntimeException( "Call not allowed",
                new ServerStatusInfo( new TableauErrorCode( 907931220 ),
                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN ) );
    }

    @Override
    public IUser getUser(){
        return m_user;
    }

    @Override
    public boolean isGuest(){
        // Having no user counts as a guest.
        return m_user == null || m_user.isGuest();
    }

    public boolean isTrustedSession(){

        throw new TableauRuntimeException( "Call not allowed",
                new ServerStatusInfo( new TableauErrorCode( 1011361671 ),
                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN ) );
    }


    /**
     * Checks that this user is a system admin
     * @see IUser#isSystemAdmin()
     * @return true if user is admin, false otherwise
     * @throws TableauRuntimeException if this method is called on a proxy that wasn't initialized with a valid IUser and cookie
     */
    public boolean isSystemAdmin(){
        if(!m_checkAdmin) {
            throw new TableauRuntimeException( "Call not allowed",
                    new ServerStatusInfo( new TableauErrorCode( 1353385584 ),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN ) );
        }
        // m_checkAdmin is true only when there is a user, so this line is reached only with one.
        return m_user != null &&  m_user.isSystemAdmin();
    }


    /**
     * Checks that this user is a site admin
     * @see IUser#isSiteAdmin()
     * @return true if user is admin, false otherwise
     * @throws TableauRuntimeException if this method is called on a proxy that wasn't initialized with a valid IUser and cookie
     */
    public boolean isSiteAdmin(){
        if(!m_checkAdmin) {
            throw new TableauRuntimeException( "Call not allowed",
                    new ServerStatusInfo( new TableauErrorCode( 1677083089 ),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN ) );
        }
        // Same rule as isSystemAdmin: throws unless both a user and a session id were given.
        return m_user != null &&  m_user.isSiteAdmin();
    }

    public boolean isServiceProcessUser(){

        throw new TableauRuntimeException( "Call not allowed",
                new ServerStatusInfo( new TableauErrorCode( -172146168 ),
                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN ) );
    }

    public String getQualifiedName(){

        throw new TableauRuntimeException( "Call not allowed",
                new ServerStatusInfo( new TableauErrorCode( -452592521 ),
                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN ) );
    }
}
