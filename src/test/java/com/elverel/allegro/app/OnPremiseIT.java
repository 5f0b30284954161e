/*
 * Boots the application under the onpremise profile with a loopback PostgreSQL and a fresh Redis
 * beside it. It then sets lease and rate policies through the client's configuration services and
 * uses them through the lease and rate clients. start() creates the allegro schema and its four
 * tables before the application starts, so they already exist when it comes up. The workgroup
 * settings come from the node directory, and the connection settings come from the database
 * helper. Each test first stores its own policy over HTTP, waiting on the future, and then works
 * on its own bucket (jobs/1, extracts/1, flows/1).
 */
package com.elverel.allegro.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.allegro.api.v1.model.AcquireBatchedTokenBucketIds;
import com.elverel.allegro.api.v1.model.AcquireBatchedRateLimitConfigs;
import com.elverel.allegro.api.v1.model.TokenBucketId;
import com.elverel.allegro.api.v1.model.UpdateBatchedConcurrencyConfigs;
import com.elverel.allegro.api.v1.model.UpdateBatchedRateLimitConfigs;
import com.elverel.allegro.api.v2.client.Allegro;
import com.elverel.allegro.api.v2.client.AuthMethodName;
import com.elverel.allegro.api.v2.client.ILeaseService;
import com.elverel.allegro.api.v2.client.IRateLimitService;
import com.elverel.allegro.api.v2.client.Lease;
import com.elverel.testsupport.LoopbackPostgres;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * allegro as an on-premise node runs it (profile onpremise, allegro.postgres_enabled of the node
 * settings): leases, and the policies its on-premise callers set, in the repository's allegro
 * schema (a PostgreSQL of its own holding that schema), beside its own Redis; called through its
 * own client.
 */
class OnPremiseIT {
    private static LoopbackPostgres repository;
    private static Process redis;
    private static ConfigurableApplicationContext context;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        // The database comes up first, because its connection settings feed the connections
        // property below.
        repository = new LoopbackPostgres();
        // Creates tables for leases and their capacity config, and for rate state and its config.
        // They hold the policies and leases the tests below set through the client.
        repository.execute("CREATE SCHEMA allegro",
                "CREATE TABLE allegro.concurrency_limit (id bigserial PRIMARY KEY, config_key_name varchar(255),"
                + " created_at timestamp, expire_at timestamp, lease_key_name varchar(255), token_count integer, updated_at timestamp)",
                "CREATE TABLE allegro.concurrency_limit_config (id bigserial PRIMARY KEY, capacity integer, created_at timestamp,"
                + " key_name varchar(255), updated_at timestamp)",
                "CREATE TABLE allegro.rate_limit (id bigserial PRIMARY KEY, available integer, capacity integer, created_at timestamp,"
                + " expire_at timestamp, key_name varchar(255), last_refilled timestamp, overridden_capacity integer,"
                + " strategy integer, updated_at timestamp)",
                "CREATE TABLE allegro.rate_limit_config (id bigserial PRIMARY KEY, capacity integer, created_at timestamp,"
                + " key_name varchar(255), refill_at_minute integer, strategy integer, updated_at timestamp)");
        int redisPort = freePort();
        // Same Redis start as the other integration test: persistence off, output discarded, bound
        // to loopback on a freshly chosen port. This class does not wait for it to answer.
        redis = new ProcessBuilder("redis-server", "--port", "" + redisPort, "--bind", "127.0.0.1", "--save", "")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        System.setProperty("spring.profiles.active", "onpremise");
        // toUri makes the relative path absolute against the working directory.
        System.setProperty("config.properties", Paths.get("002_com/src/main/node/workgroup.properties").toUri().toString());
        // Points the application at the loopback PostgreSQL through the helper's properties file.
        System.setProperty("connections.properties", repository.connectionsProperties().toUri().toString());
        // No postgres_enabled argument is passed, so the node settings decide it.
        context = SpringApplication.run(Main.class, "--server.port=0", "--aws.elasticache.port=" + redisPort);
        // The bound port is kept so each test can build its own clients against it.
        port = ((WebServerApplicationContext) context).getWebServer().getPort();
    }

    @AfterAll
    static void stop() throws Exception {
        // The context is null if start() threw before run returned.
        if (context != null) {
            context.close();
        }
        redis.destroy();
        // The database is stopped last, after the application and Redis.
        repository.stop();
    }

    @Test
    void leasesAreGrantedUpToTheCapacityItsCallersSet() throws Exception {
        TokenBucketId bucket = new TokenBucketId("jobs", "site", "1");
        // Capacity 1 is stored over HTTP, and get() waits so the policy is in place before the
        // first lease.
        Allegro.getInSecureConcurrencyConfigurationService("on_premise", "127.0.0.1", port, "<ALLEGRO_API_KEY>", AuthMethodName.API_KEY)
                .createOrUpdateConcurrencyConfigs(new UpdateBatchedConcurrencyConfigs(new AcquireBatchedTokenBucketIds(List.of(bucket)), 1))
                .get();
        ILeaseService leases = Allegro.getInsecureLeaseService("on_premise", "127.0.0.1", port, "<ALLEGRO_API_KEY>", AuthMethodName.API_KEY);

        // a takes the only token. b is then refused with an empty list, not an exception.
        assertEquals(List.of("a"), leases.lease(new Lease(bucket, "a", 1, Duration.ofMinutes(1))).get().getLeases());
        assertEquals(List.of(), leases.lease(new Lease(bucket, "b", 1, Duration.ofMinutes(1))).get().getLeases());
        // Releasing a frees the token, so b fits on retry.
        leases.terminate(bucket, "a").get();
        assertEquals(List.of("b"), leases.lease(new Lease(bucket, "b", 1, Duration.ofMinutes(1))).get().getLeases());
    }

    @Test
    void aRatePolicyItsCallersSetIsKeptAndCounted() throws Exception {
        TokenBucketId bucket = new TokenBucketId("extracts", "site", "1");
        var configs = Allegro.getInSecureRateLimitConfigurationService("on_premise", "127.0.0.1", port, "<ALLEGRO_API_KEY>",
                AuthMethodName.API_KEY);
        // Stores capacity 10 for extracts/1 and waits for the write to finish.
        configs.createOrUpdateRateLimitConfigs(new UpdateBatchedRateLimitConfigs(new AcquireBatchedTokenBucketIds(List.of(bucket)), 10, 0))
                .get();

        // Reading the policy back shows capacity 10 was kept. The rate service then reports the
        // same 10 as available, so both services see the stored policy.
        AcquireBatchedRateLimitConfigs kept = configs.getRateLimitConfigs(new AcquireBatchedTokenBucketIds(List.of(bucket))).get();
        assertEquals(10, kept.getRateLimitConfigs().get(0).getCapacity());
        assertEquals(10L, Allegro.getInsecureRateLimitService("on_premise", "127.0.0.1", port, "<ALLEGRO_API_KEY>",
                AuthMethodName.API_KEY).getAvailableRateLimitQuota(bucket).get());
    }

    @Test
    void quotaIsConsumedAndResetInThePolicyItsCallersSet() throws Exception {
        TokenBucketId bucket = new TokenBucketId("flows", "site", "1");
        Allegro.getInSecureRateLimitConfigurationService("on_premise", "127.0.0.1", port, "<ALLEGRO_API_KEY>", AuthMethodName.API_KEY)
                .createOrUpdateRateLimitConfigs(new UpdateBatchedRateLimitConfigs(new AcquireBatchedTokenBucketIds(List.of(bucket)), 10, 0))
                .get();
        IRateLimitService rates = Allegro.getInsecureRateLimitService("on_premise", "127.0.0.1", port, "<ALLEGRO_API_KEY>",
                AuthMethodName.API_KEY);

        // From capacity 10, taking 7 leaves 3. A second request for 7 exceeds 3 and gets 0. reset
        // brings the bucket back to 10.
        assertEquals(7L, rates.consumeQuotaIfAvailable(bucket, 7).get().getQuotaAcquired());
        assertEquals(3L, rates.getAvailableRateLimitQuota(bucket).get());
        assertEquals(0L, rates.consumeQuotaIfAvailable(bucket, 7).get().getQuotaAcquired());
        rates.reset(bucket).get();
        assertEquals(10L, rates.getAvailableRateLimitQuota(bucket).get());
    }

    /**
     * Port 0 makes the operating system choose a port. The socket is closed on return, so the port
     * is free to hand to Redis.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
