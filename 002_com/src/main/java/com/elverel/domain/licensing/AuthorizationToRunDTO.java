/*
 * Holds one AuthorizationToRunRequest for its whole life and collects the requester's seat, user,
 * site and role fields through setters. The authorization data can be set only from this class, a
 * subclass or the package, and it is copied both in and out, so holders never share the array.
 */
package com.elverel.domain.licensing;

/**
 * A request for authorization to run, with who asks for it; once answered it also carries the
 * authorization data for the client (empty when none was issued).
 */
public class AuthorizationToRunDTO {
    private final AuthorizationToRunRequest m_authorizationToRunRequest;
    private String m_seatId;
    private String m_userLuid;
    private String m_siteLuid;
    private int m_siteId;
    private String m_serverUserName;
    private String m_serverEmail;
    private String m_ibaUserid;
    private String m_userRole;
    /**
     * Starts empty rather than null, so getAuthorizeToRunData always returns an array.
     */
    private byte[] m_authorizeToRunData = new byte[0];

    public AuthorizationToRunDTO(AuthorizationToRunRequest authorizationToRunRequest) {
        m_authorizationToRunRequest = authorizationToRunRequest;
    }

    /** A copy of the other record, without its authorization data. */
    protected AuthorizationToRunDTO(AuthorizationToRunDTO other) {
        // The request object is shared with the other record, not copied, while
        // m_authorizeToRunData keeps its empty initializer.
        m_authorizationToRunRequest = other.m_authorizationToRunRequest;
        m_seatId = other.m_seatId;
        m_userLuid = other.m_userLuid;
        m_siteLuid = other.m_siteLuid;
        m_siteId = other.m_siteId;
        m_serverUserName = other.m_serverUserName;
        m_serverEmail = other.m_serverEmail;
        m_ibaUserid = other.m_ibaUserid;
        m_userRole = other.m_userRole;
    }

    public AuthorizationToRunRequest getAuthorizationToRunRequest() {
        return m_authorizationToRunRequest;
    }

    public String getSeatId() {
        return m_seatId;
    }

    public void setSeatId(String seatId) {
        m_seatId = seatId;
    }

    public String getUserLuid() {
        return m_userLuid;
    }

    public void setUserLuid(String userLuid) {
        m_userLuid = userLuid;
    }

    public String getSiteLuid() {
        return m_siteLuid;
    }

    public void setSiteLuid(String siteLuid) {
        m_siteLuid = siteLuid;
    }

    public int getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        m_siteId = siteId;
    }

    public String getServerUserName() {
        return m_serverUserName;
    }

    public void setServerUserName(String serverUserName) {
        m_serverUserName = serverUserName;
    }

    public String getServerEmail() {
        return m_serverEmail;
    }

    public void setServerEmail(String serverEmail) {
        m_serverEmail = serverEmail;
    }

    public String getIbaUserid() {
        return m_ibaUserid;
    }

    public void setIbaUserid(String ibaUserid) {
        m_ibaUserid = ibaUserid;
    }

    public String getUserRole() {
        return m_userRole;
    }

    public void setUserRole(String userRole) {
        m_userRole = userRole;
    }

    /** The authorization data issued for the client; empty when none was issued. */
    public byte[] getAuthorizeToRunData() {
        // Returns a clone, so changing the returned bytes leaves this record's data unchanged.
        return m_authorizeToRunData.clone();
    }

    protected void setAuthorizeToRunData(byte[] authorizeToRunData) {
        // Null is stored as an empty array; any other input is cloned, so later changes to the
        // caller's array do not reach this record.
        m_authorizeToRunData = authorizeToRunData == null ? new byte[0] : authorizeToRunData.clone();
    }

    @Override
    public String toString() {
        // Prints the request and the seat, user and site identifiers only; m_serverUserName,
        // m_serverEmail, m_ibaUserid, m_userRole and the authorization data are left out.
        return "AuthorizationToRunDTO{request=" + m_authorizationToRunRequest + ", seatId=" + m_seatId
                + ", userLuid=" + m_userLuid + ", siteLuid=" + m_siteLuid + ", siteId=" + m_siteId + "}";
    }
}
