package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.ExtensionsSettingsService;
import com.elverel.api.shared.viewmodels.extensions.ExtensionLoadStatusViewModel;
import com.elverel.api.shared.viewmodels.extensions.ExtensionServerSettingsViewModel;
import com.elverel.api.shared.viewmodels.extensions.ExtensionSiteSettingsViewModel;
import com.elverel.api.webclient.remoting.AllowGuest;
import com.elverel.api.webclient.remoting.AllowRestrictedTrustedUser;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Extensions service to be consumed through the remoting layer.
 */
@WebClientApiMethodCollection
@ApiRegistry(teamAlias = "devplat")
public class WebClientExtensionsService
{
    /**
     * Both fields are set once by the Spring constructor and never reassigned.
     */
    private final ExtensionsSettingsService m_extensionsSettingService;
    private final ISiteService m_siteService;

    /**
     * Constructor, invoked by spring.
     *
     * @param extensionsSettingService Extensions setting service instance.
     * @param siteService site service instance.
     */
    @Autowired
    public WebClientExtensionsService(
        ExtensionsSettingsService extensionsSettingService,
        ISiteService siteService)
    {
        m_extensionsSettingService = extensionsSettingService;
        m_siteService = siteService;
    }

    /**
     * Get the Extensions settings for specified site
     *
     * @param user current logged in user.
     * @param siteUrlName URL namespace used to identify the site (may be null to indicate the default site).
     * @return ExtensionSiteSettingsViewModel instance.
     */
    @AllowRestrictedTrustedUser
    @AllowGuest
    @RemotedMethod
    @Instrumented("api.webClient.getExtensionsSiteSettings")
    public ExtensionSiteSettingsViewModel getExtensionsSiteSettings(
        final IAuthenticatedUser user,
        @PayloadParameter("path") String siteUrlName)
    {
        String siteLuid;
        Integer siteId;

        // A null user means an unauthenticated guest, which @AllowGuest lets through; only then is
        // the site taken from the "path" parameter.
        if (user != null)
        {
            // if user is logged in, ignore the siteUrlName.
            final ISite site = m_siteService.getSite(user, user.getSiteId());

            // The id comes from the user while the LUID comes from the site object, so both
            // describe the user's own site and the supplied path is ignored.
            siteId = user.getSiteId();
            siteLuid = site.getLuid();
        }
        else
        {
            // These are two separate lookups through the site service, and each resolves the
            // namespace on its own.
            siteLuid = getSiteLuidFromNamespace(siteUrlName);
            siteId = getSiteIdFromNamespace(siteUrlName);
        }

        // The user is passed on even when it is null, so the settings service must accept a guest
        // caller.
        return m_extensionsSettingService.getExtensionsSiteSettings(user, siteLuid, siteId);
    }

    /**
     * Get the Extensions settings for the server (all sites).
     *
     * @param user current logged in user.
     * @return ExtensionServerSettingsViewModel instance.
     */
    @RemotedMethod
    @Instrumented("api.webClient.getExtensionsServerSettings")
    public ExtensionServerSettingsViewModel getExtensionsServerSettings(
        final IAuthenticatedUser user)
    {
        return m_extensionsSettingService.getExtensionsServerSettings(user);
    }

    /**
     * Update the Extensions settings for the server (all sites).
     *
     * @param user current logged in user.
     * @param settings ExtensionServerSettingsViewModel instance.
     * @return updated ExtensionServerSettingsViewModel instance.
     */
    @RemotedMethod
    @Instrumented("api.webClient.updateExtensionsServerSettings")
    public ExtensionServerSettingsViewModel updateExtensionsServerSettings(
        final IAuthenticatedUser user,
        @PayloadParameter("settings") final ExtensionServerSettingsViewModel settings)
    {
        return m_extensionsSettingService.updateExtensionsServerSettings(user, settings);
    }

    /**
     * Update the Extensions settings for specific site.
     *
     * @param user current logged in user.
     * @param siteSettings site Extensions settings.
     * @return ExtensionSiteSettingsViewModel instance, initialized after update.
     */
    @RemotedMethod
    @Instrumented("api.webClient.updateExtensionsSiteSettings")
    public ExtensionSiteSettingsViewModel updateExtensionsSiteSettings(
        final IAuthenticatedUser user,
        @PayloadParameter(value = "siteSettings", required = true) ExtensionSiteSettingsViewModel siteSettings)
    {
        // No site id is derived here; the target site is whatever the supplied view model carries,
        // not the caller's site.
        return m_extensionsSettingService.updateExtensionsSiteSettings(user, siteSettings);
    }

    /**
     * Report the current load status of an extension given the specified enablement settings.
     *
     * It's permitted to call this endpoint without being authenticated; the site is then taken
     * from the site URL namespace.
     *
     * @param user current logged in user.
     * @param siteUrlName URL namespace used to identify the site (may be null to indicate the default site).
     * @param url extension url for loading
     * @param requireFullData indicate whether full settings data will be returned
     * @param isSandboxed indicate whether the extensions running in the sandbox or not
     * @return ExtensionLoadStatusViewModel instance with status and settings
     */
    @AllowRestrictedTrustedUser
    @AllowGuest
    @RemotedMethod
    @Instrumented("api.webClient.getExtensionLoadStatus")
    public ExtensionLoadStatusViewModel getExtensionLoadStatus(
        final IAuthenticatedUser user,
        @PayloadParameter("path") final String siteUrlName,
        @PayloadParameter(value = "url", required = true) final String url,
        @PayloadParameter(value = "requireFullData", required = true) final boolean requireFullData,
        @PayloadParameter(value = "isSandboxed", required = true) final boolean isSandboxed)
    {
        String siteLuid;
        // This is a primitive int, so the Integer returned by getSiteIdFromNamespace is unboxed; a
        // null id would throw a NullPointerException here.
        int siteId;

        // Same site resolution as getExtensionsSiteSettings; keep the two methods in step when
        // changing either.
        if (user != null)
        {
            // If the user is logged in, we ignore the site URL name and get the site ID from the
            // authenticated user identity

            final ISite site = m_siteService.getSite(user, user.getSiteId());

            siteId = user.getSiteId();
            siteLuid = site.getLuid();
        }
        else
        {
            // The user is not signed in; the site is resolved from the site URL name.

            siteId = getSiteIdFromNamespace(siteUrlName);
            // The id and LUID lookups are independent, so their order does not matter.
            siteLuid = getSiteLuidFromNamespace(siteUrlName);
        }

        // The user is not passed on, so the load status depends only on the site and the request
        // flags, not on who is asking.
        return m_extensionsSettingService.getExtensionLoadStatus(siteLuid, siteId, url, requireFullData, isSandboxed);
    }

    /**
     * Maps the site URL namespace to the site's LUID.
     * This incorporates the "null site name means default site" convention.
     *
     * @param siteUrlName the site URL namespace, null means the default site
     * @return the unique ID for the site
     */
    private String getSiteLuidFromNamespace(final String siteUrlName)
    {
        // Only null selects the default site. An empty string is not treated as null and goes to
        // the namespace lookup.
        if (siteUrlName == null)
        {
            return m_siteService.getDefaultSite().getLuid();
        }

        return m_siteService.getSiteByUrlNamespace(siteUrlName).getLuid();
    }

    /**
     * Maps the site URL namespace to the site's ID.
     * This incorporates the "null site name means default site" convention.
     *
     * @param siteUrlName the site URL namespace, null means the default site
     * @return the ID for the site
     */
    private Integer getSiteIdFromNamespace(final String siteUrlName)
    {
        // Keep this null rule identical to getSiteLuidFromNamespace, or the id and LUID could name
        // different sites.
        if (siteUrlName == null)
        {
            return m_siteService.getDefaultSite().getId();
        }

        return m_siteService.getSiteByUrlNamespace(siteUrlName).getId();
    }
}
