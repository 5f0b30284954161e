// Stand-in for the KMS client library's Tenant model, which no served package provides: the owner
// of a key (role, cluster, customer id).
package com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model;

public class Tenant {
    private String role;
    private String cluster;
    private String customerId;

    public Tenant role(String role) {
        this.role = role;
        return this;
    }

    public Tenant cluster(String cluster) {
        this.cluster = cluster;
        return this;
    }

    public Tenant customerId(String customerId) {
        this.customerId = customerId;
        return this;
    }

    public String getRole() {
        return role;
    }

    public String getCluster() {
        return cluster;
    }

    public String getCustomerId() {
        return customerId;
    }
}
