/*
 * Wires the Redis-backed limit services for every profile except inmemory. A Settings adapter
 * reads through to AllegroSettings and AWSSettings. The AllegroRedisServer bean is built from it
 * together with the Elasticache settings and the telemetry and usage-event processors. The
 * concurrency-limit, concurrency-limit configuration and rate-limit service beans are all taken
 * from that one server, so each of them depends on the server being created first.
 */
package com.elverel.allegro.app.config;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;
import com.elverel.allegro.cache.redis.AllegroRedisServer;
import com.elverel.allegro.deprecated.AllegroLogger;
import com.elverel.allegro.deprecated.Settings;
import com.elverel.allegro.domain.interfaces.IConcurrencyLimitConfigurationService;
import com.elverel.allegro.domain.interfaces.IConcurrencyLimitService;
import com.elverel.allegro.domain.interfaces.IRateLimitService;
import com.elverel.allegro.telemetry.TelemetryProcessor;
import com.elverel.allegro.usageevents.UsageEventProcessor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Profile("!" + AllegroProfile.INMEMORY)
@Configuration
@ConfigurationProperties(ignoreUnknownFields = false, prefix = "application")
public class AllegroConfig {
  protected static final AllegroLogger logger = AllegroLogger.getLogger(AllegroConfig.class);

  @Autowired
  private AllegroSettings allegroSettings;

  @Autowired
  private AWSSettings awsSettings;

  @Autowired
  private TelemetryProcessor m_telemetryProcessor;
  @Autowired
  private UsageEventProcessor m_usageEventProcessor;
  @Autowired
  private AWSCredentialsProvider credentials;

  @Bean
  Settings getSettings() {
    // Anonymous adapter: each getter reads the injected settings on every call instead of copying
    // the values. Sync is reported as enabled only when a queue URL is also configured.
    return new Settings() {
      @Override
      public int getMaxLeaseRetries() {
        return allegroSettings.getMaxLeaseRetries();
      }

      @Override
      public boolean isPolicyStoreSyncEnabled() {
        return allegroSettings.getPolicyStoreSyncEnabled();
      }

      @Override
      public AmazonSQS getSqsClient() {
        // Each call builds a new SQS client from the injected v1 credentials provider and the
        // configured region.
        return AmazonSQSClientBuilder.standard()
                .withCredentials(credentials)
                .withRegion(awsSettings.getRegion())
                .build();
      }

      @Override
      public String getSqsQueueUrl() {
        return allegroSettings.getPolicyStoreSyncQueueUrl();
      }

      @Override
      public String toString() {
        return String.format("allegro: %s, aws: %s", allegroSettings, awsSettings);
      }
    };
  }

  @Bean
  AllegroRedisServer getAllegroRedisServer(Settings settings, ElasticacheSettings redisSettings) {
    return new AllegroRedisServer(settings, redisSettings, m_telemetryProcessor, m_usageEventProcessor);
  }

  /**
   * The three service beans come from the same server instance instead of being constructed here.
   * The rate-limit service is also handed the usage event processor.
   */
  @Bean
  public IConcurrencyLimitService getLeaseService(AllegroRedisServer server) {
    return server.getLeaseService();
  }

  @Bean
  public IConcurrencyLimitConfigurationService getLeaseBucketConfigurationService(AllegroRedisServer server) {
    return server.getLeaseBucketConfigurationService();
  }

  @Bean
  public IRateLimitService getRateLimitBucketService(AllegroRedisServer server) {
    return server.getRateLimitService(m_usageEventProcessor);
  }
}
