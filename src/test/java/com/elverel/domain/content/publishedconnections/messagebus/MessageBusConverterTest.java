/*
 * Builds a publish request for a CREATE event from site, connection and revision strings. It then
 * unpacks the message content back into the published-connection event message to read its event
 * type.
 */
package com.elverel.domain.content.publishedconnections.messagebus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.messagebus.service.v1.PublishRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionEventMessageProtobuf.PublishedConnectionEventMessage;

import org.junit.jupiter.api.Test;

/** A create event goes to the message bus as a published-connection CREATE event. */
class MessageBusConverterTest {

    @Test
    void aCreateEventIsPublishedAsCreate() throws Exception {
        PublishRequest request = new MessageBusConverter().buildPublishRequestProto("site", "pconn", "revision",
            PublishedConnectionEventType.CREATE);

        // The content is a protobuf Any, and unpack throws if it holds another message type; that
        // is why the test declares Exception.
        assertEquals(PublishedConnectionEventMessage.EventType.CREATE,
            request.getMessage().getContent().unpack(PublishedConnectionEventMessage.class).getEventType());
    }
}
