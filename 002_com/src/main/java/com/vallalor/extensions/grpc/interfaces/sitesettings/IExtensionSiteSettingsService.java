package com.vallalor.extensions.grpc.interfaces.sitesettings;

import com.vallalor.extensions.grpc.clients.sitesettings.ExtensionSafeListItem;
import com.vallalor.extensions.grpc.clients.sitesettings.ExtensionSiteSettings;

import java.util.List;

/**
 * Reads and writes the extension settings of a site.
 */
public interface IExtensionSiteSettingsService {

    /** The extension settings of the site. */
    ExtensionSiteSettings getExtensionSiteSettings(String siteLuid, Integer siteId);

    /** Stores the extension settings of the site and returns them as stored. */
    ExtensionSiteSettings updateExtensionSiteSettings(String siteLuid, Integer siteId, boolean extensionsEnabled,
                                                      boolean useDefaultSetting, boolean allowSandboxed,
                                                      List<ExtensionSafeListItem> safeList);
}
