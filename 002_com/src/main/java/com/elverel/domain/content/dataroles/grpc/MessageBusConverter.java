package com.elverel.domain.content.dataroles.grpc;

import com.vallalor.datarole.v1.DataRoleEventMessage;

/**
 * MessageBus Converter Helper class.
 */
public final class MessageBusConverter {
    /**
     * An enum which lists all available data role event types.
     */
    public enum DataRoleEventType {
        UPDATE,
        DELETE
    }

    /**
     * Translates an enum that defines data role event types to the proto version of event types.
     *
     * @param eventTypeEnum the data role event type.
     * @return the proto version of the event type.
     */
    static DataRoleEventMessage.EventType dataRoleEventTypeEnumToProto(DataRoleEventType eventTypeEnum) {
        DataRoleEventMessage.EventType eventTypeProto;
        // A null event type throws NullPointerException at this switch.
        switch (eventTypeEnum) {
            case UPDATE:
                eventTypeProto = DataRoleEventMessage.EventType.UPDATE;
                break;
            case DELETE:
                eventTypeProto = DataRoleEventMessage.EventType.DELETE;
                break;
            // Reached only by a constant with no case of its own. UPDATE and DELETE each map to
            // the proto constant of the same name.
            default:
                eventTypeProto = DataRoleEventMessage.EventType.UNRECOGNIZED;
                break;
        }
        return eventTypeProto;
    }
}
