/*
 * Derives the AWS Signature Version 4 signing key by chained HMAC-SHA256. getSignatureKey prefixes
 * the secret with "AWS4", and each step then keys the next HMAC with the result of the one before.
 */
package com.elverel.allegro.api.v2.client;

import com.elverel.allegro.api.v2.client.exceptions.AllegroClientInternalException;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC steps of AWS Signature Version 4.
 */
final class AwsV4SigningUtil {
    private static final String HMAC_ALGORITHM = "HmacSHA256";

    private AwsV4SigningUtil() {
    }

    static byte[] HmacSHA256(String data, byte[] key) throws AllegroClientInternalException {
        try {
            // A new Mac is made on every call rather than shared, because Mac instances are not
            // thread-safe.
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(new SecretKeySpec(key, HMAC_ALGORITHM));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any JCA failure, such as an unknown algorithm or an invalid key, becomes the checked
            // client exception, and only its message is kept.
            throw new AllegroClientInternalException("HmacSHA256 failed: " + e.getMessage());
        }
    }

    /**
     * The signing key: the secret is folded with the date, region, service and "aws4_request".
     */
    static byte[] getSignatureKey(String secretKey, String dateStamp, String regionName, String serviceName)
            throws AllegroClientInternalException {
        byte[] kSecret = ("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8);
        // The standard fixes the order: the date stamp as yyyyMMdd, then region, then service,
        // then the literal aws4_request. Any other order yields a key that the service rejects.
        byte[] kDate = HmacSHA256(dateStamp, kSecret);
        byte[] kRegion = HmacSHA256(regionName, kDate);
        byte[] kService = HmacSHA256(serviceName, kRegion);
        return HmacSHA256("aws4_request", kService);
    }
}
