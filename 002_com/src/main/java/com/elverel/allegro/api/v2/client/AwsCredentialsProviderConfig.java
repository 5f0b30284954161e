/*
 * Gets temporary credentials for one role from AWS STS, making the call with the process's default
 * credential chain.
 */
package com.elverel.allegro.api.v2.client;

import com.elverel.allegro.api.v2.client.exceptions.AllegroClientInternalException;

import software.amazon.awssdk.services.sts.StsClient;
import software.amazon.awssdk.services.sts.model.AssumeRoleRequest;
import software.amazon.awssdk.services.sts.model.Credentials;

/**
 * Temporary credentials of an assumed role, got from STS with the default credentials of the
 * process.
 */
class AwsCredentialsProviderConfig {
    private static final String SESSION_NAME = "allegro-client";

    private final String m_assumedRoleArn;

    AwsCredentialsProviderConfig(String assumedRoleArn) {
        m_assumedRoleArn = assumedRoleArn;
    }

    Credentials getCredentials() throws AllegroClientInternalException {
        // A new STS client is built and closed on every call, so each call is a fresh AssumeRole
        // request with no caching.
        try (StsClient sts = StsClient.create()) {
            return sts.assumeRole(AssumeRoleRequest.builder()
                    .roleArn(m_assumedRoleArn)
                    .roleSessionName(SESSION_NAME)
                    .build()).credentials();
        } catch (RuntimeException e) {
            // Runtime failures from the SDK, such as a denied role or missing base credentials,
            // become the checked client exception, with the role ARN in the message.
            throw new AllegroClientInternalException("Cannot assume role " + m_assumedRoleArn + ": " + e.getMessage());
        }
    }
}
