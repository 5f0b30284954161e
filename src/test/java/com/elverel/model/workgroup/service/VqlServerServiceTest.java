/*
 * Records the request a proxy worker receives and checks the parameters VqlServerService builds
 * for a refresh token check.
 */
package com.elverel.model.workgroup.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.nativeapi.transport.IVizqlWorker;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerOAuth;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A refresh token check sends the connection's sub-class to the worker. */
class VqlServerServiceTest {

    @Test
    void aRefreshTokenCheckSendsTheConnectionSubClass() {
        List<VizqlWorkerOAuth.RefreshTokenParameters> sent = new ArrayList<>();
        // Every call on this worker is taken as the refresh token check: its first argument is
        // recorded and the answer always says the token is valid.
        IVizqlWorker worker = (IVizqlWorker) Proxy.newProxyInstance(IVizqlWorker.class.getClassLoader(),
            new Class<?>[] {IVizqlWorker.class}, (self, method, args) -> {
                sent.add((VizqlWorkerOAuth.RefreshTokenParameters) args[0]);
                return VizqlWorkerOAuth.RefreshTokenValidityResult.newBuilder().setIsValid(true).build();
            });
        // Only the worker, the fifth constructor argument, is supplied; the rest are null.
        VqlServerService service = new VqlServerService(null, null, null, null, worker);

        service.isRefreshTokenValid("sqlserver", "azure", "server", "token", "host", "", "id", "secret", "uri");

        // The second argument of the check, azure, must arrive as the request's sub-class.
        assertEquals("azure", sent.get(0).getDbSubClass());
    }
}
