/*
 * Builds the response model for a session: a session element that holds a user element and a site
 * element. createSessionInfoResponse is the only public entry point, and it assembles the session
 * from the user and site models built by the private helpers. The user part is always filled. The
 * site part adds administrative and feature fields only for admins, and each version helper adds
 * the fields that the requested API version supports. The helpers keep no state apart from the
 * shared ObjectFactory.
 */
package com.elverel.api.rest.sessions;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.util.RestApiContentAdminMode;
import com.elverel.api.rest.util.RestApiSiteRole;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.ObjectFactory;
import com.elverel.api.rest.viewmodels.SessionType;
import com.elverel.api.rest.viewmodels.SiteType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.SiteUserAuthSetting;

import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringUtils;

public final class SessionsViewModelFactory
{
    private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();

    /**
     * Takes the ID from the domain user and the name and external auth ID from its system user,
     * then sets the role, the last login and the auth setting passed in by the caller.
     */
    private static UserType createUserType(RestApiVersion apiVersion, IUser user, SiteUserAuthSetting authSetting)
    {
        ISystemUser sysUser = user.getSystemUser();

        UserType userModel = OBJECT_FACTORY.createUserType();
        userModel.setId(user.getLuid());
        userModel.setName(sysUser.getName());

        // System admins get the fixed role ServerAdministrator whatever their site role is;
        // everyone else gets their site role mapped for the requested API version.
        if (user.isSystemAdmin())
            userModel.setSiteRole("ServerAdministrator");
        else
            userModel.setSiteRole(RestApiSiteRole.fromSiteRole(apiVersion, user.getSiteRole()).toString());

        // ISO 8601
        if (user.getLoginAt() == null)
        {
            userModel.setLastLogin(null); // the user never logged in
        }
        else
        {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // across requests. It formats in the JVM's default time zone, and the single X writes
            // the offset in hours only, such as +02, or Z for UTC.
            userModel.setLastLogin(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(user.getLoginAt()));
        }

        // A missing external auth ID is sent as an empty string rather than left out.
        userModel.setExternalAuthUserId(Strings.nullToEmpty(sysUser.getAuthUserId()));
        userModel.setAuthSetting(authSetting);
        return userModel;
    }

    /**
     * For admins, each quota is set only when present, with storage converted from bytes to MB,
     * and then the version helpers run; non-admins get only the ID, name and content URL.
     */
    private static SiteType createSiteType(RestApiVersion apiVersion, ISite site, IAppConfig appConfig, boolean isFlowsEnabled, boolean isCatalogingEnabled, boolean isAdmin)
    {
        SiteType siteModel = OBJECT_FACTORY.createSiteType();
        siteModel.setId(site.getLuid());
        siteModel.setName(site.getName());
        siteModel.setContentUrl(site.getUrlNamespace());

        if (isAdmin)
        {
            siteModel.setAdminMode(RestApiContentAdminMode.fromAdminMode(site.getContentAdminMode()).toString());
            if (site.getUserQuota() != null)
                siteModel.setUserQuota(site.getUserQuota() == null ? "" : site.getUserQuota().toString());
            if (site.getStorageQuota() != null)
                siteModel.setStorageQuota(site.getStorageQuota() == null ? "" : RestApiUtils.convertBytesToMB(site.getStorageQuota()).toString());
            // Only the first character is upper-cased, so the rest of the status text keeps its
            // case.
            siteModel.setState(StringUtils.capitalize(site.getStatus().toString()));

            siteModel.setSheetImageEnabled(site.isSheetImageEnabled());
            siteModel.setMobileBiometricsEnabled(site.isMobileBiometricsEnabled());

            // The version gates add up: a 3.3 request gets the 2.3, 2.5, 2.7 and 3.3 fields but
            // not those of 3.5, and the 2.7 commenting field also needs its feature flag.
            createSiteTypeApiVersion23(apiVersion, site, appConfig, siteModel);
            createSiteTypeApiVersion25(apiVersion, site, appConfig, siteModel);
            createSiteTypeApiVersion27(apiVersion, site, appConfig, siteModel);
            createSiteTypeApiVersion33(apiVersion, site, appConfig, isFlowsEnabled, siteModel);
            createSiteTypeApiVersion35(apiVersion, site, appConfig, siteModel, isCatalogingEnabled);
        }

        return siteModel;
    }

    private static SessionType createSessionType(RestApiVersion apiVersion, IAppConfig app, SiteUserAuthSetting authSetting, IUser user,
                                                 ISite site, boolean isFlowsEnabled, boolean isCatalogingEnabled, boolean isAdmin)
    {
        SessionType retval = new SessionType();

        UserType userType = createUserType(apiVersion, user, authSetting);
        // The user and site models are built independently; isAdmin affects only the site.
        SiteType siteType = createSiteType(apiVersion, site, app, isFlowsEnabled, isCatalogingEnabled, isAdmin);

        retval.setUser(userType);
        retval.setSite(siteType);
        return retval;
    }

    private static void createSiteTypeApiVersion35(RestApiVersion apiVersion, ISite site, IAppConfig appConfig, SiteType siteModel, boolean isCatalogingEnabled)
    {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_5))
        {
            siteModel.setCatalogingEnabled(isCatalogingEnabled);
            siteModel.setDerivedPermissionsEnabled(site.isDerivedPermissionsEnabled());
        }
    }

    private static void createSiteTypeApiVersion33(RestApiVersion apiVersion, ISite site, IAppConfig appConfig, boolean isFlowsEnabled, SiteType siteModel)
    {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_3))
        {
            siteModel.setFlowsEnabled(isFlowsEnabled);
            siteModel.setExtractEncryptionMode(site.getExtractEncryptionMode().getApiName());
        }
    }

    private static void createSiteTypeApiVersion27(RestApiVersion apiVersion, ISite site, IAppConfig appConfig, SiteType siteModel)
    {
        // The version and the named feature flag must both hold, so a 2.7 or later request with
        // the flag off leaves the commenting field unset.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_7) && FeatureFlags.isFeatureFlagSet(appConfig, "CommentingOnSingleVizWithContext"))
        {
            siteModel.setCommentingEnabled(site.isCommentingEnabled());
        }
    }

    private static void createSiteTypeApiVersion25(RestApiVersion apiVersion, ISite site, IAppConfig appConfig, SiteType siteModel)
    {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_5))
        {
            siteModel.setCacheWarmupEnabled(site.isCacheWarmupEnabled());
        }
    }

    private static void createSiteTypeApiVersion23(RestApiVersion apiVersion, ISite site, IAppConfig appConfig, SiteType siteModel)
    {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_3))
        {
            siteModel.setRevisionHistoryEnabled(site.isVersionHistoryEnabled());
            // A null version limit stays null rather than becoming a string.
            siteModel.setRevisionLimit(site.getContentVersionLimit() == null ? null : site.getContentVersionLimit().toString());
            siteModel.setGuestAccessEnabled(site.isGuestAccessEnabled());
            // The global subscriptions.enabled setting overrides the site: with the site's
            // subscriptions on but the setting false, subscriptions are reported as disabled and
            // subscribing others is reported as false.
            Boolean disableSubscriptions = !site.isSubscriptionsEnabled() || !appConfig.getBool("subscriptions.enabled");
            siteModel.setDisableSubscriptions(disableSubscriptions);
            Boolean subscriptionOthersEnabled = site.isSubscribeOthersEnabled() && appConfig.getBool("subscriptions.enabled");
            siteModel.setSubscribeOthersEnabled(subscriptionOthersEnabled);
        }
    }

    /**
     * Wraps the session in the top-level response; the controller then wraps this with the API
     * version.
     */
    public static TsResponse createSessionInfoResponse(RestApiVersion apiVersion, IAppConfig app, SiteUserAuthSetting authSetting, IAuthenticatedUser user,
                                                       ISite site, boolean isFlowsEnabled, boolean isCatalogingEnabled, boolean isAdmin)
    {
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();

        SessionType sessionType = createSessionType(apiVersion, app, authSetting, user.getUser(), site, isFlowsEnabled, isCatalogingEnabled, isAdmin);
        responseViewModel.setSession(sessionType);

        return responseViewModel;
    }
}
