/*
 * Starts a Redis server and the Spring Boot application once for the whole class, then drives
 * lease grants and rate-limit quota over loopback HTTP through the service's own client. start()
 * runs before any test: it picks a free port, launches redis-server with persistence off, waits
 * for it to answer PING, sets the system properties the application reads, and boots the
 * application on a random port with its database turned off. The Redis process, its pool and the
 * two clients are static and shared by every test. Each test uses its own bucket id (jobs/1,
 * jobs/none, extracts/1, extracts/none), so no test sees another's leases or quota.
 */
package com.elverel.allegro.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.allegro.api.v1.model.ConsumedRateLimitQuota;
import com.elverel.allegro.api.v1.model.TokenBucketId;
import com.elverel.allegro.api.v2.client.Allegro;
import com.elverel.allegro.api.v2.client.AllegroClientException;
import com.elverel.allegro.api.v2.client.AuthMethodName;
import com.elverel.allegro.api.v2.client.ILeaseService;
import com.elverel.allegro.api.v2.client.IRateLimitService;
import com.elverel.allegro.api.v2.client.Lease;
import com.elverel.allegro.api.v2.client.Leases;
import com.elverel.allegro.cache.IRateLimitRepository;
import com.elverel.allegro.cache.redis.RedisStorage;
import com.elverel.allegro.domain.interfaces.IConcurrencyLimitConfigurationService;
import com.elverel.allegro.domain.model.BucketId;
import com.elverel.allegro.domain.model.RateLimitConfigBucket;
import com.elverel.allegro.domain.model.RateLimitStrategy;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

import redis.clients.jedis.JedisPool;

/**
 * allegro with its buckets in Redis alone (profile local, the node settings without the repository),
 * against its own Redis (Debian's redis-server, started here on a free loopback port), called through
 * its own client the way the tree's on-premise callers call it: namespace on_premise, API key.
 */
class MainIT {
    private static Process redis;
    private static JedisPool pool;
    private static ConfigurableApplicationContext context;
    private static ILeaseService leases;
    private static IRateLimitService rates;

    @BeforeAll
    static void start() throws Exception {
        // One port number is handed to both Redis and the application, so the two meet on it.
        int redisPort = freePort();
        // An empty --save turns off snapshots, so a run writes nothing to disk. Output is merged
        // and discarded, so an unread pipe cannot fill up.
        redis = new ProcessBuilder("redis-server", "--port", "" + redisPort, "--bind", "127.0.0.1", "--save", "")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        pool = new JedisPool("127.0.0.1", redisPort);
        // Polls at most 50 times at 100 ms, about five seconds, for Redis to answer. If it never
        // does, the loop just ends and start-up goes on anyway.
        for (int i = 0; i < 50 && !ping(); i++) {
            Thread.sleep(100);
        }
        // These properties are set before SpringApplication.run, because the application reads
        // them while it starts.
        System.setProperty("spring.profiles.active", "local");
        // The relative path is resolved against the working directory, so the test expects to run
        // from the repository root.
        String node = Paths.get("002_com/src/main/node").toAbsolutePath().toUri().toString();
        System.setProperty("config.properties", node + "workgroup.properties");
        System.setProperty("connections.properties", node + "connections.properties");
        // Port 0 lets the embedded server choose a free port. The elasticache port points the
        // cache at the Redis started above, and postgres_enabled=false keeps buckets in Redis
        // alone.
        context = SpringApplication.run(Main.class, "--server.port=0", "--aws.elasticache.port=" + redisPort,
                "--allegro.postgres_enabled=false");
        // Port 0 was requested, so the port actually bound is read back from the running web
        // server.
        int port = ((WebServerApplicationContext) context).getWebServer().getPort();
        // Both clients use plain loopback HTTP, the on_premise namespace and API-key
        // authentication.
        leases = Allegro.getInsecureLeaseService("on_premise", "127.0.0.1", port, "<ALLEGRO_API_KEY>", AuthMethodName.API_KEY);
        rates = Allegro.getInsecureRateLimitService("on_premise", "127.0.0.1", port, "<ALLEGRO_API_KEY>", AuthMethodName.API_KEY);
    }

    @AfterAll
    static void stop() {
        // The context is null if start() threw before run returned.
        if (context != null) {
            context.close();
        }
        pool.close();
        redis.destroy();
    }

    @Test
    void leasesAreGrantedUpToCapacityAndFreedOnRelease() throws Exception {
        // Sets capacity 2 for jobs/1 through the application's own bean rather than over HTTP.
        context.getBean(IConcurrencyLimitConfigurationService.class)
                .updateConcurrencyLimitConfigBucket(BucketId.createConcurrentBucket("jobs", "1"), 2, 1L);
        TokenBucketId bucket = new TokenBucketId("jobs", "site", "1");
        Leases batch = new Leases(bucket);
        // Three one-token leases meet capacity 2: a and b fit (1 + 1 = 2), and c would make 3, so
        // it is left out of the granted list.
        for (String name : Arrays.asList("a", "b", "c")) {
            batch.addLease(name, 1, Duration.ofMinutes(1));
        }
        assertEquals(Arrays.asList("a", "b"), leases.lease(batch).get().getLeases());

        // Terminating a frees one token, leaving 1 of 2 in use, so c alone now fits.
        leases.terminate(bucket, "a").get();
        assertEquals(List.of("c"), leases.lease(new Lease(bucket, "c", 1, Duration.ofMinutes(1))).get().getLeases());
    }

    @Test
    void aBucketWithoutPolicyGrantsNoLease() {
        // No concurrency policy exists for "none". The test expects the client's future to throw
        // AllegroClientException itself, not wrapped.
        Lease lease = new Lease(new TokenBucketId("jobs", "site", "none"), "a", 1, Duration.ofMinutes(1));
        assertThrows(AllegroClientException.class, () -> leases.lease(lease).get());
    }

    @Test
    void quotaIsConsumedOnlyWhileAvailableAndResetRefillsIt() throws Exception {
        // The policy is written straight into the Redis the application reads, through a storage
        // on the test's own pool. try-with-resources closes the repository afterwards.
        try (IRateLimitRepository repository = new RedisStorage(pool).getRateLimitRepository()) {
            repository.updateRateLimitConfigBucket(new RateLimitConfigBucket(BucketId.createRateBucket("extracts", "1"),
                    10, Duration.ofDays(1), RateLimitStrategy.FIXED_WINDOW_DAILY));
        }
        TokenBucketId bucket = new TokenBucketId("extracts", "site", "1");
        // A fresh bucket shows its full capacity of 10. Taking 7 then leaves 3.
        assertEquals(10L, rates.getAvailableRateLimitQuota(bucket).get());
        assertEquals(7L, rates.consumeQuotaIfAvailable(bucket, 7).get().getQuotaAcquired());

        // A second request for 7 exceeds the 3 left, so nothing is taken, a positive retry-after
        // comes back and the 3 stay available.
        ConsumedRateLimitQuota refused = rates.consumeQuotaIfAvailable(bucket, 7).get();
        assertEquals(0L, refused.getQuotaAcquired());
        assertTrue(refused.getRetryAfterSeconds() > 0);
        assertEquals(3L, rates.getAvailableRateLimitQuota(bucket).get());

        // reset refills the bucket to its capacity of 10.
        rates.reset(bucket).get();
        assertEquals(10L, rates.getAvailableRateLimitQuota(bucket).get());
    }

    @Test
    void aBucketWithoutPolicyIsUnlimited() throws Exception {
        // A bucket with no rate policy reports Long.MAX_VALUE as available, that is, no limit.
        assertEquals(Long.MAX_VALUE, rates.getAvailableRateLimitQuota(new TokenBucketId("extracts", "site", "none")).get());
    }

    /**
     * Any runtime exception, such as a refused connection while Redis is still starting, counts as
     * not ready.
     */
    private static boolean ping() {
        try (var jedis = pool.getResource()) {
            return "PONG".equals(jedis.ping());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Binding to port 0 makes the operating system choose a port. The socket is closed on return,
     * which leaves the port free for the caller to hand on.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
