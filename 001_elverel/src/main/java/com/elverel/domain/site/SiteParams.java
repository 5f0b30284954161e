package com.elverel.domain.site;

/**
 * The DTO object to hold site parameters.
 */
public class SiteParams {
  /**
   * All fields are final, so an instance cannot change after construction; any change needs a new
   * object.
   */
  private final String m_siteName;
  private final String m_urlNamespace;
  /**
   * Quotas are boxed and may be null. The constructor stores them without any check.
   */
  private final Integer m_userQuota;
  private final boolean m_siteAdminsCanAddUsers;
  private final Long m_storageQuota;
  private final boolean m_isMetricsEnabled;
  private final String m_customSubscriptionEmail;
  private final String m_customSubscriptionFooter;
  /**
   * Boxed, unlike the primitive flags, so it may be null. Unboxing a null into boolean throws
   * NullPointerException.
   */
  private final Boolean m_isSubscriptionsEnabled;
  private final boolean m_isWebAuthoringEnabled;
  private final Boolean m_isSheetImageEnabled;
  private final boolean m_isVersionHistoryEnabled;

  /**
   * Twelve positional arguments, several of the same type. Swapping two booleans still compiles,
   * so callers must match the declared order exactly.
   */
  public SiteParams(String siteName, String urlNamespace, Integer userQuota,
                    boolean siteAdminsCanAddUsers, Long storageQuota,
                    boolean isMetricsEnabled,
                    String customSubscriptionEmail, String customSubscriptionFooter,
                    Boolean isSubscriptionsEnabled,
                    boolean isWebAuthoringEnabled, Boolean isSheetImageEnabled,
                    boolean isVersionHistoryEnabled) {
    m_siteName = siteName;
    m_urlNamespace = urlNamespace;
    m_userQuota = userQuota;
    m_siteAdminsCanAddUsers = siteAdminsCanAddUsers;
    m_storageQuota = storageQuota;
    m_isMetricsEnabled  = isMetricsEnabled;
      m_customSubscriptionEmail = customSubscriptionEmail;
    m_customSubscriptionFooter = customSubscriptionFooter;
    m_isSubscriptionsEnabled = isSubscriptionsEnabled;
    m_isWebAuthoringEnabled = isWebAuthoringEnabled;
    m_isSheetImageEnabled = isSheetImageEnabled;
    m_isVersionHistoryEnabled = isVersionHistoryEnabled;
  }

  public String getSiteName() {
    return m_siteName;
  }

  public String getUrlNamespace() {
    return m_urlNamespace;
  }

  public Integer getUserQuota() {
    return m_userQuota;
  }

  public boolean isSiteAdminsCanAddUsers() {
    return m_siteAdminsCanAddUsers;
  }

  public Long getStorageQuota() {
    return m_storageQuota;
  }

  public boolean isMetricsEnabled() {
    return m_isMetricsEnabled;
  }

  public String getCustomSubscriptionEmail() {
    return m_customSubscriptionEmail;
  }

  public String getCustomSubscriptionFooter() {
    return m_customSubscriptionFooter;
  }

  public Boolean isSubscriptionsEnabled() {
    return m_isSubscriptionsEnabled;
  }

  public boolean isWebAuthoringEnabled() {
    return m_isWebAuthoringEnabled;
  }

  public Boolean isSheetImageEnabled() {
    return m_isSheetImageEnabled;
  }

  public boolean isVersionHistoryEnabled() {
    return m_isVersionHistoryEnabled;
  }

}
