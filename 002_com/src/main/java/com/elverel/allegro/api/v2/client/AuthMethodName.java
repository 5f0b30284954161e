/*
 * Chooses between an x-api-key header and AWS Signature V4 signing.
 */
package com.elverel.allegro.api.v2.client;

public enum AuthMethodName {
    API_KEY,
    AWS_V4_SIGNATURE
}
