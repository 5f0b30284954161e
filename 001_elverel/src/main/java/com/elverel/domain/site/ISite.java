package com.elverel.domain.site;

import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.search.IGlobalSearchServiceItem;

import java.util.Date;

/**
 * Specifies the base attributes of a Site.
 *
 * This interface declares the structure of a site.
 */
public interface ISite extends IGlobalSearchServiceItem, ISiteLimitedView {

  /**
   * The site status.
   */
  public enum Status { active, suspended, locked }

  /**
   * Content access admin mode.
   */
  public enum ContentAdminMode {
    /**
     * Numbers are set explicitly and start at 1, so getValue() differs from ordinal():
     * CONTENT_ONLY is 1 here but has ordinal 0.
     */
    CONTENT_ONLY(1),
    CONTENT_AND_USERS(2);

    /**
     * Final and assigned once in the constructor, so a constant's number never changes at run
     * time.
     */
    private final int m_value;

    /**
     * Constructs a content admin mode based on its numeric value.
     *
     * @param intValue The content admin mode value.
     */
    private ContentAdminMode(int intValue) {
      // The only constructor takes the number, so any new constant must be declared with one.
      m_value = intValue;
    }

    /**
     * Returns the content admin mode value.
     *
     * @return The content admin mode value.
     */
    public int getValue() {
      // Returns the declared number, not the position. Reordering the constants leaves these
      // values unchanged, so code mapping an int back to a constant should compare against
      // getValue() rather than ordinal().
      return m_value;
    }
  }

  /**
   * Returns the representative object of this Site.
   * This object is typically used to relate this abstract object to the underlying
   * persistence engine.
   *
   * @return Representative object or null if none.
   */
  Object getStructuralObject();

  /**
   * Returns the internal unique identifier for this site.
   *
   * @return The site identifier.
   */
  int getId();

  /**
   * Returns the unique key for the site.
   *
   * @return The unique key for the site.
   */
  String getName();

  /**
   * Returns the namespace used for the user's access to published data sources.
   *
   * @return The namespace
   */
  String getUrlNamespace();

  /**
   * Returns the prefix of the site.
   *
   * @return The prefix
   */
  String getPrefix();

  /**
   * Returns the status of the site.
   *
   * @return The status of the site.
   */
  Status getStatus();

  /**
   * Returns whether storage quota is enabled for this site.
   *
   * @return True if storage quota is enabled.
   */
  boolean isStorageQuotaEnabled();

  /**
   * Returns the storage quota for this site.
   *
   * @return The storage quota for this site.
   */
  Long getStorageQuota();

  /**
   * Returns the external unique identifier for this site.
   *
   * @return The site external identifier.
   */
  String getLuid();

  /**
   * Returns true if the total number of users on this site is limited
   * by user count quotas.
   *
   * @return True if if the total number of users on this site is limited by user count quotas.
   */
  boolean isUserQuotaEnabled();

  /**
   * For an enabled user quota, the number of creator or explorer users that this site can have.
   * For an unenabled user quota, this may be null and callers should not rely on it.
   *
   * @return For an enabled user quota, the number of creator or explorer users that this site can have. May be null.
   */
  Integer getUserQuota();

  /**
   * Returns the content admin mode for this site.
   *
   * @return The content admin mode for this site.
   */
  ContentAdminMode getContentAdminMode();

  /**
   * Returns true if this site is enabled for metrics.
   *
   * @return True if this site is enabled for metrics.
   */
  boolean isMetricsEnabled();

  /**
   * Returns true if this site allows editing.
   *
   * @return True if this site allows editing.
   */
  boolean isAuthoringEnabled();

  /**
   * Returns whether the site is enabled to send subscriptions or not.
   *
   * @return true if the subscriptions are enabled.
   */
  boolean isSubscriptionsEnabled();

  /**
   * Returns whether the site is configured to send subscription emails via a custom email or not.
   * @return <code>true</code> if the subscription emails are sent from custom email.
   */
  /**
   * Same as isCustomReplyToEmailEnabled: subscriptions are sent from the site's reply-to address.
   */
  default boolean isCustomSubscriptionsEmailEnabled() {
    return isCustomReplyToEmailEnabled();
  }

  /**
   * Returns the custom email address for sending the subscription emails on behalf of this site.
   * @return email address.
   */
  /**
   * Same as getCustomReplyToEmail.
   */
  default String getCustomSubscriptionsEmail() {
    return getCustomReplyToEmail();
  }

  /**
   * Returns whether the site is configured to append a custom footer to the subscription emails or not.
   * @return <code>true</code> if site is configured with a non-null, non-empty footer.
   */
  /**
   * Same as isCustomEmailFooterEnabled.
   */
  default boolean isCustomSubscriptionsFooterEnabled() {
    return isCustomEmailFooterEnabled();
  }

  /**
   * Returns the text that is used in the subscriptions email footer for display info about the site.
   * @return footer text content.
   */
  /**
   * Same as getCustomEmailFooter.
   */
  default String getCustomSubscriptionsFooter() {
    return getCustomEmailFooter();
  }

  /**
   * Returns the date when the site was created.
   * @return the date when the site was created.
   */
  Date getCreatedAt();

  /**
   * Returns true if this model instance represents the default site.
   * @return True if this is the default site.
   */
  boolean isDefaultSite();

  /**
   * Returns whether the site is enabled to generate sheet images or not.
   *
   * @return true if sheet image is enabled.
   */
  boolean isSheetImageEnabled();

  /**
   * Returns true if only white-listed data sources can be connected to by a datasource refresh.
   * @return Returns true if only white-listed data sources can be connected to by a datasource refresh.
   */
  /**
   * Sites keep no list of the machines live database connections may go to, so this is false.
   */
  default boolean isLiveDBConnectionsWhitelistEnabled() {
    return false;
  }

  /**
   * Returns whether the site is enabled to allow refresh tokens to be created.
   *
   * @return true if refresh tokens are enabled.
   */
  boolean isRefreshTokenEnabled();

  /**
   * Returns whether the site is enabled to store notable versions.
   * @return Whether the site is enabled to store notable versions.
   */
  boolean isVersionHistoryEnabled();

  ExtractEncryptionMode getExtractEncryptionMode();
  ISiteSettings getSiteSettings();
  Integer getTierAuthorCapacity();
  Integer getTierInteractorCapacity();
  Integer getTierBasicUserCapacity();
  Long getQueryLimit();
  String getStartPageUri();
  boolean isCacheWarmupEnabled();
  boolean isSubscribeOthersEnabled();
  boolean getAllowSubscriptionAttachments();
  boolean isCustomReplyToEmailEnabled();
  String getCustomReplyToEmail();
  boolean isCustomEmailFooterEnabled();
  String getCustomEmailFooter();
  boolean getVersionHistoryEnabled();
  Integer getContentVersionLimit();
  boolean isContentVersionLimitEnabled();
  boolean isNotificationEnabled();
  boolean isVizRecommendationsEnabled();
  boolean isVizRecUsernameVisibilityEnabled();
  boolean isSupportAccessEnabled();
  boolean isGuestAccessEnabled();
  boolean isDataAlertsEnabled();
  short getMaterializedViewsMode();
  boolean getAllowLiveQuerySync();
  boolean isCommentingEnabled();
  boolean isCommentingMentionsEnabled();
  boolean isSelfServiceSchedulesEnabled();
  int getProtocolCacheLifetimeInMinutes();
  int getProtocolGroupSizeLimit();
  boolean isSiteInviteEmailEnabled();
  boolean isIdentityBasedActivationEnabled();
  boolean isMobileBiometricsEnabled();
  boolean isNamedSharingEnabled();
  boolean isPublicCollectionsEnabled();
  boolean isAlternativeFederationEngineEnabled();
  boolean isDerivedPermissionsEnabled();
  AskDataMode getAskDataMode();
  boolean isWebExtractionEnabled();
  boolean isRunNowEnabled();
  boolean isAutoSuspendRefreshEnabled();
  int getAutoSuspendRefreshInactivityWindow();

  /**
   * Values for the site's global setting to allow users to grant client integrations to
   * generate refresh tokens.
   */
  public enum RefreshTokenSetting {
    /**
     * Same scheme as ContentAdminMode: OFF is 1 and ON_BY_DEFAULT is 2, while their ordinals are 0
     * and 1.
     */
    OFF(1),
    ON_BY_DEFAULT(2);

    /**
     * Final, so each constant's number stays fixed after construction.
     */
    private final int m_value;

    /**
     * Constructs a refresh token setting based on its numeric value.
     *
     * @param intValue The refresh token setting value.
     */
    private RefreshTokenSetting(int intValue) {
      // A new constant cannot be added without choosing its number, since this is the only
      // constructor.
      m_value = intValue;
    }

    /**
     * Returns the refresh token setting value.
     *
     * @return The refresh token setting value.
     */
    public int getValue() {
      // Returns the declared number rather than ordinal(), so reordering the constants does not
      // change it.
      return m_value;
    }
  }

}
