/*
 * Reads and writes dashboard extension settings at server and site level, and checks whether a
 * given extension may load. It translates between API view models and the extension service's
 * domain objects. Public methods check the caller's admin role where required, then call the
 * remote extension services. An exception from those calls is rethrown as
 * InternalServerErrorException, with a message naming the operation that failed. Extensions count
 * as enabled on the server only when both the app config flag and the ALLOW_EXTENSIONS global
 * setting are true, a rule the server-settings read and the load-status check both apply.
 */
package com.elverel.api.shared.utils;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.extensions.grpc.clients.sitesettings.ExtensionSafeListItem;
import com.vallalor.extensions.grpc.clients.sitesettings.ExtensionSiteSettings;
import com.vallalor.extensions.grpc.interfaces.serversettings.IExtensionsServerSettingsService;
import com.vallalor.extensions.grpc.interfaces.sitesettings.IExtensionSiteSettingsService;
import com.vallalor.extensions.grpc.interfaces.validation.IExtensionsValidationService;
import com.elverel.api.shared.viewmodels.extensions.ExtensionLoadStatus;
import com.elverel.api.shared.viewmodels.extensions.ExtensionLoadStatusViewModel;
import com.elverel.api.shared.viewmodels.extensions.ExtensionSafeListItemViewModel;
import com.elverel.api.shared.viewmodels.extensions.ExtensionServerSettingsViewModel;
import com.elverel.api.shared.viewmodels.extensions.ExtensionSiteSettingsViewModel;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtensionsSettingsService {
    private final IAppConfig m_app;
    private final IExtensionSiteSettingsService m_extensionSiteSettingsService;
    private final IExtensionsServerSettingsService m_extensionsServerSettingsService;
    private final IExtensionsValidationService m_extensionsValidationService;
    private final IGlobalSettingService m_globalSettingService;
    private final ISiteService m_siteService;

    @Autowired
    public ExtensionsSettingsService(
            IAppConfig app,
            IExtensionSiteSettingsService siteSettingsService,
            IExtensionsServerSettingsService extensionsServerSettingsService,
            IExtensionsValidationService extensionsValidationService,
            IGlobalSettingService globalSettingService,
            ISiteService siteService) {
        super();
        m_app = app;
        m_extensionSiteSettingsService = siteSettingsService;
        m_extensionsValidationService = extensionsValidationService;
        m_extensionsServerSettingsService = extensionsServerSettingsService;
        m_globalSettingService = globalSettingService;
        m_siteService = siteService;
    }

    /**
     * No role check is made here; the site is chosen by the luid and id passed in, and the remote
     * result is mapped by convertDomainSiteSettings.
     */
    public ExtensionSiteSettingsViewModel getExtensionsSiteSettings(IAuthenticatedUser user, String siteLuid, Integer siteId) {
        ExtensionSiteSettings siteSettings = null;
        try {
            siteSettings = m_extensionSiteSettingsService.getExtensionSiteSettings(siteLuid, siteId);
        } catch (Exception e) {
            throw new InternalServerErrorException("Error communicating with the extensions service: failed to get site settings", e);
        }

        return convertDomainSiteSettings(siteSettings);
    }

    public ExtensionServerSettingsViewModel getExtensionsServerSettings(IAuthenticatedUser user) {
        // A system admin or a site admin may read these settings; anyone else gets
        // PermissionDeniedException before any setting is read.
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a server admin or a site admin can get server settings for extensions");
        }

        // Because && short-circuits, the global setting is only read when the config flag is true.
        // This value is computed outside the try, so only the remote call below is wrapped.
        boolean extensionsEnabled = m_app.getBool("dashboardextensions.enabled")
                && m_globalSettingService.getBoolean(GlobalSetting.Setting.ALLOW_EXTENSIONS);

        try {
            return new ExtensionServerSettingsViewModel(
                    extensionsEnabled, m_extensionsServerSettingsService.getServerSettings());
        } catch (Exception e) {
            throw new InternalServerErrorException("Error communicating with the extensions service: failed to get server settings", e);
        }
    }

    public ExtensionServerSettingsViewModel updateExtensionsServerSettings(IAuthenticatedUser user, ExtensionServerSettingsViewModel settings) {
        // Only a system admin may change server-wide settings, which is stricter than the read
        // check above.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a server admin can update server settings for extensions");
        }

        if (settings == null) {
            throw new IllegalArgumentException("Settings object is required");
        }

        List<String> blockList = settings.getBlocklist();
        if (blockList == null) {
            // A missing blocklist is sent as an empty list, so the extension service is never
            // handed null.
            blockList = Collections.emptyList();
        }

        // The global enable flag is written before the blocklist is sent, and nothing here reverts
        // it if the remote call then throws.
        m_globalSettingService.setBoolean(user, GlobalSetting.Setting.ALLOW_EXTENSIONS, settings.isExtensionsGloballyEnabled());

        try {
            m_extensionsServerSettingsService.updateServerSettings(blockList);
        } catch (Exception e) {
            throw new InternalServerErrorException("Error communicating with the extensions service: failed to update server settings", e);
        }

        // Returns the caller's object as it was passed in, so a null blocklist in it stays null in
        // the response even though an empty list was sent.
        return settings;
    }

    public ExtensionSiteSettingsViewModel updateExtensionsSiteSettings(IAuthenticatedUser user, ExtensionSiteSettingsViewModel siteSettings) {
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a site admin on the current site can update site settings for extensions");
        }

        if (siteSettings == null) {
            throw new IllegalArgumentException("Settings object is required");
        }

        // The site luid comes from the caller's current site and the site id from the user, not
        // from the view model, so the update targets the site the caller is working in.
        ISite site = m_siteService.getSite(user);
        String siteLuid = site.getLuid();

        // A null or empty safe list becomes an empty list before the remote call.
        List<ExtensionSafeListItem> domainSafeList = convertSafeListViewModel(siteSettings.getSafeList());
        ExtensionSiteSettings domainSiteSettings = null;
        try {
            domainSiteSettings = m_extensionSiteSettingsService.updateExtensionSiteSettings(
                    siteLuid,
                    user.getSiteId(),
                    siteSettings.getExtensionsEnabled(),
                    false,
                    siteSettings.getAllowSandboxed(),
                    domainSafeList);
        } catch (Exception e) {
            throw new InternalServerErrorException("Error communicating with the extensions service: failed to update site settings", e);
        }

        // The response reflects the settings as the extension service returned them, not the
        // request as sent.
        return convertDomainSiteSettings(domainSiteSettings);
    }

    public ExtensionLoadStatusViewModel getExtensionLoadStatus(String siteLuid, Integer siteId, String url, boolean requireFullData, boolean isSandboxed) {
        boolean extensionsEnabled = m_app.getBool("dashboardextensions.enabled")
                && m_globalSettingService.getBoolean(GlobalSetting.Setting.ALLOW_EXTENSIONS);

        // When extensions are off server-wide, the remote validator is skipped and
        // DISABLED_ON_SERVER is returned.
        if (!extensionsEnabled) {
            return new ExtensionLoadStatusViewModel(ExtensionLoadStatus.DISABLED_ON_SERVER);
        }

        try {
            // UUID.fromString is inside the try, so a malformed siteLuid also surfaces as
            // InternalServerErrorException rather than IllegalArgumentException.
            IExtensionsValidationService.ExtensionsValidationStatus validationStatus = m_extensionsValidationService.validateExtension(UUID.fromString(siteLuid), siteId, url, requireFullData, isSandboxed);
            return new ExtensionLoadStatusViewModel(ExtensionLoadStatus.convert(validationStatus));
        } catch (Exception e) {
            throw new InternalServerErrorException("Error communicating with the extensions service: failed to validate extension", e);
        }
    }

    private static ExtensionSiteSettingsViewModel convertDomainSiteSettings(ExtensionSiteSettings siteSettings) {
        // Starts from an empty EnumSet and adds one option for each true flag, so when both flags
        // are false the set stays empty.
        EnumSet<ExtensionSiteSettingsViewModel.SettingsOptions> settings = EnumSet.noneOf(ExtensionSiteSettingsViewModel.SettingsOptions.class);
        if (siteSettings.getExtensionsEnabled()) {
            settings.add(ExtensionSiteSettingsViewModel.SettingsOptions.EnableExtensions);
        }
        if (siteSettings.getAllowSandboxed()) {
            settings.add(ExtensionSiteSettingsViewModel.SettingsOptions.AllowSandboxed);
        }

        return new ExtensionSiteSettingsViewModel(settings, convertDomainSafeList(siteSettings.getSafeList()));
    }

    private static List<ExtensionSafeListItemViewModel> convertDomainSafeList(List<ExtensionSafeListItem> domainSafeList) {
        // Maps each domain item one to one and keeps the list order.
        return domainSafeList.stream()
                .map(domainItem -> new ExtensionSafeListItemViewModel(domainItem.getUrl(), domainItem.getPromptNeeded(), domainItem.getFullDataAllowed()))
                .collect(Collectors.toList());
    }

    private static List<ExtensionSafeListItem> convertSafeListViewModel(List<ExtensionSafeListItemViewModel> safeListViewModel) {
        if (safeListViewModel == null || safeListViewModel.isEmpty()) {
            return Collections.emptyList();
        }

        return safeListViewModel.stream()
                .map(viewModel -> new ExtensionSafeListItem(viewModel.getUrl(), viewModel.getFullDataAllowed(), viewModel.getPromptNeeded()))
                .collect(Collectors.toList());
    }
}
