/*
 * Turns a published-connection event into the two message forms the publisher sends. The event
 * carries site, connection and revision identifiers plus a CREATE, UPDATE or DELETE type. One form
 * is a ResourceChanged change notice wrapped in Any; the other is a PublishRequest carrying a
 * PublishedConnectionEventMessage on the published-connection-events topic. Each builder first
 * maps the Java event type to its proto enum with its own switch and then fills the proto
 * builders. The change notice passes through safeguardProtobuf, which rebuilds a message field by
 * field from its default instance.
 */
package com.elverel.domain.content.publishedconnections.messagebus;

import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.UnknownFieldSet;
import com.vallalor.common.resource.v1.TableauResourceIdentifier;
import com.vallalor.messagebus.resourcechanged.v1.ResourceChanged;
import com.vallalor.messagebus.service.v1.Message;
import com.vallalor.messagebus.service.v1.PublishRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionEventMessageProtobuf.PublishedConnectionEventMessage;

import org.springframework.stereotype.Component;

@Component
public final class MessageBusConverter {
    /**
     * RESOURCE_TYPE fills the name, resource type and friendly name of every change notice, and
     * the topic and publisher name are stamped on each PublishRequest.
     */
    protected static final String RESOURCE_TYPE = "VIRTUALCONNECTION";
    static final String PUBLISHED_CONNECTION_EVENT_TOPIC = "published-connection-events";
    static final String PUBLISHER_NAME = "PublishedConnectionPublisher";

    /**
     * Maps the event type to the change type enum defined in com.vallalor.messagebus.resourcechanged.v1.ResourceChanged.
     */
    public com.vallalor.messagebus.resourcechanged.v1.ResourceChanged.ChangeType publishedConnectionEventTypeEnumToProto(PublishedConnectionEventType eventTypeEnum) {
        com.vallalor.messagebus.resourcechanged.v1.ResourceChanged.ChangeType eventTypeProto;

        // Switching on a null event type throws NullPointerException. None of the three current
        // enum values reaches the default UNKNOWN branch; UPDATE, for example, becomes UPDATED.
        switch(eventTypeEnum) {
            case CREATE:
                eventTypeProto = com.vallalor.messagebus.resourcechanged.v1.ResourceChanged.ChangeType.CREATED;
                break;
            case UPDATE:
                eventTypeProto = com.vallalor.messagebus.resourcechanged.v1.ResourceChanged.ChangeType.UPDATED;
                break;
            case DELETE:
                eventTypeProto = com.vallalor.messagebus.resourcechanged.v1.ResourceChanged.ChangeType.DELETED;
                break;
            default:
                eventTypeProto = com.vallalor.messagebus.resourcechanged.v1.ResourceChanged.ChangeType.UNKNOWN;
                break;
        }
        return eventTypeProto;
    }

    /**
     * Mirrors the change-type mapping above but targets the published-connection message's own
     * EventType, whose names match the Java enum one to one.
     */
    public PublishedConnectionEventMessage.EventType
    publishedConnectionEventTypeToPublishedConnectionProto(PublishedConnectionEventType eventTypeEnum) {
        PublishedConnectionEventMessage.EventType eventTypeProto;

        // CREATE, UPDATE and DELETE have counterparts here; any other value yields UNRECOGNIZED.
        switch(eventTypeEnum) {
            case CREATE:
                eventTypeProto = PublishedConnectionEventMessage.EventType.CREATE;
                break;
            case UPDATE:
                eventTypeProto = PublishedConnectionEventMessage.EventType.UPDATE;
                break;
            case DELETE:
                eventTypeProto = PublishedConnectionEventMessage.EventType.DELETE;
                break;
            default:
                eventTypeProto = PublishedConnectionEventMessage.EventType.UNRECOGNIZED;
                break;
        }

        return eventTypeProto;
    }

    /**
     * Builds the change notice for one revision. The resource identifier names the site and
     * connection, and the event-type string is the lowercased change type, so DELETE gives DELETED
     * and then "deleted". The payload is an Any whose value is the UTF-8 bytes of the revision
     * LUID, with no type URL set.
     */
    public Any buildChangeTypeProto(String siteLuid, String pconnLuid, String revisionLuid,
            PublishedConnectionEventType eventType) {
        com.vallalor.messagebus.resourcechanged.v1.ResourceChanged.ChangeType eventTypeProto =
                publishedConnectionEventTypeEnumToProto(eventType);
        TableauResourceIdentifier resourceIdentifier = TableauResourceIdentifier
                .newBuilder()
                .setSiteLuid(siteLuid)
                .setResourceLuid(pconnLuid)
                .setResourceType(RESOURCE_TYPE)
                .build();
        com.vallalor.messagebus.resourcechanged.v1.ResourceChanged resourceChanged =
                com.vallalor.messagebus.resourcechanged.v1.ResourceChanged
                        .newBuilder()
                        .setName(RESOURCE_TYPE)
                        .setChangeType(eventTypeProto)
                        .setResource(resourceIdentifier)
                        .setResourceFriendlyName(RESOURCE_TYPE)
                        .setEventType(eventTypeProto.toString().toLowerCase())
                        .setPayload(com.google.protobuf.Any.newBuilder().setValue(
                                ByteString.copyFromUtf8(revisionLuid)))
                        .build();
        // ResourceChanged is safeguarded and packed into Any, and the resulting Any is safeguarded
        // again, so both levels are rebuilt from their default instances before being returned.
        return safeguardProtobuf(Any.pack(safeguardProtobuf(resourceChanged)));
    }

    /**
     * Builds the request sent over gRPC. Unlike the change notice, it carries the revision LUID as
     * a typed field and is not passed through safeguardProtobuf.
     */
    public PublishRequest buildPublishRequestProto(
            String siteLuid, String pconnLuid, String revisionLuid, PublishedConnectionEventType eventType) {
        PublishedConnectionEventMessage.EventType eventTypeProto =
                publishedConnectionEventTypeToPublishedConnectionProto(eventType);
        final PublishedConnectionEventMessage eventMessage = PublishedConnectionEventMessage.newBuilder()
                .setSiteLuid(siteLuid)
                .setPconnLuid(pconnLuid)
                .setRevisionLuid(revisionLuid)
                .setEventType(eventTypeProto)
                .build();
        // The builder itself is passed to setMessage, which builds the nested Message when the
        // outer request is built.
        final Message.Builder mbMessageBuilder = Message.newBuilder()
                .setTopic(PUBLISHED_CONNECTION_EVENT_TOPIC)
                .setContent(Any.pack(eventMessage));

        return PublishRequest.newBuilder()
                .setPublisherName(PUBLISHER_NAME)
                .setMessage(mbMessageBuilder)
                .build();
    }

    /**
     * Return a copy of the proto built from its default instance, copying every set field that has no declared
     * default value and safeguarding nested message fields recursively.
     * @param protobufMessage protobuf to safeguard
     * @param <T> type of the protobuf message
     * @return the safeguarded protobuf message
     */
    static <T extends com.google.protobuf.Message> T safeguardProtobuf(T protobufMessage) {
        // Because the copy starts from the default instance's builder, only fields copied below
        // end up set, and unknown fields of the input are not carried over.
        com.google.protobuf.Message.Builder protobufMessageBuilder = protobufMessage.getDefaultInstanceForType().toBuilder();
        if (protobufMessage.getUnknownFields() == null) {
            protobufMessageBuilder.setUnknownFields(UnknownFieldSet.getDefaultInstance());
        }
        // getAllFields lists only the fields set on the message, so unset fields stay at their
        // defaults in the copy.
        protobufMessage.getAllFields().forEach((fieldDescriptor, value) -> {
            if (fieldDescriptor.getFullName().endsWith(".unknownFields")) {
                return;
            }
            else if (fieldDescriptor.hasDefaultValue()) {
                // Fields with a declared default value are not copied
            }
            else if (value == null) {
                // Nulls are skipped
            }
            else if (fieldDescriptor.getJavaType() == Descriptors.FieldDescriptor.JavaType.MESSAGE) {
                // Nested messages are rebuilt recursively, so the same filtering applies at every
                // depth.
                protobufMessageBuilder.setField(fieldDescriptor, safeguardProtobuf((com.google.protobuf.Message) value));
            }
            else {
                protobufMessageBuilder.setField(fieldDescriptor, value);
            }
        });
        // The unchecked cast holds because the builder came from the input's own default instance,
        // so build returns the same message type.
        return (T) protobufMessageBuilder.build();
    }

}
