/*
 * Holds a site's numeric id and its LUID in final fields and hands them to site import and export
 * through the ISiteDetails interface; toString prints both values, which is useful in log
 * messages.
 */
package com.elverel.sos;

/** The id and LUID of a site. */
public class SiteDetails implements ISupportsSiteImportExport.ISiteDetails {
    private final int m_siteId;
    private final String m_siteLuid;

    public SiteDetails(int siteId, String siteLuid) {
        m_siteId = siteId;
        m_siteLuid = siteLuid;
    }

    @Override
    public int getSiteId() {
        return m_siteId;
    }

    @Override
    public String getSiteLuid() {
        return m_siteLuid;
    }

    @Override
    public String toString() {
        return "SiteDetails{siteId=" + m_siteId + ", siteLuid=" + m_siteLuid + "}";
    }
}
