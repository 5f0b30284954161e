// Stand-in for com.salesforce.sds.kms.client.wrapper.KmsClient of the KMS client library, which no
// served package provides. There is no key management service here, so the client keeps its keys
// in memory, per client: keys are found by tenant and tag, created with random AES-256 material
// (version 1, created now), and their current version's material is retrieved by version id.
package com.salesforce.sds.kms.client.wrapper;

import com.salesforce.sds.kms.client.ApiException;
import com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model.CreateKeyRequest;
import com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model.FindKeysList;
import com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model.Key;
import com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model.KeyVersion;

import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class KmsClient {
    private final String baseUrl;
    private final DynamicKeyStoreConfig keyStoreConfig;
    /**
     * Each client gets its own in-memory KmsApi, so keys created through one KmsClient are not
     * found through another, even when both were built with the same base URL, unlike the real
     * client, where every client of one service sees the same keys.
     */
    private final KmsApi api = new KmsApi();

    private KmsClient(String baseUrl, DynamicKeyStoreConfig keyStoreConfig) {
        this.baseUrl = baseUrl;
        this.keyStoreConfig = keyStoreConfig;
    }

    public KmsApi kmsApi() {
        return api;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public DynamicKeyStoreConfig getKeyStoreConfig() {
        return keyStoreConfig;
    }

    public static class KmsClientBuilder {
        private String baseUrl;
        private DynamicKeyStoreConfig keyStoreConfig;

        public KmsClientBuilder withBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public KmsClientBuilder withDynamicKeyStoreConfig(DynamicKeyStoreConfig keyStoreConfig) {
            this.keyStoreConfig = keyStoreConfig;
            return this;
        }

        public KmsClient build() {
            return new KmsClient(baseUrl, keyStoreConfig);
        }
    }

    /** The key operations; the parameters the in-memory store has no use for are ignored. */
    public static class KmsApi {
        private final List<Key> keys = new CopyOnWriteArrayList<>();
        private final Map<String, KeyVersion> versions = new ConcurrentHashMap<>();
        private final SecureRandom random = new SecureRandom();

        public FindKeysList findKeys(String keyId, String name, String tag, String type, Integer maxResults,
                                     Boolean includeDeleted, String role, String service, String cluster,
                                     String customerId, String p11, String p12, String p13, String p14,
                                     String p15, String p16, String p17, String p18, String p19, String p20,
                                     String p21, String p22, String p23) {
            List<Key> found = keys.stream()
                .filter(k -> tag == null || tag.equals(k.getTag()))
                .filter(k -> role == null || role.equals(k.getOwner().getRole()))
                .filter(k -> cluster == null || cluster.equals(k.getOwner().getCluster()))
                .filter(k -> customerId == null || customerId.equals(k.getOwner().getCustomerId()))
                .limit(maxResults == null ? Long.MAX_VALUE : maxResults)
                .collect(Collectors.toList());
            return new FindKeysList(found);
        }

        public Key createKey(CreateKeyRequest request, String requestId, String onBehalfOf, boolean dryRun)
            throws ApiException {
            if (request.getOwner() == null || request.getType() == null) {
                throw new ApiException(400, "A key needs an owner and a type");
            }
            byte[] material = new byte[32];
            random.nextBytes(material);
            UUID versionId = UUID.randomUUID();
            Key key = new Key(UUID.randomUUID(), request.getOwner(), request.getTag(), versionId);
            if (!dryRun) {
                versions.put(versionId.toString(), new KeyVersion(versionId, 1, OffsetDateTime.now().toString(), material));
                keys.add(key);
            }
            return key;
        }

        public KeyVersion retrieveKeyMaterialByVersionId(String versionId, String requestId, String onBehalfOf)
            throws ApiException {
            KeyVersion version = versions.get(Objects.requireNonNull(versionId));
            if (version == null) {
                throw new ApiException(404, "No key version " + versionId);
            }
            return version;
        }
    }
}
