package com.elverel.domain.content.dataroles.grpc;

import com.google.protobuf.Any;
import com.vallalor.datarole.v1.DataRoleEventMessage;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.messagebus.service.v1.Message;
import com.vallalor.messagebus.service.v1.MessageBusServerGrpc;
import com.vallalor.messagebus.service.v1.PublishRequest;

/**
 * MessageBus service.
 */
@GrpcRemotableService(serviceName = "messagebus", grpcServiceClass = MessageBusServerGrpc.class)
public interface IMessageBusService {
    /**
     * Only a request converter is named, so nothing from the publish response reaches the caller.
     */
    @GrpcRemotableMethod(
        requestName = "publish",
        requestConverterFunctionName = "buildDataRoleEventPublishRequest")
    void publishDataRoleEvent(String fieldConceptKey, int siteID, MessageBusConverter.DataRoleEventType eventType);

    /**
     * Builds publish request for a message bus event.
     *
     * @param fieldConceptKey unique id for a field concept.
     * @param siteID          id of a site where fieldConcept is.
     * @param eventType       event type.
     * @return publish request.
     */
    public static PublishRequest buildDataRoleEventPublishRequest(
        String fieldConceptKey, int siteID, MessageBusConverter.DataRoleEventType eventType
    ) {
        // Every data role event goes to this one topic, whatever its type or site.
        String dataRoleEventTopic = "data-role-events";
        String publisherName = "DataRoleEventPublisher";

        // Populate inner message.
        DataRoleEventMessage.EventType eventTypeProto = MessageBusConverter.dataRoleEventTypeEnumToProto(eventType);
        // A null fieldConceptKey makes the protobuf builder throw NullPointerException here. The
        // built message is then wrapped with Any.pack, which records its type URL so a reader can
        // unpack it as a DataRoleEventMessage.
        DataRoleEventMessage drEventMessage = DataRoleEventMessage.newBuilder()
            .setFieldConceptKey(fieldConceptKey)
            .setEventType(eventTypeProto)
            .setSiteId(siteID)
            .build();

        // Populate the MessageBus Message Builder.
        Message.Builder mbMessageBuilder = Message.newBuilder()
            .setTopic(dataRoleEventTopic)
            .setContent(Any.pack(drEventMessage));

        // Return the publish request.
        return PublishRequest.newBuilder()
            .setPublisherName(publisherName)
            .setMessage(mbMessageBuilder)
            .build();
    }
}
