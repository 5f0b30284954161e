// Stand-in for the KMS client library's KeyVersion model, which no served package provides: one
// version of a key with its material and its creation time (ISO-8601 with offset).
package com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model;

import java.util.UUID;

public class KeyVersion {
    private final UUID id;
    private final Integer version;
    private final String creationTime;
    private final byte[] keyMaterial;

    public KeyVersion(UUID id, Integer version, String creationTime, byte[] keyMaterial) {
        this.id = id;
        this.version = version;
        this.creationTime = creationTime;
        this.keyMaterial = keyMaterial.clone();
    }

    public UUID getId() {
        return id;
    }

    public Integer getVersion() {
        return version;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public byte[] getKeyMaterial() {
        return keyMaterial.clone();
    }
}
