/*
 * Builds the SNS-backed notification client bean, only when RunningInAwsEnvironmentCondition
 * matches. An SnsClient is created from the injected credentials provider and the region named in
 * AWSSettings. It is then wrapped together with those settings, so the client can read its topic
 * ARN whenever it publishes.
 */
package com.elverel.allegro.notification;

import com.elverel.allegro.app.config.AWSSettings;
import com.elverel.allegro.app.config.RunningInAwsEnvironmentCondition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sns.SnsClient;

@Configuration
@Conditional(RunningInAwsEnvironmentCondition.class)
class SnsClientConfiguration {

    @Autowired
    AWSSettings m_awsSettings;

    @Autowired
    AwsCredentialsProvider m_awsCredentialsProvider;

    @Bean
    public INotificationClient getSnsNotificationClient() {
        SnsClient snsClient = SnsClient.builder()
            .credentialsProvider(m_awsCredentialsProvider)
            .region(Region.of(m_awsSettings.getRegion()))
            .build();

        return new SnsNotificationClient(snsClient, m_awsSettings);
    }
}
