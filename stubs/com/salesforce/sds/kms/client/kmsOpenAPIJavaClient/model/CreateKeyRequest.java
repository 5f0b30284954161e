// Stand-in for the KMS client library's CreateKeyRequest model, which no served package provides.
package com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model;

public class CreateKeyRequest {
    public enum TypeEnum {
        AES256
    }

    private Tenant owner;
    private String tag;
    private TypeEnum type;
    private Boolean retrievable;

    public CreateKeyRequest owner(Tenant owner) {
        this.owner = owner;
        return this;
    }

    public CreateKeyRequest tag(String tag) {
        this.tag = tag;
        return this;
    }

    public CreateKeyRequest type(TypeEnum type) {
        this.type = type;
        return this;
    }

    public CreateKeyRequest retrievable(Boolean retrievable) {
        this.retrievable = retrievable;
        return this;
    }

    public Tenant getOwner() {
        return owner;
    }

    public String getTag() {
        return tag;
    }

    public TypeEnum getType() {
        return type;
    }

    public Boolean getRetrievable() {
        return retrievable;
    }
}
