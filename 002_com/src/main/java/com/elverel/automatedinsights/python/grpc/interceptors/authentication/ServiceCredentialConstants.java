/*
 * Defines two gRPC metadata keys with ASCII string values for the request and response secret
 * headers; the private constructor blocks instantiation.
 */
package com.elverel.automatedinsights.python.grpc.interceptors.authentication;

import io.grpc.Metadata;

final class ServiceCredentialConstants {

    private ServiceCredentialConstants() {
    }

    static final Metadata.Key<String> REQUEST_SECRET_HEADER
            = Metadata.Key.of(
            "REQUEST_SECRET",
            Metadata.ASCII_STRING_MARSHALLER);

    static final Metadata.Key<String> RESPONSE_SECRET_HEADER
            = Metadata.Key.of(
            "RESPONSE_SECRET",
            Metadata.ASCII_STRING_MARSHALLER);
}
