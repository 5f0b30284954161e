/*
 * Maps one row of the sites table to a Hibernate entity holding a site's name, URL namespace,
 * status, identifiers, quotas and a long list of per-site feature switches and limits. The mapping
 * annotations sit on the getters, so Hibernate uses property access. It fills the object through
 * the setters when loading a row and reads the getters when writing one, so any conversion a
 * getter or setter does is exactly what reaches the database. Several accessors turn stored ints
 * or strings into enums or filter values. The @Transient methods derive answers such as status
 * checks, metrics state and the string luid from mapped values and are never persisted themselves.
 * Field initializers give a newly built site its defaults before its first save.
 */
package com.elverel.domain.site.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.site.AdminInsightsPublishFrequency;
import com.elverel.domain.site.AskDataMode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.RequestAccess;
import com.elverel.domain.site.UserVisibility;

import java.io.Serializable;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Table(name = "sites")
public class Site extends BaseEntity implements Serializable
{
    /**
     * Backing fields for the mapped properties. Hibernate reaches them only through the getters
     * and setters, so a field can be renamed freely, while renaming an accessor pair changes the
     * property name the mapping uses.
     */
    protected String                m_name;
    protected String                m_urlNamespace;
    protected ISite.Status          m_status;

    protected Integer               m_id;

    protected Long                  m_storageQuota;
    protected Integer               m_metricsLevel;   // null means same as disabled
    protected boolean               m_cacheWarmupEnabled;
    protected Long                  m_queryLimit;
    protected String                m_statusReason;
    protected boolean               m_subscriptionsEnabled;
    protected String                m_customSubscriptionEmail;
    protected String                m_customSubscriptionFooter;
    protected UUID                  m_luid;
    protected boolean               m_authoringDisabled;
    protected boolean               m_webEditingEnabled;
    protected Integer               m_contentAdminMode;
    protected Integer               m_userQuota;

    private Integer                 m_tierAuthorCapacity;
    private Integer                 m_tierInteractorCapacity;
    private Integer                 m_tierBasicUserCapacity;

    protected boolean               m_sheetImageEnabled = true;
    protected Integer               m_refreshTokenSetting;
    protected boolean               m_versionHistoryEnabled;
    protected boolean               m_dataAlertsEnabled;
    protected boolean               m_notificationEnabled = true;
    protected boolean               m_vizRecommendaitonsEnabled = true;
    protected boolean               m_vizRecUsernameVisibilityEnabled = true;
    protected boolean               m_supportAccessEnabled;
    protected Integer               m_contentVersionLimit;
    protected boolean               m_subscribeOthersEnabled;
    protected boolean               m_allowSubscriptionAttachments;
    protected boolean               m_guestAccessEnabled;
    protected boolean               m_allowLiveQuerySync;
    protected boolean               m_commentingEnabled = true;
    protected boolean               m_commentingMentionsEnabled = true;
    /**
     * A wrapper rather than a primitive, so it can stay null; a null value is omitted from the
     * INSERT and the column's database default is used instead.
     */
    protected Boolean               m_selfServiceSchedulesEnabled;
    private Integer                 m_protocolCacheLifetime;
    private Integer                 m_protocolGroupSizeLimit;
    private boolean                 m_siteInviteEmailEnabled;
    /**
     * Holds the numeric value of an ExtractEncryptionMode rather than the enum itself; new sites
     * start at the DISABLED value.
     */
    protected Integer               m_extractEncryptionMode = ExtractEncryptionMode.DISABLED.getValue();
    private boolean                 m_flowsEnabled;
    /**
     * Narrowed from the enum's int value to short by the cast; the constructor assigns the same
     * default again.
     */
    protected short                 m_materializedViewsMode = (short) SiteMaterializedViewsMode.adaptive_data_acceleration_default.getValue();
    protected String                m_startPageUri;
    private boolean                 m_ibaEnabled;
    private boolean                 m_mobileBiometricsEnabled;
    protected boolean               m_personalSpaceEnabled = true;
    protected boolean               m_namedSharingEnabled = true;
    protected Long                  m_personalSpaceStorageQuotaInBytes;
    private boolean                 m_alternativeFederationEngineEnabled = true;
    protected boolean               m_isCatalogingEnabled;
    private boolean                 m_isDerivedPermissionsEnabled;
    private boolean                 m_isRunNowEnabled;
    protected boolean               m_isMetricsContentTypeEnabled = true;
    protected boolean               m_isWebZoneContentEnabled = true;
    /**
     * Both hold enum ids as plain ints, so a site that is built and never assigned one holds 0,
     * and its getter passes that 0 to fromId.
     */
    private int                     m_requestAccessId;
    private int                     m_userVisibility;
    /**
     * Holds the string produced by AskDataMode.getString, not the enum, and is converted back on
     * every read.
     */
    private String                  m_askDataMode;
    /**
     * An Integer starting at 1 rather than a boolean, and exposed as such by its accessor.
     */
    private Integer                 m_webExtractionEnabled = 1;
    private boolean                 m_notifySiteAdminsOnThrottle;
    private boolean                 m_isCatalogObfuscationEnabled = true;
    protected boolean               m_isFlowAutoSaveEnabled = true;
    private boolean                 m_einsteinInFlowEnabled = false;
    private String                  m_timeZone;
    private boolean                 m_publicCollectionsEnabled = true;
    protected boolean               m_selfServiceScheduleForRefreshEnabled;
    protected boolean               m_selfServiceScheduleForFlowEnabled;
    private boolean                 m_isAutoSuspendRefreshEnabled = true;
    /**
     * Primitive, so it is never null and is always included in the INSERT; new sites start at 32.
     */
    private int                     m_autoSuspendRefreshInactivityWindow = 32;
    private Integer                 m_tagLimit = 50;
    private boolean                 m_explainDataEnabled = true;
    private boolean                 m_linkedTasksEnabled;
    private boolean                 m_linkedTasksRunNowEnabled;
    private boolean                 m_flowOutputSubscriptionsEnabled;
    private boolean                 m_flowOutputSubscriptionsDataInEmailBodyEnabled;
    private boolean                 m_flowOutputSubscriptionsDataAsEmailAttachmentEnabled;
    private boolean                 m_isDqwSubscriptionsEnabled;
    private boolean                 m_isFlowParametersEnabled;
    private boolean                 m_isFlowParametersAnyTypeEnabled;
    private int                     m_adminInsightsPublishFrequency;
    private boolean                 m_backgrounderGovernanceDefaultLimitEnabled;

    /**
     * Static constants are not part of the mapping; of these two, only METRICS_LEVEL_ALL is
     * checked by isMetricsEnabled.
     */
    public static final transient int METRICS_LEVEL_NONE = 0;
    public static final transient int METRICS_LEVEL_ALL = 100;

    @Transient
    public boolean isMetricsEnabled() {
        // The null check runs first so the unboxing never sees null. A level of 100 gives true,
        // while null, 0 or any other level, such as 50, gives false.
        return null != m_metricsLevel && m_metricsLevel.intValue() == METRICS_LEVEL_ALL;
    }

    /**
     * Every field without an initializer keeps its Java default, so name, namespace, luid and
     * metrics level stay null until Hibernate or a caller sets them.
     */
    public Site()
    {
        // Default constructor required by Hibernate.
    }

    /**
     * Compiled once and shared by all instances; it matches the literal text /t/ anywhere in a
     * string, not only at its start.
     */
    private final static Pattern SITE_URI_PREFIX = Pattern.compile("/t/");

    /**
     * Static, so it is not part of the persisted state of any site.
     */
    public static int MAX_USER_QUOTA = Integer.MAX_VALUE;

    /**
     * Builds a new, unsaved site. The id stays null for the sequence to fill on persist, and each
     * call draws a fresh random luid, so two sites built with the same arguments still get
     * different luids.
     */
    public Site(String name, String urlNamespace, int metricsLevel)
    {
        m_name = name;
        // replaceFirst removes only the first /t/ found, so "/t/sales" becomes "sales" and "a/t/b"
        // becomes "ab". A null urlNamespace throws NullPointerException from matcher.
        // setUrlNamespace does no such stripping, so later values are kept exactly as given.
        m_urlNamespace = SITE_URI_PREFIX.matcher(urlNamespace).replaceFirst("");
        // The int argument is boxed, so a site built here never starts with a null metrics level.
        m_metricsLevel = metricsLevel;
        m_luid = UUID.randomUUID();
        m_materializedViewsMode = (short) SiteMaterializedViewsMode.adaptive_data_acceleration_default.getValue();
    }

    @Column(name = "metrics_level")
    public Integer getMetricsLevel() {
        return m_metricsLevel;
    }

    @SuppressWarnings("unused")
    public void setMetricsLevel(Integer level) {
        m_metricsLevel = level;
    }

    @Column(name = "cache_warmup_enabled")
    public boolean getIsCacheWarmupEnabled()
    {
        return m_cacheWarmupEnabled;
    }

    public void setIsCacheWarmupEnabled(boolean enabled)
    {
        m_cacheWarmupEnabled = enabled;
    }

    @Column(name = "query_limit")
    public Long getQueryLimit() {
        return m_queryLimit;
    }

    /**
     * A null limit is stored as NULL, or left out of the INSERT for a new site.
     */
    public void setQueryLimit(Long  queryLimit) {
        m_queryLimit = queryLimit;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    @Column(name = "url_namespace")
    public String getUrlNamespace() {
        return m_urlNamespace;
    }

    public void setUrlNamespace(String urlNamespace) {
        m_urlNamespace = urlNamespace;
    }

    /**
     * Persisted as the Status constant's name, so renaming a constant would leave existing rows
     * holding a name that no longer maps to it.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    public ISite.Status getStatus() {
        return m_status;
    }

    public void setStatus(ISite.Status status) {
        m_status = status;
    }

    @Column(name = "status_reason")
    public String getStatusReason()
    {
        return m_statusReason;
    }

    public void setStatusReason(String reason)
    {
        this.m_statusReason = reason;
    }

    @Transient
    public boolean isActive()
    {
        // Each status check compares against one constant, so a site whose status is still null,
        // as after the constructor, gives false for all three.
        return getStatus() == ISite.Status.active;
    }

    @Transient
    public boolean isSuspended()
    {
        return getStatus() == ISite.Status.suspended;
    }

    @Transient
    public boolean isLocked()
    {
        return getStatus() == ISite.Status.locked;
    }

    @Id
    @SequenceGenerator(name = "SiteGen", sequenceName = "sites_id_seq")
    @GeneratedValue(generator = "SiteGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    /**
     * A nullable Long, so a site can have no storage quota value at all, which is distinct from
     * zero.
     */
    @Column(name = "storage_quota")
    public Long getStorageQuota() {
        return m_storageQuota;
    }

    public void setStorageQuota(Long storageQuota) {
        m_storageQuota = storageQuota;
    }

    /**
     * Starts off for new sites and, being primitive, is always written as a value rather than
     * omitted.
     */
    @Column(name = "subscriptions_enabled")
    public boolean getSubscriptionsEnabled()
    {
        return m_subscriptionsEnabled;
    }

    public void setSubscriptionsEnabled(boolean enabled)
    {
        m_subscriptionsEnabled = enabled;
    }

    @Column(name = "subscribe_others_enabled")
    public boolean getSubscribeOthersEnabled()
    {
        return m_subscribeOthersEnabled;
    }

    public void setSubscribeOthersEnabled(boolean enabled)
    {
        m_subscribeOthersEnabled = enabled;
    }

    @Column(name = "allow_subscriptions_attach_pdf")
    public boolean getAllowSubscriptionAttachments()
    {
        return m_allowSubscriptionAttachments;
    }

    public void setAllowSubscriptionAttachments(boolean enabled)
    {
        m_allowSubscriptionAttachments = enabled;
    }

    /**
     * The accessor, field and column names differ: this reply-to address property is stored in the
     * custom_subscription_email column.
     */
    @Column(name = "custom_subscription_email")
    public String getCustomReplyToEmail()
    {
        return m_customSubscriptionEmail;
    }

    public void setCustomReplyToEmail(String customReplyToEmail)
    {
        m_customSubscriptionEmail = customReplyToEmail;
    }

    /**
     * Likewise, the email footer property is stored in custom_subscription_footer.
     */
    @Column(name = "custom_subscription_footer")
    public String getCustomEmailFooter()
    {
        return m_customSubscriptionFooter;
    }

    public void setCustomEmailFooter(String customEmailFooter)
    {
        m_customSubscriptionFooter = customEmailFooter;
    }

    @Transient
    public String getLuid()
    {
        UUID luid = getLuidUUID();

        if (null == luid) {
            return null;
        }

        return getLuidUUID().toString();
    }

    @SuppressWarnings("unused")
    @Transient
    public void setLuid (String luid) {
        // UUID.fromString throws IllegalArgumentException for a malformed string and
        // NullPointerException for null, and in either case the current luid stays unchanged.
        this.setLuidUUID(UUID.fromString(luid));
    }

    /**
     * The pg-uuid type maps the value to PostgreSQL's native uuid column type rather than to text
     * or bytes.
     */
    @Type(type = "pg-uuid")
    @Column(name = "luid")
    public UUID getLuidUUID() {
        return m_luid;
    }

    /**
     * Private, yet Hibernate can still call it under property access when loading a row; other
     * code can change the luid only through setLuid(String).
     */
    private void setLuidUUID (UUID luid) {
        m_luid = luid;
    }

    @Column (name = "authoring_disabled")
    public boolean getAuthoringDisabled() {
        return m_authoringDisabled;
    }

    public void setAuthoringDisabled (boolean disabled) {
        m_authoringDisabled = disabled;
    }

    @Column (name = "web_editing_enabled")
    public boolean getWebEditingEnabled() {
        return m_webEditingEnabled;
    }

    public void setWebEditingEnabled (boolean enabled) {
        m_webEditingEnabled = enabled;
    }

    @Column(name = "content_admin_mode")
    public Integer getContentAdminMode() {
        return m_contentAdminMode;
    }

    public void setContentAdminMode(Integer contentAdminMode) {
        m_contentAdminMode = contentAdminMode;
    }

    /**
     * Only positive quotas are reported: 25 gives 25, while 0, -1 or null give null. Because
     * Hibernate reads this getter when writing, a stored zero or negative quota goes back to the
     * database as NULL whenever the column is written.
     */
    @Column(name = "user_quota")
    public Integer getUserQuota() {
        if (m_userQuota != null && m_userQuota>0)
            return m_userQuota;
        return null;
    }

    @Transient
    public boolean isUserQuotaEnabled() {
        // True exactly when getUserQuota reports a positive value, so a stored quota of 0 counts
        // as not enabled.
        return (getUserQuota() != null);
    }

    public void setUserQuota(Integer userQuota) {
        m_userQuota = userQuota;
    }

    /**
     * The three tier capacities are nullable Integers with no default, so they start null and are
     * left out of a new site's INSERT.
     */
    @Column(name = "tier_author_capacity")
    public Integer getTierAuthorCapacity() {
        return m_tierAuthorCapacity;
    }

    public void setTierAuthorCapacity(Integer tierAuthorCapacity) {
        this.m_tierAuthorCapacity = tierAuthorCapacity;
    }

    @Column(name = "tier_interactor_capacity")
    public Integer getTierInteractorCapacity() {
        return m_tierInteractorCapacity;
    }

    public void setTierInteractorCapacity(Integer tierInteractorCapacity) {
        this.m_tierInteractorCapacity = tierInteractorCapacity;
    }

    @Column(name = "tier_basic_user_capacity")
    public Integer getTierBasicUserCapacity() {
        return m_tierBasicUserCapacity;
    }

    public void setTierBasicUserCapacity (Integer tierBasicUserCapacity) {
        this.m_tierBasicUserCapacity = tierBasicUserCapacity;
    }

    /**
     * Starts on for new sites through its field initializer.
     */
    @Column(name = "sheet_image_enabled")
    public boolean getSheetImageEnabled() {
        return m_sheetImageEnabled;
    }

    public void setSheetImageEnabled(boolean sheetImageEnabled) {
        m_sheetImageEnabled = sheetImageEnabled;
    }

    public void setRefreshTokenSetting(Integer refreshTokenSetting) {
        m_refreshTokenSetting = refreshTokenSetting;
    }

    @Column(name = "refresh_token_setting")
    public Integer getRefreshTokenSetting() {
        return m_refreshTokenSetting;
    }

    @Transient
    public boolean getRefreshTokenEnabled() {
        // Null counts as enabled, so a site with no stored setting behaves like ON_BY_DEFAULT, and
        // any other stored value gives false. The comparison unboxes the Integer only after the
        // null case has already returned true.
        return null == getRefreshTokenSetting()
                || getRefreshTokenSetting() == ISite.RefreshTokenSetting.ON_BY_DEFAULT.getValue();
    }

    @Column(name = "version_history_enabled")
    public boolean getVersionHistoryEnabled()
    {
        return m_versionHistoryEnabled;
    }

    public void setVersionHistoryEnabled(boolean versionHistoryEnabled)
    {
        this.m_versionHistoryEnabled = versionHistoryEnabled;
    }

    @Column(name = "data_alerts_enabled")
    public boolean getDataAlertsEnabled()
    {
        return m_dataAlertsEnabled;
    }

    public void setDataAlertsEnabled(boolean dataAlertsEnabled)
    {
        this.m_dataAlertsEnabled = dataAlertsEnabled;
    }

    /**
     * Starts on for new sites, while version history and data alerts above start off.
     */
    @Column(name = "notification_enabled")
    public boolean getNotificationEnabled()
    {
        return m_notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled)
    {
        this.m_notificationEnabled = notificationEnabled;
    }

    @Column(name = "viz_recs_enabled")
    public boolean getVizRecommendationsEnabled()
    {
        return m_vizRecommendaitonsEnabled;
    }

    public void setVizRecommendationsEnabled(boolean vizRecommendationsEnabled)
    {
        this.m_vizRecommendaitonsEnabled = vizRecommendationsEnabled;
    }

    @Column(name = "viz_recs_username_enabled")
    public boolean getVizRecUsernameVisibilityEnabled()
    {
       return m_vizRecUsernameVisibilityEnabled;
    }

    public void setVizRecUsernameVisibilityEnabled(boolean vizRecUserVizibilityEnabled)
    {
        this.m_vizRecUsernameVisibilityEnabled = vizRecUserVizibilityEnabled;
    }

    @Column(name = "support_access_enabled")
    public boolean getSupportAccessEnabled()
    {
        return m_supportAccessEnabled;
    }

    public void setSupportAccessEnabled(boolean supportAccessEnabled)
    {
        this.m_supportAccessEnabled = supportAccessEnabled;
    }

    /**
     * Nullable, so "no limit stored" is distinct from a stored value of zero.
     */
    @Column(name = "content_version_limit")
    public Integer getContentVersionLimit()
    {
        return m_contentVersionLimit;
    }

    public void setContentVersionLimit(Integer contentVersionLimit)
    {
        this.m_contentVersionLimit = contentVersionLimit;
    }

    /**
     * Starts off for new sites; its accessor uses the is prefix, unlike many of its neighbours.
     */
    @Column(name = "guest_access_enabled")
    public boolean isGuestAccessEnabled() {
        return m_guestAccessEnabled;
    }

    public void setGuestAccessEnabled(boolean guestAccessEnabled) {
        this.m_guestAccessEnabled = guestAccessEnabled;
    }

    @Column(name = "allow_live_query_sync")
    public boolean getAllowLiveQuerySync()
    {
        return m_allowLiveQuerySync;
    }

    public void setAllowLiveQuerySync(boolean allowLiveQuerySync)
    {
        this.m_allowLiveQuerySync = allowLiveQuerySync;
    }

    /**
     * Commenting and mentions both start on; the two are stored independently.
     */
    @Column(name = "commenting_enabled")
    public boolean isCommentingEnabled()
    {
        return m_commentingEnabled;
    }

    public void setCommentingEnabled(boolean commentingEnabled)
    {
        this.m_commentingEnabled = commentingEnabled;
    }

    @Column(name = "commenting_mentions_enabled")
    public boolean isCommentingMentionsEnabled()
    {
        return m_commentingMentionsEnabled;
    }

    public void setCommentingMentionsEnabled(boolean commentingMentionsEnabled)
    {
        this.m_commentingMentionsEnabled = commentingMentionsEnabled;
    }

    @Column(name = "self_service_schedules_enabled")
    public Boolean isSelfServiceSchedulesEnabled()
    {
        return m_selfServiceSchedulesEnabled;
    }

    public void setSelfServiceSchedulesEnabled(Boolean selfServiceSchedulesEnabled)
    {
        this.m_selfServiceSchedulesEnabled = selfServiceSchedulesEnabled;
    }

    @Column(name = "self_service_schedule_for_refresh_enabled")
    public boolean isSelfServiceScheduleForRefreshEnabled() {
        return m_selfServiceScheduleForRefreshEnabled;
    }

    public void setSelfServiceScheduleForRefreshEnabled(boolean selfServiceScheduleForRefreshEnabled) {
        this.m_selfServiceScheduleForRefreshEnabled = selfServiceScheduleForRefreshEnabled;
    }

    @Column(name = "self_service_schedule_for_flow_enabled")
    public boolean isSelfServiceScheduleForFlowEnabled() {
        return m_selfServiceScheduleForFlowEnabled;
    }

    public void setSelfServiceScheduleForFlowEnabled(boolean selfServiceScheduleForFlowEnabled) {
        this.m_selfServiceScheduleForFlowEnabled = selfServiceScheduleForFlowEnabled;
    }

    @Column(name = "protocol_cache_lifetime")
    public Integer getProtocolCacheLifetime() {
        return m_protocolCacheLifetime;
    }

    public void setProtocolCacheLifetime(Integer lifetime) {
        m_protocolCacheLifetime = lifetime;
    }

    @Column(name = "protocol_group_size_limit")
    public Integer getProtocolGroupSizeLimit() {
        return m_protocolGroupSizeLimit;
    }

    public void setProtocolGroupSizeLimit (Integer limit) {
        m_protocolGroupSizeLimit = limit;
    }

    /**
     * The property and column names differ: the invite email switch is stored in
     * site_invite_notification_enabled.
     */
    @Column (name = "site_invite_notification_enabled")
    public boolean isSiteInviteEmailEnabled() {
        return m_siteInviteEmailEnabled;
    }

    public void setSiteInviteEmailEnabled (boolean siteInviteEmailEnabled) {
        this.m_siteInviteEmailEnabled = siteInviteEmailEnabled;
    }

    @Column(name = "flows_enabled")
    public boolean isFlowsEnabled() {
        return m_flowsEnabled;
    }

    public void setFlowsEnabled (boolean flowsEnabled) {
        this.m_flowsEnabled = flowsEnabled;
    }

    /**
     * The column name orders the words differently from the accessor: biometrics_mobile_enabled.
     */
    @Column (name = "biometrics_mobile_enabled")
    public boolean isMobileBiometricsEnabled() {
        return m_mobileBiometricsEnabled;
    }

    public void setMobileBiometricsEnabled (boolean mobileBiometricsEnabled) {
        m_mobileBiometricsEnabled = mobileBiometricsEnabled;
    }

    @Column(name = "extract_encryption_mode")
    public Integer getExtractEncryptionMode() {
        return m_extractEncryptionMode;
    }

    public void setExtractEncryptionMode(Integer extractEncryptionMode) {
        this.m_extractEncryptionMode = extractEncryptionMode;
    }

    @Column(name = "materialized_views_mode")
    public short getMaterializedViewsMode() {
        return m_materializedViewsMode;
    }

    public void setMaterializedViewsMode(short materializedViewsMode) {
        this.m_materializedViewsMode = materializedViewsMode;
    }

    @Column(name = "start_page_uri")
    public String getStartPageUri() {
        return m_startPageUri;
    }

    public void setStartPageUri(String startPageUri) {
        this.m_startPageUri = startPageUri;
    }

    /**
     * Personal space and named sharing both start on for new sites.
     */
    @Column(name = "personal_space_enabled")
    public boolean isPersonalSpaceEnabled() {
        return m_personalSpaceEnabled;
    }

    public void setPersonalSpaceEnabled(boolean personalSpaceEnabled) {
        m_personalSpaceEnabled = personalSpaceEnabled;
    }

    @Column(name = "named_sharing_enabled")
    public boolean isNamedSharingEnabled() {
        return m_namedSharingEnabled;
    }

    public void setNamedSharingEnabled(boolean namedSharingEnabled) {
        m_namedSharingEnabled = namedSharingEnabled;
    }

    @Column(name = "iba_enabled")
    public boolean isIBAEnabled() {
        return m_ibaEnabled;
    }

    public void setIBAEnabled (boolean ibaEnabled) {
        m_ibaEnabled = ibaEnabled;
    }

    @Column(name = "personal_space_storage_quota")
    public Long getPersonalSpaceStorageQuota() {

        return m_personalSpaceStorageQuotaInBytes;
    }

    public void setPersonalSpaceStorageQuota(Long personalSpaceStorageQuota) {
        m_personalSpaceStorageQuotaInBytes = personalSpaceStorageQuota;
    }

    @Column(name = "user_visibility")
    public UserVisibility getUserVisibility() {
        return UserVisibility.fromId(m_userVisibility);
    }

    public void setUserVisibility(UserVisibility userVisibility) {
        m_userVisibility = userVisibility.getId();
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "ask_data_mode")
    public AskDataMode getAskDataMode() {
        return AskDataMode.fromString(m_askDataMode);
    }

    public void setAskDataMode(AskDataMode askDataMode) {
        // Null clears the mode instead of throwing, unlike setUserVisibility and setRequestAccess.
        m_askDataMode = (askDataMode != null) ? askDataMode.getString() : null;
    }

    @Column(name = "afe_enabled")
    public Boolean isAlternativeFederationEngineEnabled() {
        return m_alternativeFederationEngineEnabled;
    }

    public void setAlternativeFederationEngineEnabled(Boolean alternativeFederationEngineEnabled) {
        m_alternativeFederationEngineEnabled = alternativeFederationEngineEnabled;
    }

    @Column(name = "cataloging_enabled")
    public boolean isCatalogingEnabled() {
        return m_isCatalogingEnabled;
    }

    public void setCatalogingEnabled(boolean catalogingEnabled) {
        m_isCatalogingEnabled = catalogingEnabled;
    }

    @Column(name = "derived_permissions_enabled")
    public boolean isDerivedPermissionsEnabled() {
        return m_isDerivedPermissionsEnabled;
    }

    public void setDerivedPermissionsEnabled(boolean derivedPermissionsEnabled) {
        m_isDerivedPermissionsEnabled = derivedPermissionsEnabled;
    }

    @Column(name = "request_access")
    public RequestAccess getRequestAccess() {
        return RequestAccess.getRequestAccessFromId(m_requestAccessId);
    }

    public void setRequestAccess(RequestAccess requestAccess) {
        m_requestAccessId = requestAccess.getId();
    }

    @Column(name = "web_extraction_enabled")
    public Integer isWebExtractionEnabled() {
        return m_webExtractionEnabled;
    }

    public void setWebExtractionEnabled(Integer webExtractionEnabled) {
        m_webExtractionEnabled = webExtractionEnabled;
    }

    @Column(name = "run_now_enabled")
    public boolean isRunNowEnabled() {
        return m_isRunNowEnabled;
    }

    public void setRunNowEnabled(boolean runNowEnabled) {
        m_isRunNowEnabled = runNowEnabled;
    }

    /**
     * The column is metrics_enabled, which is separate from the metrics_level column read by
     * isMetricsEnabled; this switch starts on for new sites.
     */
    @Column(name = "metrics_enabled")
    public boolean isMetricsContentTypeEnabled() {
        return m_isMetricsContentTypeEnabled;
    }

    public void setMetricsContentTypeEnabled(boolean metricsContentTypeEnabled) {
        m_isMetricsContentTypeEnabled = metricsContentTypeEnabled;
    }

    @Column(name = "tag_limit")
    public Integer getTagLimit() {
        return m_tagLimit;
    }

    public void setTagLimit(Integer tagLimit) {
        m_tagLimit = tagLimit;
    }

    @Column(name = "web_zone_content_enabled")
    public boolean isWebZoneContentEnabled() {
        return m_isWebZoneContentEnabled;
    }

    public void setWebZoneContentEnabled(boolean isWebZoneContentEnabled) {
        m_isWebZoneContentEnabled = isWebZoneContentEnabled;
    }

    @Column(name = "public_collections_enabled")
    public boolean isPublicCollectionsEnabled() {
        return m_publicCollectionsEnabled;
    }

    public void setPublicCollectionsEnabled(boolean publicCollectionsEnabled) {
        this.m_publicCollectionsEnabled = publicCollectionsEnabled;
    }

    @Column(name = "notify_site_admins_on_throttle")
    public boolean isNotifySiteAdminsOnThrottle() {
        return m_notifySiteAdminsOnThrottle;
    }

    public void setNotifySiteAdminsOnThrottle (boolean notify) {
        m_notifySiteAdminsOnThrottle = notify;
    }

    @Column(name = "obfuscation_enabled")
    public boolean isCatalogObfuscationEnabled() {
        return m_isCatalogObfuscationEnabled;
    }

    public void setCatalogObfuscationEnabled(boolean catalogObfuscationEnabled) {
        m_isCatalogObfuscationEnabled = catalogObfuscationEnabled;
    }

    @Column(name = "flow_auto_save_enabled")
    public boolean isFlowAutoSaveEnabled() {
        return m_isFlowAutoSaveEnabled;
    }

    public void setFlowAutoSaveEnabled(boolean flowAutoSaveEnabled) {
        this.m_isFlowAutoSaveEnabled = flowAutoSaveEnabled;
    }

    @Column(name = "einstein_in_flow_enabled")
    public boolean isEinsteinInFlowEnabled() {
        return m_einsteinInFlowEnabled;
    }

    public void setEinsteinInFlowEnabled(boolean einsteinInFlowEnabled) {
        this.m_einsteinInFlowEnabled = einsteinInFlowEnabled;
    }

    @Column(name = "time_zone")
    public String getTimeZone() {
        return m_timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.m_timeZone = timeZone;
    }

    @Column(name = "auto_suspend_refresh_enabled")
    public boolean isAutoSuspendRefreshEnabled() {
        return m_isAutoSuspendRefreshEnabled;
    }

    public void setAutoSuspendRefreshEnabled (boolean autoSuspendRefreshEnabled) {
        m_isAutoSuspendRefreshEnabled = autoSuspendRefreshEnabled;
    }

    @Column(name = "auto_suspend_refresh_inactivity_window")
    public int getAutoSuspendRefreshInactivityWindow() {
        return m_autoSuspendRefreshInactivityWindow;
    }

    public void setAutoSuspendRefreshInactivityWindow (int autoSuspendRefreshInactivityWindow) {
        m_autoSuspendRefreshInactivityWindow = autoSuspendRefreshInactivityWindow;
    }

    @Column(name = "explain_data_enabled")
    public boolean isExplainDataEnabled(){ return m_explainDataEnabled; }

    public void setExplainDataEnabled(boolean explainDataEnabled){ m_explainDataEnabled = explainDataEnabled; }

    /**
     * The accessor names speak of scheduling, while the field and column use linked_tasks_enabled.
     */
    @Column(name = "linked_tasks_enabled")
    public boolean isLinkedTaskSchedulingEnabled() {
        return m_linkedTasksEnabled;
    }

    public void setLinkedTaskSchedulingEnabled(boolean linkedTasksEnabled) {
        m_linkedTasksEnabled = linkedTasksEnabled;
    }

    @Column(name = "linked_tasks_run_now_enabled")
    public boolean isLinkedTaskRunNowEnabled() {
        return m_linkedTasksRunNowEnabled;
    }

    public void setLinkedTaskRunNowEnabled(boolean linkedTasksRunNowEnabled) {
        m_linkedTasksRunNowEnabled = linkedTasksRunNowEnabled;
    }

    /**
     * The three flow output subscription switches are independent columns, and all of them start
     * off.
     */
    @Column(name = "flow_output_subscriptions_enabled")
    public boolean isFlowOutputSubscriptionsEnabled() {
        return m_flowOutputSubscriptionsEnabled;
    }

    public void setFlowOutputSubscriptionsEnabled(boolean flowOutputSubscriptionsEnabled) {
        m_flowOutputSubscriptionsEnabled = flowOutputSubscriptionsEnabled;
    }

    @Column(name = "flow_output_subscriptions_data_in_email_body_enabled")
    public boolean isFlowOutputSubscriptionsDataInEmailBodyEnabled() {
        return m_flowOutputSubscriptionsDataInEmailBodyEnabled;
    }

    public void setFlowOutputSubscriptionsDataInEmailBodyEnabled(boolean flowOutputSubscriptionsDataInEmailBody) {
        m_flowOutputSubscriptionsDataInEmailBodyEnabled = flowOutputSubscriptionsDataInEmailBody;
    }

    @Column(name = "flow_output_subscriptions_data_as_email_attachment_enabled")
    public boolean isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled() {
        return m_flowOutputSubscriptionsDataAsEmailAttachmentEnabled;
    }

    public void setFlowOutputSubscriptionsDataAsEmailAttachmentEnabled(boolean flowOutputSubscriptionsDataAsEmailAttachment) {
        m_flowOutputSubscriptionsDataAsEmailAttachmentEnabled = flowOutputSubscriptionsDataAsEmailAttachment;
    }

    @Column(name = "dqw_subscriptions_enabled")
    public boolean isDqwSubscriptionsEnabled() {
        return m_isDqwSubscriptionsEnabled;
    }

    public void setDqwSubscriptionsEnabled(boolean dqwSubscriptionsEnabled) {
        m_isDqwSubscriptionsEnabled = dqwSubscriptionsEnabled;
    }

    @Column(name = "flow_parameters_enabled")
    public boolean isFlowParametersEnabled() {
        return m_isFlowParametersEnabled;
    }

    public void setFlowParametersEnabled(boolean isFlowParametersEnabled) {
        m_isFlowParametersEnabled = isFlowParametersEnabled;
    }

    @Column(name = "flow_parameters_any_type_enabled")
    public boolean isFlowParametersAnyTypeEnabled() {
        return m_isFlowParametersAnyTypeEnabled;
    }

    public void setFlowParametersAnyTypeEnabled(boolean isFlowParametersAnyTypeEnabled) {
        m_isFlowParametersAnyTypeEnabled = isFlowParametersAnyTypeEnabled;
    }

    @Column(name = "admin_insights_publish_frequency")
    public AdminInsightsPublishFrequency getAdminInsightsPublishFrequency() { return AdminInsightsPublishFrequency.fromId(m_adminInsightsPublishFrequency); }

    public void setAdminInsightsPublishFrequency(AdminInsightsPublishFrequency adminInsightsPublishFrequency) {
        m_adminInsightsPublishFrequency = adminInsightsPublishFrequency.getId();
    }

    @Column(name = "backgrounder_governance_default_limit_enabled")
    public boolean isBackgrounderGovernanceDefaultLimitEnabled() {
        return m_backgrounderGovernanceDefaultLimitEnabled;
    }

    public void setBackgrounderGovernanceDefaultLimitEnabled(boolean backgrounderGovernanceDefaultLimitEnabled) {
        m_backgrounderGovernanceDefaultLimitEnabled = backgrounderGovernanceDefaultLimitEnabled;
    }

}
