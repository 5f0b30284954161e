/*
 * Picks which token bucket factory the Spring context exposes, based on config flags, and builds
 * the service behind it. When the token bucket service is enabled, the factory uses one of two
 * backends. If the saas and Allegro flags are both also set, it uses a rate limit service obtained
 * from Allegro. Otherwise it uses a Redis-backed service wrapped in a failsafe layer that has its
 * own scheduled thread pool and timeout. Bucket limits are found by scanning config keys under the
 * bucket prefix, and each key yields a tier and a bucket type. When the service is disabled, no
 * backend is built.
 */
package com.elverel.tokenbucket.spring;

import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vallalor.core.config.IAppConfig;
import com.elverel.allegro.api.v2.client.Allegro;
import com.elverel.allegro.api.v2.client.AuthMethodName;
import com.elverel.allegro.api.v2.client.IRateLimitService;
import com.elverel.tokenbucket.AllegroServiceFactory;
import com.elverel.tokenbucket.AlwaysFullTokenBucketFactory;
import com.elverel.tokenbucket.ITokenBucketFactory;
import com.elverel.tokenbucket.TokenBucketServiceTokenBucketFactory;
import com.elverel.tokenbucket.service.ITokenBucketService;
import com.elverel.tokenbucket.service.impl.FailsafeTokenBucketService;
import com.elverel.tokenbucket.service.impl.RedisTokenBucketService;
import com.elverel.tokenbucket.service.impl.RedisTokenBucketServiceConfig;
import com.elverel.tokenbucket.service.impl.TokenBucketConfiguration;

import java.time.Duration;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration to hook up {@link ITokenBucketService} to the app. See {@link TokenBucketConfiguration} to see
 * how the token bucket is configured.
 *
 */
@Configuration
public class TokenBucketSpringConfig {

    private final Logger m_log = LoggerFactory.getLogger(getClass());

    @Bean
    public ITokenBucketFactory tokenBucketFactory(IAppConfig app) {
        boolean tokenBucketServiceEnabled = app.getBool("tokenbucketservice.enabled");
        boolean tokenBucketServiceRunningOnline = app.getBool("saas.enabled");
        boolean tokenBucketServiceAllegroEnabled = app.getBool("tokenbucketservice.allegro.enabled");

        if (tokenBucketServiceEnabled) {
            // Both flags must be true for the Allegro path; with either one false, the Redis path
            // is taken even if saas is enabled.
            return (tokenBucketServiceRunningOnline && tokenBucketServiceAllegroEnabled) ?
                    new AllegroServiceFactory(rateLimitService(app)) :
                    new TokenBucketServiceTokenBucketFactory(tokenBucketService(app));
        } else {
            return new AlwaysFullTokenBucketFactory();
        }
    }

    /**
     * Builds a Redis backed {@link ITokenBucketService}
     */
    private ITokenBucketService tokenBucketService(IAppConfig app) {
        // Pool size and timeout come straight from config; each call creates a new scheduled pool,
        // and tokenBucketFactory is the only caller.
        return new FailsafeTokenBucketService(redisTokenBucketService(app),
                Executors.newScheduledThreadPool(app.getInt("tokenbucketservice.failsafe.thread_pool_size"),
                        new ThreadFactoryBuilder().setNameFormat("tokenbucket-thread-%d").build()),
                Duration.ofMillis(app.getInt("tokenbucketservice.failsafe.timeout_millis")));
    }

    private IRateLimitService rateLimitService(IAppConfig app) {
        m_log.info("Launching allegro rate limit service");

        // Namespace, server URL, port and API key are all required config values, and API key
        // authentication is selected explicitly.
        IRateLimitService iRateLimitService = Allegro.getSecureRateLimitService(app.getString("allegro.namespace"),
                app.getString("allegro.server_url"), app.getInt("allegro.server_port"),
                app.getString("allegro.api_key"), AuthMethodName.API_KEY);

        m_log.info("Allegro rate limit service created");
        return iRateLimitService;
    }


    private RedisTokenBucketService redisTokenBucketService(IAppConfig app) {
        // Combines the Redis connection settings with the bucket table discovered from config.
        return new RedisTokenBucketService(redisTokenBucketServiceConfig(app), tokenBucketConfig(app));
    }

    private RedisTokenBucketServiceConfig redisTokenBucketServiceConfig(IAppConfig app) {
        RedisTokenBucketServiceConfig ret = new RedisTokenBucketServiceConfig();

        // An absent or empty password becomes null, so the Redis config gets no password rather
        // than an empty string.
        String configPasswd = app.getProperty("tokenbucketservice.redis.password", String.class).orElse("");
        ret.setPassword(configPasswd.isEmpty() ? null : configPasswd);
        ret.setSentinelEnabled(app.getBool("tokenbucketservice.redis.sentinel_enabled"));
        if (ret.isSentinelEnabled()) {
            ret.setSentinelMasterName(app.getString("tokenbucketservice.redis.sentinel_master_name"));
            // Hosts come as a comma-separated list; the set drops duplicates, but spaces are not
            // trimmed, so "a:1, b:2" keeps " b:2" with its leading space.
            ret.setSentinelHosts(Sets.newHashSet(app.getString("tokenbucketservice.redis.sentinel_hosts").split(",")));
        } else {
            ret.setHost(app.getString("tokenbucketservice.redis.host"));
            ret.setPort(app.getInt("tokenbucketservice.redis.port"));
        }
        return ret;
    }

    private TokenBucketConfiguration tokenBucketConfig(IAppConfig app) {
        TokenBucketConfiguration ret = new TokenBucketConfiguration();

        // ex: "tokenbucketservice.bucket.vertica.request.incoming.capacity"
        final String prop_key_prefix = "tokenbucketservice.bucket.";
        final String prop_key_sufix = ".capacity";

        // Example: "tokenbucketservice.bucket.vertica.request.incoming.capacity" loses prefix and
        // suffix to give "vertica.request.incoming", which gives tier "vertica" and bucket type
        // "request.incoming".
        app.getMatchingKeys(k -> k.startsWith(prop_key_prefix) && k.endsWith(prop_key_sufix)).stream()
                .map(p -> p.substring(prop_key_prefix.length(), p.length() - prop_key_sufix.length()))
                .forEach(p -> addTierMetricConfigurations(app, ret, getTierFromPropKey(p), getBucketTypeFromPropKey(p)));

        return ret;
    }

    private String getBucketTypeFromPropKey(String p) {
        // Takes everything after the first dot, so bucket types may themselves contain dots.
        return p.substring(p.indexOf(".") + 1, p.length());
    }

    private String getTierFromPropKey(String p) {
        // Takes the part before the first dot; a remainder with no dot makes indexOf return -1,
        // and substring then throws.
        return p.substring(0, p.indexOf("."));
    }

    private void addTierMetricConfigurations(IAppConfig app, TokenBucketConfiguration tbc, String tier,
            String bucketType) {
        // ex: "tokenbucketservice.bucket.vertica.request.outgoing.capacity"
        final String prop_key_prefix = "tokenbucketservice.bucket.";
        String tierBucketType = tier + "." + bucketType;
        // Capacity is read again through the rebuilt key, and a matching ".interval_seconds" key
        // is required for every tier and bucket type; its value is taken as whole seconds.
        tbc.addConfiguration(tier, bucketType, app.getLong(prop_key_prefix + tierBucketType + ".capacity"), Duration
                .ofSeconds(app.getLong(prop_key_prefix + tierBucketType + ".interval_seconds")));
    }
}
