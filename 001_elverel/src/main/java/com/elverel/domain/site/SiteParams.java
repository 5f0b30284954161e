/*
 * Holds the values for creating or updating a site. Twelve values are fixed by the public
 * constructor and kept in final fields, while the rest are plain fields that only the nested
 * builder fills. SiteParametersBuilder keeps every value boxed and can start from an existing
 * SiteParams through fromSiteParams. Its build() turns four nullable flags into primitives with
 * Boolean.TRUE.equals, calls the constructor, then writes the remaining fields straight into the
 * new object. Most getters return their field as stored, with null meaning not given, but four
 * boolean getters fold null into false.
 */
package com.elverel.domain.site;

import com.elverel.domain.extracts.ExtractEncryptionMode;

/**
 * The DTO object to hold site parameters.
 */
public class SiteParams {
  /**
   * The twelve final fields are set only by the constructor and cannot change afterwards.
   */
  private final String m_siteName;
  private final String m_urlNamespace;
  private final Integer m_userQuota;
  /**
   * Primitive, so a builder value of null has already become false by the time it arrives here.
   */
  private final boolean m_siteAdminsCanAddUsers;
  private final Long m_storageQuota;
  private final boolean m_isMetricsEnabled;
  private final String m_customSubscriptionEmail;
  private final String m_customSubscriptionFooter;
  /**
   * Boxed, unlike the neighbouring primitive flags, so a null from the constructor or the builder
   * survives and means not given.
   */
  private final Boolean m_isSubscriptionsEnabled;
  private final boolean m_isWebAuthoringEnabled;
  /**
   * Boxed like m_isSubscriptionsEnabled, so null passes through build unchanged.
   */
  private final Boolean m_isSheetImageEnabled;
  private final boolean m_isVersionHistoryEnabled;
  /**
   * The values below are set only through SiteParametersBuilder; null means not given.
   */
  private String m_luid;
  /**
   * The three tier capacities are independent boxed values; any of them may be null while the
   * others are set.
   */
  private Integer m_tierAuthorCapacity;
  private Integer m_tierInteractorCapacity;
  private Integer m_tierBasicUserCapacity;
  private String m_customReplyToEmail;
  private String m_customEmailFooter;
  /**
   * Stored boxed but exposed as a primitive by isCacheWarmupEnabled, which reads null as false.
   */
  private Boolean m_cacheWarmupEnabled;
  private Boolean m_webEditingEnabled;
  /**
   * Null means no limit was given, as opposed to a limit of 0.
   */
  private Integer m_contentVersionLimit;
  private Boolean m_guestAccessEnabled;
  private Boolean m_schedulingFlowsEnabled;
  private String m_startPageUri;
  private Boolean m_catalogingEnabled;
  private Boolean m_runNowEnabled;
  private Boolean m_selfServiceScheduleForRefreshEnabled;
  private Boolean m_autoSuspendRefreshEnabled;
  /**
   * Boxed Integer; null when the builder was given no window.
   */
  private Integer m_autoSuspendRefreshInactivityWindow;
  private Boolean m_siteInviteEmailEnabled;
  private ExtractEncryptionMode m_extractEncryptionMode;
  private Boolean m_identityBasedActivationEnabled;
  private Boolean m_webExtractionEnabled;
  private Boolean m_webZoneContentEnabled;
  /**
   * Has no with-method in the builder, so only fromSiteParams can give it a value.
   */
  private Integer m_tagLimit;
  private Boolean m_alternativeFederationEngineEnabled;
  private Boolean m_metricsContentTypeEnabled;

  /**
   * Stores each argument as given, with no checks; nulls in the boxed parameters are kept. The
   * non-final fields stay null on this path, because only build writes them.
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

  /**
   * Same as isSiteAdminsCanAddUsers.
   */
  public boolean siteAdminsCanAddUsers() {
    // Reads the same field as isSiteAdminsCanAddUsers, so the two always agree.
    return m_siteAdminsCanAddUsers;
  }

  public String getLuid() {
    // Null unless a builder set it, through withLuid or by copying it with fromSiteParams.
    return m_luid;
  }

  public Integer getTierAuthorCapacity() {
    return m_tierAuthorCapacity;
  }

  public Integer getTierInteractorCapacity() {
    return m_tierInteractorCapacity;
  }

  public Integer getTierBasicUserCapacity() {
    return m_tierBasicUserCapacity;
  }

  public String getCustomReplyToEmail() {
    return m_customReplyToEmail;
  }

  public String getCustomEmailFooter() {
    return m_customEmailFooter;
  }

  /** False where not given, as a new site holds it (the site's settings take it as it is). */
  public boolean isCacheWarmupEnabled() {
    // Because Boolean.TRUE.equals maps both null and FALSE to false, a caller of this getter
    // cannot tell a value that was not given from one that was switched off.
    return Boolean.TRUE.equals(m_cacheWarmupEnabled);
  }

  /** False where not given, as a new site holds it (the site's settings take it as it is). */
  public boolean isWebEditingEnabled() {
    // Same folding as isCacheWarmupEnabled: a null or FALSE field both give false.
    return Boolean.TRUE.equals(m_webEditingEnabled);
  }

  public Integer getContentVersionLimit() {
    return m_contentVersionLimit;
  }

  /**
   * Unlike the four folding getters, this keeps null, so callers must handle the not-given case
   * themselves.
   */
  public Boolean isGuestAccessEnabled() {
    return m_guestAccessEnabled;
  }

  public Boolean isSchedulingFlowsEnabled() {
    return m_schedulingFlowsEnabled;
  }

  public String getStartPageUri() {
    return m_startPageUri;
  }

  public Boolean isCatalogingEnabled() {
    return m_catalogingEnabled;
  }

  public Boolean isRunNowEnabled() {
    return m_runNowEnabled;
  }

  /** False where not given, as a new site holds it (the site's settings take it as it is). */
  public boolean isSelfServiceScheduleForRefreshEnabled() {
    // Null or FALSE both give false; only TRUE yields true.
    return Boolean.TRUE.equals(m_selfServiceScheduleForRefreshEnabled);
  }

  public Boolean isAutoSuspendRefreshEnabled() {
    return m_autoSuspendRefreshEnabled;
  }

  public Integer getAutoSuspendRefreshInactivityWindow() {
    return m_autoSuspendRefreshInactivityWindow;
  }

  /** False where not given, as a new site holds it (the site's settings take it as it is). */
  public boolean isSiteInviteEmailEnabled() {
    // Null or FALSE both give false, so an unset value reads as off.
    return Boolean.TRUE.equals(m_siteInviteEmailEnabled);
  }

  public ExtractEncryptionMode getExtractEncryptionMode() {
    return m_extractEncryptionMode;
  }

  public Boolean isIdentityBasedActivationEnabled() {
    return m_identityBasedActivationEnabled;
  }

  public Boolean isWebExtractionEnabled() {
    return m_webExtractionEnabled;
  }

  public Boolean isWebZoneContentEnabled() {
    return m_webZoneContentEnabled;
  }

  public Integer getTagLimit() {
    // Set only through fromSiteParams, since the builder has no with-method for it.
    return m_tagLimit;
  }

  public Boolean getAlternativeFederationEngineEnabled() {
    // Set only through fromSiteParams; null otherwise.
    return m_alternativeFederationEngineEnabled;
  }

  public Boolean isMetricsContentTypeEnabled() {
    // Set only through fromSiteParams; null otherwise.
    return m_metricsContentTypeEnabled;
  }

  /**
   * Builds a SiteParams. Every value not given stays null (false for the flags that the plain
   * constructor takes as primitives).
   */
  public static class SiteParametersBuilder {
    /**
     * Every builder field is boxed, so each one starts as null and can be told apart from a value
     * explicitly given.
     */
    private String m_siteName;
    private String m_urlNamespace;
    private Integer m_userQuota;
    /**
     * Boxed here though primitive in SiteParams. A fresh builder leaves it null, which build turns
     * into false, while fromSiteParams fills it by autoboxing, so it is never null on that path.
     */
    private Boolean m_siteAdminsCanAddUsers;
    private Long m_storageQuota;
    private Boolean m_isMetricsEnabled;
    private String m_customSubscriptionEmail;
    private String m_customSubscriptionFooter;
    private Boolean m_isSubscriptionsEnabled;
    private Boolean m_isWebAuthoringEnabled;
    private Boolean m_isSheetImageEnabled;
    private Boolean m_isVersionHistoryEnabled;
    private String m_luid;
    private Integer m_tierAuthorCapacity;
    private Integer m_tierInteractorCapacity;
    private Integer m_tierBasicUserCapacity;
    private String m_customReplyToEmail;
    private String m_customEmailFooter;
    private Boolean m_cacheWarmupEnabled;
    private Boolean m_webEditingEnabled;
    private Integer m_contentVersionLimit;
    private Boolean m_guestAccessEnabled;
    private Boolean m_schedulingFlowsEnabled;
    private String m_startPageUri;
    private Boolean m_catalogingEnabled;
    private Boolean m_runNowEnabled;
    private Boolean m_selfServiceScheduleForRefreshEnabled;
    private Boolean m_autoSuspendRefreshEnabled;
    private Integer m_autoSuspendRefreshInactivityWindow;
    private Boolean m_siteInviteEmailEnabled;
    private ExtractEncryptionMode m_extractEncryptionMode;
    private Boolean m_identityBasedActivationEnabled;
    private Boolean m_webExtractionEnabled;
    private Boolean m_webZoneContentEnabled;
    private Integer m_tagLimit;
    private Boolean m_alternativeFederationEngineEnabled;
    private Boolean m_metricsContentTypeEnabled;

    /**
     * Starts from every value of the given parameters; null starts from nothing.
     */
    public SiteParametersBuilder fromSiteParams(SiteParams params) {
      // A null argument leaves the builder as it was, so values set earlier by with-methods are
      // kept.
      if (params == null) {
        return this;
      }
      // Every field is overwritten, which is allowed here because the builder is nested in
      // SiteParams and can read its private fields. Order matters: a with-call made before this
      // one is lost, and one made after it replaces a single copied value. For example,
      // withLuid(x).fromSiteParams(p) ends with p's luid, not x.
      m_siteName = params.m_siteName;
      m_urlNamespace = params.m_urlNamespace;
      m_userQuota = params.m_userQuota;
      // The four primitive flags are autoboxed here, so after this copy they are non-null and
      // build reproduces them exactly.
      m_siteAdminsCanAddUsers = params.m_siteAdminsCanAddUsers;
      m_storageQuota = params.m_storageQuota;
      m_isMetricsEnabled = params.m_isMetricsEnabled;
      // The subscription email, subscription footer, subscriptions flag and sheet image flag have
      // no with-method, so this copy is the only way they reach build.
      m_customSubscriptionEmail = params.m_customSubscriptionEmail;
      m_customSubscriptionFooter = params.m_customSubscriptionFooter;
      m_isSubscriptionsEnabled = params.m_isSubscriptionsEnabled;
      m_isWebAuthoringEnabled = params.m_isWebAuthoringEnabled;
      m_isSheetImageEnabled = params.m_isSheetImageEnabled;
      m_isVersionHistoryEnabled = params.m_isVersionHistoryEnabled;
      m_luid = params.m_luid;
      m_tierAuthorCapacity = params.m_tierAuthorCapacity;
      m_tierInteractorCapacity = params.m_tierInteractorCapacity;
      m_tierBasicUserCapacity = params.m_tierBasicUserCapacity;
      m_customReplyToEmail = params.m_customReplyToEmail;
      m_customEmailFooter = params.m_customEmailFooter;
      m_cacheWarmupEnabled = params.m_cacheWarmupEnabled;
      m_webEditingEnabled = params.m_webEditingEnabled;
      m_contentVersionLimit = params.m_contentVersionLimit;
      m_guestAccessEnabled = params.m_guestAccessEnabled;
      m_schedulingFlowsEnabled = params.m_schedulingFlowsEnabled;
      m_startPageUri = params.m_startPageUri;
      m_catalogingEnabled = params.m_catalogingEnabled;
      m_runNowEnabled = params.m_runNowEnabled;
      m_selfServiceScheduleForRefreshEnabled = params.m_selfServiceScheduleForRefreshEnabled;
      m_autoSuspendRefreshEnabled = params.m_autoSuspendRefreshEnabled;
      m_autoSuspendRefreshInactivityWindow = params.m_autoSuspendRefreshInactivityWindow;
      m_siteInviteEmailEnabled = params.m_siteInviteEmailEnabled;
      m_extractEncryptionMode = params.m_extractEncryptionMode;
      m_identityBasedActivationEnabled = params.m_identityBasedActivationEnabled;
      m_webExtractionEnabled = params.m_webExtractionEnabled;
      m_webZoneContentEnabled = params.m_webZoneContentEnabled;
      // Like the next two fields, the tag limit has no with-method, so this copy is its only
      // source.
      m_tagLimit = params.m_tagLimit;
      m_alternativeFederationEngineEnabled = params.m_alternativeFederationEngineEnabled;
      m_metricsContentTypeEnabled = params.m_metricsContentTypeEnabled;
      // Returning this lets fromSiteParams be chained with the with-methods that follow it.
      return this;
    }

    public SiteParametersBuilder withSiteName(String siteName) {
      // Each with-method stores its argument as given, including null, and returns this for
      // chaining. A null clears a value that fromSiteParams copied in.
      m_siteName = siteName;
      return this;
    }

    public SiteParametersBuilder withUrlNamespace(String urlNamespace) {
      m_urlNamespace = urlNamespace;
      return this;
    }

    public SiteParametersBuilder withUserQuota(Integer userQuota) {
      m_userQuota = userQuota;
      return this;
    }

    public SiteParametersBuilder withSiteAdminsCanAddUsers(Boolean siteAdminsCanAddUsers) {
      // A null here is turned into false by build.
      m_siteAdminsCanAddUsers = siteAdminsCanAddUsers;
      return this;
    }

    public SiteParametersBuilder withStorageQuota(Long storageQuota) {
      m_storageQuota = storageQuota;
      return this;
    }

    public SiteParametersBuilder withMetricsEnabled(Boolean metricsEnabled) {
      // A null here is turned into false by build.
      m_isMetricsEnabled = metricsEnabled;
      return this;
    }

    public SiteParametersBuilder withWebAuthoringEnabled(Boolean webAuthoringEnabled) {
      // A null here is turned into false by build.
      m_isWebAuthoringEnabled = webAuthoringEnabled;
      return this;
    }

    public SiteParametersBuilder withRevisionHistoryEnabled(Boolean revisionHistoryEnabled) {
      // Stores into the version-history field, so build passes this value as the
      // isVersionHistoryEnabled constructor argument, with null becoming false.
      m_isVersionHistoryEnabled = revisionHistoryEnabled;
      return this;
    }

    public SiteParametersBuilder withLuid(String luid) {
      m_luid = luid;
      return this;
    }

    public SiteParametersBuilder withTierAuthorCapacity(Integer tierAuthorCapacity) {
      m_tierAuthorCapacity = tierAuthorCapacity;
      return this;
    }

    public SiteParametersBuilder withTierInteractorCapacity(Integer tierInteractorCapacity) {
      m_tierInteractorCapacity = tierInteractorCapacity;
      return this;
    }

    public SiteParametersBuilder withTierBasicUserCapacity(Integer tierBasicUserCapacity) {
      m_tierBasicUserCapacity = tierBasicUserCapacity;
      return this;
    }

    public SiteParametersBuilder withCustomReplyToEmail(String customReplyToEmail) {
      m_customReplyToEmail = customReplyToEmail;
      return this;
    }

    public SiteParametersBuilder withCustomEmailFooter(String customEmailFooter) {
      m_customEmailFooter = customEmailFooter;
      return this;
    }

    public SiteParametersBuilder withCacheWarmupEnabled(Boolean cacheWarmupEnabled) {
      // Kept as given; a null later reads as false through SiteParams.isCacheWarmupEnabled.
      m_cacheWarmupEnabled = cacheWarmupEnabled;
      return this;
    }

    public SiteParametersBuilder withWebEditingEnabled(Boolean webEditingEnabled) {
      m_webEditingEnabled = webEditingEnabled;
      return this;
    }

    public SiteParametersBuilder withContentVersionLimit(Integer contentVersionLimit) {
      m_contentVersionLimit = contentVersionLimit;
      return this;
    }

    public SiteParametersBuilder withGuestAccessEnabled(Boolean guestAccessEnabled) {
      m_guestAccessEnabled = guestAccessEnabled;
      return this;
    }

    public SiteParametersBuilder withSchedulingFlowsEnabled(Boolean schedulingFlowsEnabled) {
      m_schedulingFlowsEnabled = schedulingFlowsEnabled;
      return this;
    }

    public SiteParametersBuilder withStartPageUri(String startPageUri) {
      m_startPageUri = startPageUri;
      return this;
    }

    public SiteParametersBuilder withCatalogingEnabled(Boolean catalogingEnabled) {
      m_catalogingEnabled = catalogingEnabled;
      return this;
    }

    public SiteParametersBuilder withRunNowEnabled(Boolean runNowEnabled) {
      m_runNowEnabled = runNowEnabled;
      return this;
    }

    public SiteParametersBuilder withSelfServiceScheduleForRefreshEnabled(Boolean selfServiceScheduleForRefreshEnabled) {
      // Kept boxed here; SiteParams.isSelfServiceScheduleForRefreshEnabled reads a null as false.
      m_selfServiceScheduleForRefreshEnabled = selfServiceScheduleForRefreshEnabled;
      return this;
    }

    public SiteParametersBuilder withAutoSuspendRefreshEnabled(Boolean autoSuspendRefreshEnabled) {
      m_autoSuspendRefreshEnabled = autoSuspendRefreshEnabled;
      return this;
    }

    public SiteParametersBuilder withAutoSuspendRefreshInactivityWindow(Integer autoSuspendRefreshInactivityWindow) {
      m_autoSuspendRefreshInactivityWindow = autoSuspendRefreshInactivityWindow;
      return this;
    }

    public SiteParametersBuilder withSiteInviteEmailEnabled(Boolean siteInviteEmailEnabled) {
      // Kept boxed here; SiteParams.isSiteInviteEmailEnabled reads a null as false.
      m_siteInviteEmailEnabled = siteInviteEmailEnabled;
      return this;
    }

    public SiteParametersBuilder withExtractEncryptionMode(ExtractEncryptionMode extractEncryptionMode) {
      m_extractEncryptionMode = extractEncryptionMode;
      return this;
    }

    public SiteParametersBuilder withIdentityBasedActivationEnabled(Boolean identityBasedActivationEnabled) {
      m_identityBasedActivationEnabled = identityBasedActivationEnabled;
      return this;
    }

    public SiteParametersBuilder withWebExtractionEnabled(Boolean webExtractionEnabled) {
      m_webExtractionEnabled = webExtractionEnabled;
      return this;
    }

    public SiteParametersBuilder withWebZoneContentEnabled(Boolean webZoneContentEnabled) {
      m_webZoneContentEnabled = webZoneContentEnabled;
      return this;
    }

    public SiteParams build() {
      // Boolean.TRUE.equals is null-safe. For the four primitive constructor parameters, null and
      // FALSE both become false and only TRUE becomes true, so withMetricsEnabled(null) yields
      // isMetricsEnabled() == false. The subscriptions and sheet image flags are passed boxed, so
      // their nulls are kept.
      SiteParams params = new SiteParams(m_siteName, m_urlNamespace, m_userQuota,
          Boolean.TRUE.equals(m_siteAdminsCanAddUsers), m_storageQuota, Boolean.TRUE.equals(m_isMetricsEnabled),
          m_customSubscriptionEmail, m_customSubscriptionFooter, m_isSubscriptionsEnabled,
          Boolean.TRUE.equals(m_isWebAuthoringEnabled), m_isSheetImageEnabled,
          Boolean.TRUE.equals(m_isVersionHistoryEnabled));
      // These fields are not constructor parameters, so they are written directly after
      // construction. Each build makes a new SiteParams, so the builder can be reused, and later
      // with-calls do not change instances already built.
      params.m_luid = m_luid;
      params.m_tierAuthorCapacity = m_tierAuthorCapacity;
      params.m_tierInteractorCapacity = m_tierInteractorCapacity;
      params.m_tierBasicUserCapacity = m_tierBasicUserCapacity;
      params.m_customReplyToEmail = m_customReplyToEmail;
      params.m_customEmailFooter = m_customEmailFooter;
      params.m_cacheWarmupEnabled = m_cacheWarmupEnabled;
      params.m_webEditingEnabled = m_webEditingEnabled;
      params.m_contentVersionLimit = m_contentVersionLimit;
      params.m_guestAccessEnabled = m_guestAccessEnabled;
      params.m_schedulingFlowsEnabled = m_schedulingFlowsEnabled;
      params.m_startPageUri = m_startPageUri;
      params.m_catalogingEnabled = m_catalogingEnabled;
      params.m_runNowEnabled = m_runNowEnabled;
      params.m_selfServiceScheduleForRefreshEnabled = m_selfServiceScheduleForRefreshEnabled;
      params.m_autoSuspendRefreshEnabled = m_autoSuspendRefreshEnabled;
      params.m_autoSuspendRefreshInactivityWindow = m_autoSuspendRefreshInactivityWindow;
      params.m_siteInviteEmailEnabled = m_siteInviteEmailEnabled;
      params.m_extractEncryptionMode = m_extractEncryptionMode;
      params.m_identityBasedActivationEnabled = m_identityBasedActivationEnabled;
      params.m_webExtractionEnabled = m_webExtractionEnabled;
      params.m_webZoneContentEnabled = m_webZoneContentEnabled;
      params.m_tagLimit = m_tagLimit;
      params.m_alternativeFederationEngineEnabled = m_alternativeFederationEngineEnabled;
      params.m_metricsContentTypeEnabled = m_metricsContentTypeEnabled;
      return params;
    }
  }
}
