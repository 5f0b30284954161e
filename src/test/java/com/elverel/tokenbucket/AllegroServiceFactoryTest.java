/*
 * A dynamic proxy stands in for IRateLimitService, recording the name of every method called on
 * it. getAvailableRateLimitQuota answers 5, and any other call answers a ConsumedRateLimitQuota
 * granting the amount asked. The test asks a bucket for its time to refill for 1 token and expects
 * no wait and no consume call. answered wraps each reply in a future that is already done.
 */
package com.elverel.tokenbucket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.elverel.allegro.api.v1.model.ConsumedRateLimitQuota;
import com.elverel.allegro.api.v2.client.AllegroRequestFuture;
import com.elverel.allegro.api.v2.client.IRateLimitService;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A bucket of the rate limit service: what asking it about the bucket leaves in the bucket.
 */
class AllegroServiceFactoryTest {

    @Test
    void askingTheTimeToRefillTakesNoQuotaFromTheBucket() {
        List<String> calls = new ArrayList<>();
        // The bucket holds 5 tokens, and a consume of what it holds is granted.
        IRateLimitService service = (IRateLimitService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IRateLimitService.class}, (proxy, method, args) -> {
                    // Records every call so the final assertion can check that no consume was
                    // made.
                    calls.add(method.getName());
                    // args[1] is echoed back as the consumed amount, so any consume would be
                    // granted in full.
                    return answered(method.getName().equals("getAvailableRateLimitQuota") ? (Object) 5L
                            : new ConsumedRateLimitQuota((Long) args[1], 0));
                });

        // Asking for 1 token while 5 are available is expected to give Duration.ZERO.
        Duration wait = new AllegroServiceFactory(service).bucket("extracts", 1L).getTimeToRefill(1L);

        assertEquals(Duration.ZERO, wait);
        assertFalse(calls.contains("consumeQuotaIfAvailable"), calls.toString());
    }

    private static AllegroRequestFuture<Object> answered(Object value) {
        return new AllegroRequestFuture<Object>() {
            @Override
            public String getRequestId() {
                return "1";
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public Object get() {
                return value;
            }

            @Override
            public Object get(long timeout, TimeUnit unit) {
                return value;
            }
        };
    }
}
