/*
 * Reads and replaces the server-wide extension block list through the extensions service. Each
 * call builds a fresh stub, so each call gets its own 30-second deadline. The channel underneath
 * comes from the shared ChannelCache.
 */
package com.vallalor.extensions.grpc.clients.serversettings;

import com.vallalor.extensions.grpc.clients.ExtensionsServiceChannel;
import com.vallalor.extensions.grpc.interfaces.serversettings.IExtensionsServerSettingsService;
import com.vallalor.extensions.settings.v1.GetServerSettingsRequest;
import com.vallalor.extensions.settings.v1.ServerSettings;
import com.vallalor.grpc.channels.ChannelCache;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reads and writes the server's extension block list in the extensions service.
 */
@Component
public class ExtensionsServerSettingsClient implements IExtensionsServerSettingsService {

    private final ChannelCache m_channelCache;

    @Autowired
    public ExtensionsServerSettingsClient(ChannelCache channelCache) {
        m_channelCache = channelCache;
    }

    @Override
    public List<String> getServerSettings() {
        // Copies the repeated field into an ArrayList, so callers get a mutable list that is
        // separate from the protobuf message.
        return new ArrayList<>(ExtensionsServiceChannel.stub(m_channelCache)
                .getServerSettings(GetServerSettingsRequest.getDefaultInstance()).getBlockListList());
    }

    @Override
    public void updateServerSettings(List<String> blockList) {
        // Sends the whole list in one message; the service's answer is discarded.
        ExtensionsServiceChannel.stub(m_channelCache)
                .updateServerSettings(ServerSettings.newBuilder().addAllBlockList(blockList).build());
    }
}
