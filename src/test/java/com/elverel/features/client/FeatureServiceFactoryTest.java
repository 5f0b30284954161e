/*
 * Checks that a failure raised inside the client the factory hands out reaches the caller as that
 * same exception type. The test swaps the factory's static nullClient for a proxy that throws on
 * every call, then restores the original value.
 */
package com.elverel.features.client;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/** An exception thrown by the client behind the factory's proxy reaches the caller as it was thrown. */
class FeatureServiceFactoryTest {

    @Test
    void aFeatureServiceExceptionFromTheClientReachesTheCaller() {
        // nullClient is static shared state, so the original is kept here and put back in the
        // finally block; other tests in the same JVM then see the unchanged field.
        IFeatureService before = FeatureServiceFactory.nullClient;
        FeatureServiceFactory._resetClient();
        // Every method of this proxy throws, so the getSiteContext call below raises
        // FeatureServiceException without any real client behind it.
        FeatureServiceFactory.nullClient = (IFeatureService) Proxy.newProxyInstance(IFeatureService.class.getClassLoader(),
            new Class<?>[] {IFeatureService.class}, (self, method, args) -> {
                throw new FeatureServiceException();
            });
        try {
            assertThrows(FeatureServiceException.class, () -> FeatureServiceFactory.getClient().getSiteContext("site"));
        } finally {
            FeatureServiceFactory.nullClient = before;
        }
    }
}
