// Stand-in for the KMS client library's Key model, which no served package provides: a key of a
// tenant, with a tag and the id of its current version.
package com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model;

import java.util.UUID;

public class Key {
    private final UUID id;
    private final Tenant owner;
    private final String tag;
    private UUID currentVersionId;

    public Key(UUID id, Tenant owner, String tag, UUID currentVersionId) {
        this.id = id;
        this.owner = owner;
        this.tag = tag;
        this.currentVersionId = currentVersionId;
    }

    public UUID getId() {
        return id;
    }

    public Tenant getOwner() {
        return owner;
    }

    public String getTag() {
        return tag;
    }

    public UUID getCurrentVersionId() {
        return currentVersionId;
    }
}
