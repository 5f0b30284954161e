// Stand-in for com.salesforce.sds.kms.client.ApiException of the KMS client library, which no
// served package provides: a failed call to the key management service.
package com.salesforce.sds.kms.client;

public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
