/*
 * Resolves a tenant's key material by role, cluster, customer id and tag. getKey checks the cache
 * first; on a miss it searches the tenant's tagged keys, optionally creates one, fetches the
 * material of the key's current version and stores it. Every value returned, cached or fresh,
 * passes handleExceptions, which rejects version-1 keys and keys over 60 days old. The cache is
 * created lazily and shared by all lookups on the instance.
 */
package com.elverel.kms.wrapper;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.salesforce.sds.kms.client.ApiException;
import com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model.CreateKeyRequest;
import com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model.FindKeysList;
import com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model.Key;
import com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model.KeyVersion;
import com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model.Tenant;
import com.salesforce.sds.kms.client.wrapper.DynamicKeyStoreConfig;
import com.salesforce.sds.kms.client.wrapper.KmsClient;
import com.elverel.kms.wrapper.exceptions.WrapperException;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Wraps KmsClient and caches the retrieved key version per tenant and tag for one hour, so repeat
 * lookups skip the service.
 */
public class KMSClientWrapper {

  /**
   * Page size for the key search; only the first returned key is ever used.
   */
  public static final int MAX_RESULTS = 10;
  private static final int CACHE_DURATION = 1;
  private static final TimeUnit CACHE_UNIT = TimeUnit.HOURS;
  private final KmsClient kmsClient;
  private Cache<String, KeyVersion> cache;

  public KMSClientWrapper(KmsClient client) {
      kmsClient = client;
  }

  /**
   * Builds its own client from a base URL plus a key store config made from the CA path and
   * monitored directory.
   */
  public KMSClientWrapper(String host, String caPath, String monitoredDirectory) {
      kmsClient = new KmsClient.KmsClientBuilder().withBaseUrl(host)
            .withDynamicKeyStoreConfig(new DynamicKeyStoreConfig(caPath, monitoredDirectory))
            .build();
  }

  public KeyVersion getKey(String role, String cluster, String customerId, String tag) throws ApiException, WrapperException {
    return getKey(role, cluster, customerId, tag, false);
  }

  /**
   * Returns null when no key has the tag and createKey is false; with createKey true, a missing
   * key is created first.
   */
  public KeyVersion getKey(String role, String cluster, String customerId, String tag, boolean createKey)
          throws ApiException, WrapperException {
    Tenant tenant = tenant(role, cluster, customerId);

    // The cache key is built from role, cluster, customer id and tag, e.g. "r-c-42-key-t".
    KeyVersion keyVersion = getCache().getIfPresent(cacheKeyFromTenant(tenant, tag));
    if (keyVersion == null) {
      Optional<Key> key = getDkimKey(tenant, tag, createKey);
      if (key.isPresent()) {
        String keyVersionId = key.get().getCurrentVersionId().toString();
        // Material is fetched for the key's current version id only, never an older version.
        keyVersion = kmsClient.kmsApi().retrieveKeyMaterialByVersionId(keyVersionId, null, null);
        // The value is cached before validation, so a rejected key is rejected again from the
        // cache until the entry expires.
        getCache().put(cacheKeyFromTenant(tenant, tag), keyVersion);
      } else {
        return null;
      }
    }
    // Validation also runs on cache hits, so an entry that crosses the 60-day limit during its
    // hour still throws.
    handleExceptions(keyVersion);

    return keyVersion;
  }

  public void handleExceptions(KeyVersion keyVersion) throws WrapperException {
    if (keyVersion.getVersion() < 2) {
      throw new WrapperException("Key retrieved from service is version 1.", keyVersion);
    }
    // Parsed as an ISO offset date-time; an unparsable string raises DateTimeParseException.
    OffsetDateTime creationTime = OffsetDateTime.parse(keyVersion.getCreationTime());
    // toDays truncates: an age of 60 days 23 hours counts as 60 and passes, while 61 days throws.
    if (Duration.between(creationTime, OffsetDateTime.now()).toDays() > 60) {
      throw new WrapperException("Key retrieved from service is older than 60 days.", keyVersion);
    }
  }

  private Tenant tenant(String role, String cluster, String customerId) {
    return new Tenant().role(role).cluster(cluster).customerId(customerId);
  }

  private String cacheKeyFromTenant(Tenant tenant, String tag) {
    return String.format("%s-%s-%s-key-%s", tenant.getRole(), tenant.getCluster(), tenant.getCustomerId(), tag);
  }

  private Optional<Key> getDkimKey(Tenant tenant, String tag, boolean createKey) throws ApiException {
    // Look up the tenant's keys with the given tag; remaining filters are unused
    FindKeysList keysList = kmsClient.kmsApi().findKeys(null, null,
            tag, null, MAX_RESULTS, false,tenant.getRole(), null, tenant.getCluster(),
            tenant.getCustomerId(), null, null, null, null,
            null, null, null, null, null, null, null,null, null);

    // With several matches, the first item in the order the service returns wins.
    if (!keysList.getItems().isEmpty()) {
      return Optional.of(keysList.getItems().get(0));
    } else if (createKey) {
      return Optional.of(createDkimKey(kmsClient, tenant, tag));
    }
    return Optional.empty();
  }

  private Key createDkimKey(KmsClient client, Tenant tenant, String tag) throws ApiException {
    // The new key is owned by the tenant, AES-256, and retrievable so its material can be fetched
    // right after creation.
    CreateKeyRequest createKeyRequest = new CreateKeyRequest().owner(tenant)
            .tag(tag)
            .type(CreateKeyRequest.TypeEnum.AES256)
            .retrievable(true);

    return client.kmsApi().createKey(createKeyRequest, null, null, false);
  }

  /**
   * Built on first use, since neither constructor sets it.
   */
  private Cache<String, KeyVersion> getCache() {
    if (cache == null) {
      cache = CacheBuilder.newBuilder()
              .expireAfterWrite(CACHE_DURATION, CACHE_UNIT)
              .build();
    }
    return cache;
  }

}
