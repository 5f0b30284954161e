/*
 * Maps between the extensions service's SiteSettings messages and ExtensionSiteSettings values. A
 * read sends a request keyed by site luid and id. An update builds a full settings message from
 * its arguments. Both turn the service's answer back into a value through fromProto, and each call
 * takes a fresh stub, so each has its own deadline.
 */
package com.vallalor.extensions.grpc.clients.sitesettings;

import com.vallalor.extensions.grpc.clients.ExtensionsServiceChannel;
import com.vallalor.extensions.grpc.interfaces.sitesettings.IExtensionSiteSettingsService;
import com.vallalor.extensions.settings.v1.GetSiteSettingsRequest;
import com.vallalor.extensions.settings.v1.SafeListItem;
import com.vallalor.extensions.settings.v1.SiteSettings;
import com.vallalor.extensions.settings.v1.UpdateSiteSettingsRequest;
import com.vallalor.grpc.channels.ChannelCache;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reads and writes the extension settings of sites in the extensions service.
 */
@Component
public class ExtensionSiteSettingsClient implements IExtensionSiteSettingsService {

    private final ChannelCache m_channelCache;

    @Autowired
    public ExtensionSiteSettingsClient(ChannelCache channelCache) {
        m_channelCache = channelCache;
    }

    @Override
    public ExtensionSiteSettings getExtensionSiteSettings(String siteLuid, Integer siteId) {
        // A null siteId is sent as 0, because a protobuf int field cannot hold null and 0 is its
        // default.
        final SiteSettings settings = ExtensionsServiceChannel.stub(m_channelCache).getSiteSettings(
                GetSiteSettingsRequest.newBuilder().setSiteLuid(siteLuid).setSiteId(siteId == null ? 0 : siteId).build());
        return fromProto(settings);
    }

    @Override
    public ExtensionSiteSettings updateExtensionSiteSettings(String siteLuid, Integer siteId, boolean extensionsEnabled,
                                                             boolean useDefaultSetting, boolean allowSandboxed,
                                                             List<ExtensionSafeListItem> safeList) {
        // useDefaultSetting is written to the request, but ExtensionSiteSettings has no field for
        // it, so the returned value never shows it.
        final SiteSettings.Builder settings = SiteSettings.newBuilder()
                .setExtensionsEnabled(extensionsEnabled)
                .setUseDefaultSetting(useDefaultSetting)
                .setAllowSandboxed(allowSandboxed);
        // safeList must not be null. Each item becomes a SafeListItem with the same URL and two
        // flags, in the same order.
        for (ExtensionSafeListItem item : safeList) {
            settings.addSafeList(SafeListItem.newBuilder().setUrl(item.getUrl())
                    .setFullDataAllowed(item.getFullDataAllowed()).setPromptNeeded(item.getPromptNeeded()));
        }
        final SiteSettings stored = ExtensionsServiceChannel.stub(m_channelCache).updateSiteSettings(
                UpdateSiteSettingsRequest.newBuilder().setSiteLuid(siteLuid).setSiteId(siteId == null ? 0 : siteId)
                        .setSettings(settings).build());
        // Builds the result from the service's answer rather than from the arguments, so it
        // reflects what the service holds after the update.
        return fromProto(stored);
    }

    /**
     * Copies the two flags and every safe list entry; an empty repeated field becomes an empty
     * list.
     */
    private static ExtensionSiteSettings fromProto(SiteSettings settings) {
        return new ExtensionSiteSettings(settings.getExtensionsEnabled(), settings.getAllowSandboxed(),
                settings.getSafeListList().stream()
                        .map(item -> new ExtensionSafeListItem(item.getUrl(), item.getFullDataAllowed(), item.getPromptNeeded()))
                        .collect(Collectors.toList()));
    }
}
