/*
 * Reads and changes site settings for one site, for a list of sites, or for every site. Most
 * single-site reads take the acting user and a site id. List overloads answer a map keyed by site
 * id, and bulk setters apply one value to each listed site. Methods that take a user but no site
 * id have only the user to go on for which site is meant.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public interface ISiteSettingsService {

    /**
     * The server-admin form takes the full SiteParams and the ignoreUserCount flag. The site-admin
     * form below takes the narrower SiteAdminSiteParams. Both answer the updated site.
     */
    ISite updateSiteSettingsForServerAdmin(IAuthenticatedUser user, int siteId, SiteParams siteParams, boolean ignoreUserCount);

    ISite updateSiteSettingsForSiteAdmin(IAuthenticatedUser user, int siteId, SiteAdminSiteParams siteAdminParams);

    /**
     * Two ways to get the same settings view: from a site entity the caller already holds, or by
     * site id.
     */
    ISiteSettings getSiteSettings(com.elverel.domain.site.entity.Site siteEntity);

    ISiteSettings getSiteSettings(int siteId);

    /**
     * The system-admin form names the site explicitly; the other form has only the user.
     */
    void updateSiteDefaultStartPageSystemAdmin(IAuthenticatedUser user, String startPage, int siteId);

    void updateSiteDefaultStartPage(IAuthenticatedUser user, String startPage);

    boolean isEditingFlowsEnabled(IAuthenticatedUser user, int siteId);

    Map<Integer, Boolean> isEditingFlowsEnabledOnSites(IAuthenticatedUser user, List<Integer> siteIds);

    boolean isSchedulingFlowsEnabled(IAuthenticatedUser user, int siteId);

    boolean isLinkedTaskRunNowEnabled(IAuthenticatedUser user);

    /**
     * Like several reads here, this one takes no user, so its answer cannot depend on who asks.
     */
    boolean isLinkedTaskSchedulingEnabled(int siteId);

    /**
     * Bulk setter: the one value is applied to each site in siteIds.
     */
    void setLinkedTaskSchedulingEnabled(IAuthenticatedUser user, List<Integer> siteIds, boolean value);

    void setLinkedTaskRunNowEnabled(IAuthenticatedUser user, List<Integer> siteIds, boolean value);

    void setFlowParametersEnabled(IAuthenticatedUser user, List<Integer> siteIds, boolean value);

    void setFlowParametersAnyTypeEnabled(IAuthenticatedUser user, List<Integer> siteIds, boolean value);

    boolean isFlowParametersEnabledForUser(IAuthenticatedUser user);

    boolean isFlowParametersAnyTypeEnabledForUser(IAuthenticatedUser user);

    boolean isFlowOutputSubscriptionsEnabled(int siteId);

    boolean isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled(int siteId);

    boolean isFlowOutputSubscriptionsDataInEmailBodyEnabled(int siteId);

    boolean isDqwSubscriptionsEnabled( IAuthenticatedUser user, int siteId);

    Map<Integer, Boolean> isSchedulingFlowsEnabledOnSites(IAuthenticatedUser user, List<Integer> siteIds);

    boolean isEinsteinInFlowEnabled(int siteId);

    boolean isFlowsEnabled(IAuthenticatedUser user, int siteId);

    Map<Integer, Boolean> isFlowsEnabled(IAuthenticatedUser user, List<Integer> siteIds);

    void setFlowsEnabled(IAuthenticatedUser user, List<Integer> siteIds, boolean setEnabled);

    boolean isPersonalSpaceEnabled(IAuthenticatedUser user);

    Long getPersonalSpaceStorageQuota(IAuthenticatedUser user);

    Map<Integer, Boolean> isPersonalSpaceEnabled( IAuthenticatedUser user, List<Integer> siteIds);

    Map<Integer, Long> getPersonalSpaceStorageQuotas(IAuthenticatedUser user, List<Integer> siteIds);

    boolean isPublicCollectionsEnabled(IAuthenticatedUser user);

    boolean isPublicCollectionsEnabledOnSite(int siteId);

    boolean isNamedSharingEnabled(IAuthenticatedUser user);

    Map<Integer, Boolean> isNamedSharingEnabled(IAuthenticatedUser user, List<Integer> siteIds);

    /**
     * Acts on every site at once rather than on a given list, as
     * setDerivedPermissionsEnabledOnAllSites does.
     */
    int enableCatalogingOnAllSites(IAuthenticatedUser user);

    boolean isCatalogingEnabled(IAuthenticatedUser user, int siteId);

    Map<Integer, Boolean> isCatalogingEnabled(IAuthenticatedUser user, List<Integer> siteIds);

    boolean canAllUsersSeeOtherUsers(IAuthenticatedUser user);

    UserVisibility getUserVisibility(IAuthenticatedUser user);

    boolean usersHaveAccessToSharedCustomViews(IAuthenticatedUser user);

    /**
     * The site id is boxed here, unlike in the other single-site reads.
     */
    UserVisibility getUserVisibility(IAuthenticatedUser user, Integer siteId);

    Map<Integer, UserVisibility> getUserVisibility(IAuthenticatedUser user, List<Integer> siteIds);

    AskDataMode getAskDataMode(int siteId);

    Map<Integer, AskDataMode> getAskDataMode(IAuthenticatedUser user, List<Integer> siteIds);

    boolean isRequestAccessEnabled(IAuthenticatedUser user);

    Map<Integer, Boolean> isRequestAccessEnabled(IAuthenticatedUser user, List<Integer> siteIds);

    boolean isRunNowEnabledOnSite(IAuthenticatedUser user);

    void setRunNowEnabled(IAuthenticatedUser user, List<Integer> siteIds, boolean setEnabled);

    void setSelfServiceScheduleForRefresh(IAuthenticatedUser user, int siteId, boolean isEnabled);

    void setSelfServiceScheduleForFlow(IAuthenticatedUser user, int siteId, boolean isEnabled);

    void setSiteSelfServiceSchedulesFlag(IAuthenticatedUser user, int siteId, boolean isEnabled);

    List<Integer> getSiteIdsWithRefreshSSSOff();

    /**
     * Checks a zone id given as a string; getAvailableTimeZones answers the zones as
     * java.util.TimeZone objects.
     */
    boolean isTimeZoneSupported(String timeZone);

    List<TimeZone> getAvailableTimeZones();

    Long getTotalSiteStorageQuotaInBytes(IAuthenticatedUser user, int siteId);

    boolean isWebExtractionEnabled(IAuthenticatedUser user, int siteId);

    boolean isGuestEnabledOnSite(int siteId);

    /**
     * Changes only the remote querying flag and, like the settings updates above, answers the
     * updated site.
     */
    ISite updateSiteBridgeSettingsForSiteAdmin(IAuthenticatedUser user, int siteId, boolean isRemoteQueryingEnabled);

    void setSiteDataAlertsEnabledFlag(IAuthenticatedUser user, int siteId, boolean isEnabled);

    void setDerivedPermissionsEnabledOnAllSites(IAuthenticatedUser user);

    void setBackgrounderGovernanceDefaultLimit(IAuthenticatedUser user, List<Integer> siteIds, boolean isDefault);
}
