package com.vallalor.extensions.grpc.clients;

import com.vallalor.extensions.settings.v1.ExtensionsSettingsServiceGrpc;
import com.vallalor.grpc.channels.ChannelCache;

import java.util.concurrent.TimeUnit;

/**
 * Calls the extensions service ({@value #SERVICE_NAME} in service discovery); a call that takes
 * more than {@value #DEADLINE_SECONDS} seconds fails.
 */
public final class ExtensionsServiceChannel {

    public static final String SERVICE_NAME = "extensions";
    static final long DEADLINE_SECONDS = 30;

    private ExtensionsServiceChannel() {
    }

    /** A stub for one call (the deadline starts now). */
    public static ExtensionsSettingsServiceGrpc.ExtensionsSettingsServiceBlockingStub stub(ChannelCache channelCache) {
        return ExtensionsSettingsServiceGrpc.newBlockingStub(channelCache.getOrCreateChannel(SERVICE_NAME, false))
                .withDeadlineAfter(DEADLINE_SECONDS, TimeUnit.SECONDS);
    }
}
