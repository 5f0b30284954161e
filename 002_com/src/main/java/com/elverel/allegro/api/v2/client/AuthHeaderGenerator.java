/*
 * Adds authentication headers to an outgoing HttpPost: either a plain API-key header, or an
 * AWS4-HMAC-SHA256 Authorization header computed from temporary credentials for an assumed role.
 * The signing path first hashes the payload. It then builds a canonical request from the method,
 * path, query, four headers and the payload hash. The hash of that request goes into a string to
 * sign, scoped to date, region and service, which is signed with a key derived from the secret.
 */
package com.elverel.allegro.api.v2.client;

import com.google.common.base.Strings;
import com.elverel.allegro.api.v2.client.exceptions.AllegroClientInternalException;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Formatter;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;

import software.amazon.awssdk.services.sts.model.Credentials;

public class AuthHeaderGenerator {

    private static final String APIKEY_HEADER = "x-api-key";
    // the service we are working with
    private static final String serviceName = "execute-api";
    /**
     * The region and service name are used both in the credential scope and in the signing-key
     * derivation.
     */
    private static final String region = "us-west-2";
    private static final String aws4_request = "aws4_request";
    private static final String SHA256_ALGORITHM = "SHA-256";

    HttpPost generateApiKeyHeader(final HttpPost request,String apiKey){
        // A null or empty key adds no header, so the request goes out without credentials.
        if (!Strings.isNullOrEmpty(apiKey)) {
            request.setHeader(APIKEY_HEADER, apiKey);
        }
        return request;
    }

    HttpPost generateAwsV4AuthHeader(HttpPost request, String path, String payload, String host,
                                                    String canonicalQueryString, String assumedRoleArn)
            throws AllegroClientInternalException {


        // A new provider is built and queried for credentials on every signing call.
        Credentials awsCredentialsProviderConfig = new AwsCredentialsProviderConfig(assumedRoleArn).getCredentials();

        // A single clock reading feeds both the timestamp and the date, so the two cannot fall on
        // different days.
        OffsetDateTime nowUTC = OffsetDateTime.now(ZoneOffset.UTC);

        String timestamp = getTimeStamp(nowUTC);
        String date = getDate(nowUTC);
        request.setHeader("x-amz-date", timestamp);

        MessageDigest md;
        try {
            md = MessageDigest.getInstance(SHA256_ALGORITHM);
        } catch (Exception e) {
            throw new AllegroClientInternalException("Get MessageDigest instance failed.");
        }
        // A null payload is hashed as the empty string, matching a request sent without a body.
        if (payload == null) payload = "";
        byte[] messageDigest = md.digest(payload.getBytes(StandardCharsets.UTF_8));
        String payloadHash = toHexString(messageDigest);
        request.setHeader("X-Amz-Content-Sha256", payloadHash);

        // ************* TASK 1: CREATE A CANONICAL REQUEST *************
        String canonicalHeaders = "content-type:" + ContentType.APPLICATION_JSON + "\n" +
                "host:" + host + "\n" +
                "x-amz-content-sha256:" + payloadHash + "\n" +
                "x-amz-date:" + timestamp + "\n";

        // Must name the same headers as canonicalHeaders, in lowercase and in the same order.
        String signedHeaders = "content-type;host;x-amz-content-sha256;x-amz-date";
        String canonicalRequestPath = path;
        try {
            // Only the last path segment is URL-encoded: /v2/throttle/rate/m/s/v:check becomes
            // /v2/throttle/rate/m/s/v%3Acheck, and earlier segments stay as they are.
            int lastIndex = canonicalRequestPath.lastIndexOf("/");
            canonicalRequestPath = canonicalRequestPath.substring(0, lastIndex + 1) +
                                    URLEncoder.encode(canonicalRequestPath.substring(lastIndex + 1), StandardCharsets.UTF_8.toString());
        } catch (Exception e) {
            throw new AllegroClientInternalException("URLEncoder encoding failed.");
        }

        // canonicalHeaders already ends in a newline, so the added one leaves a blank line between
        // the headers and the signed-header list.
        String canonicalRequest = request.getMethod() + "\n" + canonicalRequestPath + "\n" +
                canonicalQueryString + "\n" + canonicalHeaders + "\n" +
                signedHeaders + "\n" + payloadHash;

        // ************* TASK 2: CREATE THE STRING TO SIGN*************
        String algorithm = "AWS4-HMAC-SHA256";
        // The scope has the form <yyyyMMdd>/us-west-2/execute-api/aws4_request and is repeated
        // inside the Authorization header.
        String credentialScope = date + '/' + region + '/' + serviceName + '/' + aws4_request;
        String stringToSign = algorithm + '\n' + timestamp + '\n' + credentialScope + '\n' +  getSha256Hash(canonicalRequest);

        // ************* TASK 3: CALCULATE THE SIGNATURE *************
        // Create the signing key.
        byte[] sigKey = AwsV4SigningUtil.getSignatureKey(awsCredentialsProviderConfig.secretAccessKey(),
                                                        date, region, serviceName);

        // Sign the String to sign with the derived key.
        String authorizationHeader = algorithm + " Credential=" + awsCredentialsProviderConfig.accessKeyId() + "/" +
                credentialScope + ", SignedHeaders=" + signedHeaders + ", Signature=" +
                toHexString(AwsV4SigningUtil.HmacSHA256(stringToSign, sigKey));

        request.addHeader("Authorization", authorizationHeader);
        request.addHeader("host", host);
        // Temporary credentials from an assumed role need their session token sent along with the
        // signature.
        request.addHeader("x-amz-security-token", awsCredentialsProviderConfig.sessionToken());


        return request;
    }

    /**
     * Writes two lowercase hex digits per byte, negative bytes included: {0x0a, (byte) 0xff} gives
     * 0aff.
     */
    private static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();

        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        String result =  formatter.toString();
        formatter.close();
        return result;
    }

    private String getDate(OffsetDateTime nowUTC) {
        DateTimeFormatter newPattern = DateTimeFormatter.ofPattern("yyyyMMdd");
        return nowUTC.format(newPattern);
    }

    private String getTimeStamp(OffsetDateTime nowUTC) {
        DateTimeFormatter newPattern = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");
        return nowUTC.format(newPattern);
    }

    private static String getSha256Hash(String input) throws AllegroClientInternalException {
        try {
            MessageDigest md = MessageDigest.getInstance(SHA256_ALGORITHM);
            byte[] messageDigest = md.digest(input.getBytes(StandardCharsets.UTF_8));
            return toHexString(messageDigest);
        } catch (Exception e) {
            throw new AllegroClientInternalException("getSha256Hash(String input)");
        }
    }
}
