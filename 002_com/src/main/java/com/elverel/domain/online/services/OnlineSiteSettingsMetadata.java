/*
 * Holds a fixed snapshot of one site's settings: its UUID and type name, flags for admin insights,
 * buying licenses, subscribe now and the inline banner, and its expiration details. All fields are
 * final and set only by the two constructors, and the getters return them unchanged. Because the
 * field types are immutable, a built instance cannot be altered.
 */
package com.elverel.domain.online.services;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.UUID;

public class OnlineSiteSettingsMetadata
{
    private final UUID m_siteUuid;
    private final String m_siteTypeName;
    private final boolean m_isAdminInsightsEnabled;
    private final boolean m_isBuyLicensesEnabled;
    private final OffsetDateTime m_expirationDate;
    private final boolean m_isSiteExpiring;
    private final int m_siteExpiryDays;
    private final boolean m_isSubscribeNowEnabled;
    private final boolean m_isInlineBannerEnabled;

    /**
     * Builds an empty placeholder with a null UUID and type name, every flag false and zero expiry
     * days. Its expiration date is the current instant at UTC offset, so getExpirationDate is not
     * null for this form.
     */
    public OnlineSiteSettingsMetadata()
    {
        m_siteUuid = null;
        m_siteTypeName = null;
        m_isAdminInsightsEnabled = false;
        m_isBuyLicensesEnabled = false;
        m_expirationDate = OffsetDateTime.now(ZoneId.of("Z"));
        m_isSiteExpiring = false;
        m_siteExpiryDays = 0;
        m_isSubscribeNowEnabled = false;
        m_isInlineBannerEnabled = false;
    }

    /**
     * Stores each argument as given, with no checks. A null UUID, type name or expiration date is
     * kept, and siteExpiryDays may be any int, including a negative one.
     */
    public OnlineSiteSettingsMetadata(UUID siteUuid, String siteTypeName, boolean isAdminInsightsEnabled, boolean isBuyLicensesEnabled,
                                      OffsetDateTime expirationDate, boolean isSiteExpiring, int siteExpiryDays, boolean isSubscribeNowEnabled, boolean isInlineBannerEnabled)
    {
        m_siteUuid = siteUuid;
        m_siteTypeName = siteTypeName;
        m_isAdminInsightsEnabled = isAdminInsightsEnabled;
        m_isBuyLicensesEnabled = isBuyLicensesEnabled;
        m_expirationDate = expirationDate;
        m_isSiteExpiring = isSiteExpiring;
        m_siteExpiryDays = siteExpiryDays;
        m_isSubscribeNowEnabled = isSubscribeNowEnabled;
        m_isInlineBannerEnabled = isInlineBannerEnabled;
    }

    public UUID getSiteUuid()
    {
        return m_siteUuid;
    }

    public String getSiteTypeName()
    {
        return m_siteTypeName;
    }

    public boolean isAdminInsightsEnabled()
    {
        return m_isAdminInsightsEnabled;
    }

    public boolean isBuyLicensesEnabled()
    {
        return m_isBuyLicensesEnabled;
    }

    public OffsetDateTime getExpirationDate()
    {
        return m_expirationDate;
    }

    public boolean isSiteExpiring()
    {
        return m_isSiteExpiring;
    }

    public int getSiteExpiryDays()
    {
        return m_siteExpiryDays;
    }

    public boolean isSubscribeNowEnabled()
    {
        return m_isSubscribeNowEnabled;
    }

    public boolean isInlineBannerEnabled()
    {
        return m_isInlineBannerEnabled;
    }

}
