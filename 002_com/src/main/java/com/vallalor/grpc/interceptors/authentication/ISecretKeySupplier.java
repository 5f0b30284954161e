package com.vallalor.grpc.interceptors.authentication;

/**
 * The shared secrets of a channel: the one a client sends with its requests, and the one the
 * server answers with.
 */
public interface ISecretKeySupplier {

    String getRequestSecretKey();

    String getResponseSecretKey();
}
