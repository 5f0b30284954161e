/*
 * Publishes serialized messages to the SNS topic whose ARN comes from AWSSettings. Each call
 * builds one PublishRequest with that topic and the message body and sends it synchronously. The
 * message and topic are logged only after the publish call returns.
 */
package com.elverel.allegro.notification;

import com.elverel.allegro.app.config.AWSSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.services.sns.SnsClient;
import software.amazon.awssdk.services.sns.model.NotFoundException;
import software.amazon.awssdk.services.sns.model.PublishRequest;

class SnsNotificationClient implements INotificationClient {

    private static final Logger LOG = LoggerFactory.getLogger(SnsNotificationClient.class);

    private final AWSSettings m_awsSettings;
    private final SnsClient m_snsClient;

    @Override
    public String getChannelID() {
        // The ARN is read from the settings on every call rather than kept in a field, so each
        // publish uses whatever the settings return at that moment.
        return m_awsSettings.getSNSTopicArn();
    }

    SnsNotificationClient(SnsClient client, AWSSettings awsSettings) {
        this.m_snsClient = client;
        this.m_awsSettings = awsSettings;
    }

    @Override
    public void publishMessage(String message) throws RuntimeException {
        String topicArn = getChannelID();

        PublishRequest publishRequest = PublishRequest.builder()
            .topicArn(topicArn)
            .message(message)
            .build();

        try {
            m_snsClient.publish(publishRequest);
        }
        catch(NotFoundException ex) {
            // A missing topic surfaces as a RuntimeException wrapping the SDK error; other SDK
            // exceptions are already unchecked and propagate unchanged.
            throw new RuntimeException(ex);
        }

        LOG.info(String.format("Published message=\"%s\" to topic=%s", message, topicArn));
    }
}
