/*
 * Collects one authorization-to-run request through its setters and the two indicate methods.
 * IbaReportService.toDesktopReport turns it into a desktop report map, using the user, device,
 * product, role and server user fields, and choosing the record's action from the issuance
 * outcome.
 */
package com.elverel.domain.licensing;

/**
 * One event of identity-based activation reporting: a request for authorization to run, by whom,
 * for what product and device, and whether it was issued.
 */
public class IbaReportAtrRequestData {
    private String m_ibaUserId;
    private String m_serverUserName;
    /**
     * A primitive int, so it is 0 until it is set.
     */
    private int m_siteId;
    private String m_siteLuid;
    private String m_userRole;
    private String m_productType;
    private String m_deviceFingerprint;
    private String m_serverEmail;
    /**
     * Has three states: null gives the action iba_atr_requested, TRUE gives iba_atr_issued and
     * FALSE gives iba_atr_failed.
     */
    private Boolean m_atrIssuanceSucceeded;

    public String getIbaUserId() {
        return m_ibaUserId;
    }

    public void setIbaUserId(String ibaUserId) {
        m_ibaUserId = ibaUserId;
    }

    public String getServerUserName() {
        return m_serverUserName;
    }

    public void setServerUserName(String serverUserName) {
        m_serverUserName = serverUserName;
    }

    public int getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        m_siteId = siteId;
    }

    public String getSiteLuid() {
        return m_siteLuid;
    }

    public void setSiteLuid(String siteLuid) {
        m_siteLuid = siteLuid;
    }

    public String getUserRole() {
        return m_userRole;
    }

    public void setUserRole(String userRole) {
        m_userRole = userRole;
    }

    public String getProductType() {
        return m_productType;
    }

    public void setProductType(String productType) {
        m_productType = productType;
    }

    public String getDeviceFingerprint() {
        return m_deviceFingerprint;
    }

    public void setDeviceFingerprint(String deviceFingerprint) {
        m_deviceFingerprint = deviceFingerprint;
    }

    public String getServerEmail() {
        return m_serverEmail;
    }

    public void setServerEmail(String serverEmail) {
        m_serverEmail = serverEmail;
    }

    /**
     * When both indicate methods are called, the later call decides the outcome.
     */
    public void indicateAtrIssuanceSucceeded() {
        m_atrIssuanceSucceeded = Boolean.TRUE;
    }

    public void indicateAtrIssuanceFailed() {
        m_atrIssuanceSucceeded = Boolean.FALSE;
    }

    /** Whether the authorization was issued; null until one of the indicate methods was called. */
    public Boolean getAtrIssuanceSucceeded() {
        return m_atrIssuanceSucceeded;
    }
}
