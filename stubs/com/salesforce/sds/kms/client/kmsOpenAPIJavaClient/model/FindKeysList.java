// Stand-in for the KMS client library's FindKeysList model, which no served package provides.
package com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model;

import java.util.List;

public class FindKeysList {
    private final List<Key> items;

    public FindKeysList(List<Key> items) {
        this.items = items;
    }

    public List<Key> getItems() {
        return items;
    }
}
