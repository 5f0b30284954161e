// Stand-in for com.salesforce.sds.kms.client.wrapper.DynamicKeyStoreConfig of the KMS client
// library, which no served package provides: where the client's CA and its watched key store lie.
package com.salesforce.sds.kms.client.wrapper;

public class DynamicKeyStoreConfig {
    private final String caPath;
    private final String monitoredDirectory;

    public DynamicKeyStoreConfig(String caPath, String monitoredDirectory) {
        this.caPath = caPath;
        this.monitoredDirectory = monitoredDirectory;
    }

    public String getCaPath() {
        return caPath;
    }

    public String getMonitoredDirectory() {
        return monitoredDirectory;
    }
}
