package com.vallalor.grpc.channels;

/**
 * Opens channels to instances of services.
 */
public interface IManagedChannelPairFactory {

    ManagedChannelPair createChannelPair(String host, int port);
}
