/*
 * Decodes a message-bus message's payload bytes into a protobuf Envelope. Malformed bytes throw
 * InvalidProtocolBufferException straight to the caller.
 */
package com.elverel.domain.usernotifications.services.shared;

import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.messagebus.client.shared.models.Message;
import com.vallalor.messagebus.envelope.v1.Envelope;
import com.elverel.utils.logging.StructuredLogging;

public class EnvelopeParser {

    @StructuredLogging("getEnvelope")
    public Envelope getEnvelope(Message message) throws InvalidProtocolBufferException {
        return Envelope.parseFrom(message.getPayload());
    }

}
