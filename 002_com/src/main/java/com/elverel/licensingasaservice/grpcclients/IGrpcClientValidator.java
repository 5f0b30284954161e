package com.elverel.licensingasaservice.grpcclients;

/**
 * Makes sure a working client of the licensing service can be had before one is used.
 */
public interface IGrpcClientValidator {
    /** Returns once a working client can be had; throws when it cannot. */
    void ensureValidGrpcClientCanBeEstablished();
}
