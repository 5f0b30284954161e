package com.elverel.licensingasaservice.grpc;

import com.vallalor.microservices.status.client.ClientException;
import com.vallalor.microservices.status.service.StatusException;

/**
 * Turns the failures of calls to the licensing service into the exceptions the licensing callers
 * see: the request is refused, with what the service or the client said.
 */
public final class LicensingGRPCExceptionConverter {
    private LicensingGRPCExceptionConverter() {
    }

    /** A failure on the client side of the call (the request could not be made or read). */
    public static RuntimeException convertGRPCClientExceptionToLicensingException(ClientException exception) {
        return new IllegalStateException("The licensing request failed: " + exception.getMessage(), exception);
    }

    /** A failure the licensing service answered with. */
    public static RuntimeException convertGRPCServiceExceptionToLicensingException(StatusException exception) {
        return new IllegalStateException("The licensing service refused the request: " + exception.getMessage(), exception);
    }
}
