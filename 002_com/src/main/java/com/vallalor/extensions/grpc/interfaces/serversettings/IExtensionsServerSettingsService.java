package com.vallalor.extensions.grpc.interfaces.serversettings;

import java.util.List;

/**
 * Reads and writes the server-wide extension settings: the block list of extension URLs.
 */
public interface IExtensionsServerSettingsService {

    /** The URLs blocked on the whole server. */
    List<String> getServerSettings();

    /** Replaces the URLs blocked on the whole server. */
    void updateServerSettings(List<String> blockList);
}
