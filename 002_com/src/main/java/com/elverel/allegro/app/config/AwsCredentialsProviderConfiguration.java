/*
 * Supplies AWS credentials providers for both the v2 SDK (AwsCredentialsProvider) and the v1 SDK
 * (AWSCredentialsProvider). Under the local, inmemory or onpremise profiles, each SDK gets either
 * its default chain or, when aws.profile is set, a chain that includes that named profile. When
 * RunningInAwsEnvironmentCondition holds, each SDK gets a web-identity provider that reads the
 * token file named by the AWS_WEB_IDENTITY_TOKEN_FILE environment variable. AllegroConfig injects
 * the v1 provider for its SQS client.
 */
package com.elverel.allegro.app.config;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSCredentialsProviderChain;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.auth.SystemPropertiesCredentialsProvider;
import com.amazonaws.auth.WebIdentityTokenCredentialsProvider;
import com.google.common.collect.ImmutableList;

import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProviderChain;
import software.amazon.awssdk.auth.credentials.ContainerCredentialsProvider;
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.auth.credentials.EnvironmentVariableCredentialsProvider;
import software.amazon.awssdk.auth.credentials.InstanceProfileCredentialsProvider;
import software.amazon.awssdk.auth.credentials.ProfileCredentialsProvider;
import software.amazon.awssdk.auth.credentials.SystemPropertyCredentialsProvider;
import software.amazon.awssdk.auth.credentials.WebIdentityTokenFileCredentialsProvider;

@Configuration
public class AwsCredentialsProviderConfiguration {

    private final static Logger LOG = LoggerFactory.getLogger(AwsCredentialsProviderConfiguration.class);
    private final static String SESSION_NAME = "allegro-service";

    @Autowired
    AWSSettings m_awsSettings;


    /**
     * The literal "local" is the same value as AllegroProfile.LOCAL.
     */
    @Profile({"local", AllegroProfile.INMEMORY, AllegroProfile.ONPREMISE})
    @Bean
    public AwsCredentialsProvider getAwsCredentialsProvider() {

        // IF not running with profile in credentials, return DefaultCredentialsProvider
        String profileName = m_awsSettings.getProfileName();

        // aws.profile resolves to null when it is unset, and that selects the SDK's default chain.
        if (profileName == null) {
            return DefaultCredentialsProvider.create();
        }

        // use the named profile, alongside the other standard providers
        LOG.info("Using AWS credentials profile: " + profileName);
        ImmutableList.Builder<AwsCredentialsProvider> immutableListBuilder = ImmutableList.builder();
        // The order sets precedence: system properties, then environment variables, then the named
        // profile, then container and instance-profile credentials, which refresh asynchronously.
        // With reuseLastProviderEnabled, the chain keeps using the provider that last succeeded
        // instead of walking the list from the start each time.
        ImmutableList<AwsCredentialsProvider> credentialsProviders = immutableListBuilder.add(SystemPropertyCredentialsProvider.create())
                .add(EnvironmentVariableCredentialsProvider.create())
                .add(ProfileCredentialsProvider.create(profileName))
                .add(ContainerCredentialsProvider.builder()
                    .asyncCredentialUpdateEnabled(true)
                    .build())
                .add(InstanceProfileCredentialsProvider.builder()
                    .asyncCredentialUpdateEnabled(true)
                    .build())
                .build();

        return AwsCredentialsProviderChain.builder()
                .reuseLastProviderEnabled(true)
                .credentialsProviders(credentialsProviders)
                .build();
    }

    @Conditional(RunningInAwsEnvironmentCondition.class)
    @Bean
    public AwsCredentialsProvider getAssumeRoleWithWebIdentityAwsCredentialsProvider() {
        // The token file path is read from the environment once, when the bean is created.
        return WebIdentityTokenFileCredentialsProvider.builder()
                .webIdentityTokenFile(Paths.get(System.getenv("AWS_WEB_IDENTITY_TOKEN_FILE")))
                .build();
    }

    @Profile({"local", AllegroProfile.INMEMORY, AllegroProfile.ONPREMISE})
    @Bean
    public AWSCredentialsProvider getAwsCredentialsProviderV1() {

        // IF not running with profile in credentials, return DefaultAWSCredentialsProviderChain
        String profileName = m_awsSettings.getProfileName();

        if (profileName == null) {
            return DefaultAWSCredentialsProviderChain.getInstance();
        }

        // use the named profile, alongside the environment and system property providers
        LOG.info("V1 SDK: Using AWS credentials profile: " + profileName);

        ImmutableList.Builder<AWSCredentialsProvider> immutableListBuilder = ImmutableList.builder();
        // The v1 chain checks environment variables before system properties, the reverse of the
        // v2 chain. It also has no container or instance-profile providers, so without those two
        // sources only the named profile can supply credentials.
        immutableListBuilder
                .add(new com.amazonaws.auth.EnvironmentVariableCredentialsProvider())
                .add(new SystemPropertiesCredentialsProvider())
                .add(new com.amazonaws.auth.profile.ProfileCredentialsProvider(profileName));

        return new AWSCredentialsProviderChain(immutableListBuilder.build());
    }

    @Conditional(RunningInAwsEnvironmentCondition.class)
    @Bean
    public AWSCredentialsProvider getAssumeRoleWithWebIdentityAwsCredentialsProviderV1() {
        // Uses the same token-file source as the v2 web-identity bean, passed to the v1 builder as
        // a string.
        return WebIdentityTokenCredentialsProvider.builder()
                .webIdentityTokenFile(System.getenv("AWS_WEB_IDENTITY_TOKEN_FILE"))
                .build();
    }
}
