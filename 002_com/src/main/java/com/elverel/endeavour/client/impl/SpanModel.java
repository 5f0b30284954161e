/*
 * Converts one span's data into a FlatBuffers Span table written into a builder the caller
 * supplies. buildSpan writes the trace state, the span's attributes, the kept events and then the
 * span table, in that order, because FlatBuffers needs every nested string and vector finished
 * before the table that holds it is started. Each event goes through buildFbEvent, which uses an
 * AttributeProcessor keyed by the event's name to apply the pipeline configuration's scrubbing to
 * attribute values. The configuration is optional shared state: when it is null, every event is
 * kept and event attributes pass through unchanged.
 */
package com.elverel.endeavour.client.impl;

import com.google.flatbuffers.FlatBufferBuilder;
import com.elverel.endeavour.protocol.v1.trace.Event;
import com.elverel.endeavour.protocol.v1.trace.Span;
import com.elverel.io.opentelemetry.common.AttributeValue;
import com.elverel.io.opentelemetry.sdk.trace.data.SpanData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Defines methods to convert the open telemetry data model into the Flatbuffers data model.
 */
public class SpanModel {
  /**
   * May be set after construction; it is read only when buildSpan runs and when each
   * AttributeProcessor is made, so set it before building.
   */
  private PipelineConfiguration pipelineConfiguration;

  public void setPipelineConfiguration(PipelineConfiguration config) {
    this.pipelineConfiguration = config;
  }

  private class AttributeProcessor implements ProtocolUtils.AttributeProcessor {
    private Map<String, PipelineConfiguration.ScrubbingMethod> scrubbedAttributes;

    public AttributeProcessor(String eventName) {
      // The scrubbing map is looked up once per event; a null map, whether from no configuration
      // or from the lookup, means values are returned as given.
      scrubbedAttributes = (pipelineConfiguration == null) ? null : pipelineConfiguration.getScrubbedAttributesForEvent(eventName);
    }

    @Override
    public AttributeValue process(AttributeName name, AttributeValue value) {
      if (scrubbedAttributes == null) {
        return value;
      }

      // Attributes absent from the map fall back to the Preserve method, so with a map holding
      // only "password", an attribute named "user" goes through Preserve.apply.
      PipelineConfiguration.ScrubbingMethod scrubbingMethod = scrubbedAttributes.getOrDefault(name.toString(), PipelineConfiguration.ScrubbingMethod.Preserve);
      return scrubbingMethod.apply(value);
    }
  }

  private final SpanData spanData;

  public SpanModel(SpanData spanData) {
    this.spanData = spanData;
  }

  public SpanData getSpanData() {
    return spanData;
  }

  /**
   * Returns the builder offset of the new Event table; both attribute vectors are built from the
   * same event attributes using the same processor.
   */
  private int buildFbEvent(FlatBufferBuilder builder, SpanData.Event event) {
    AttributeProcessor processor = new AttributeProcessor(event.getName());
    List<Integer> customAttributeIndexes =
            ProtocolUtils.createCustomAttributeIndexes(
                    builder, event.getAttributes(), processor);
    int customAttributesVectorOffset =
            Event.createCustomAttributesVector(
                    builder, customAttributeIndexes.stream().mapToInt(Integer::intValue).toArray());

    List<Integer> standardAttributeIndexes =
            ProtocolUtils.createStandardAttributeIndexes(
                    builder, event.getAttributes(), processor);
    int standardAttributesVectorOffset =
            Event.createStandardAttributesVector(
                    builder, standardAttributeIndexes.stream().mapToInt(Integer::intValue).toArray());

    // The trailing 0 passes no offset for the last field, which leaves it unset in the table.
    return Event.createEvent(
            builder,
            event.getEpochNanos(),
            builder.createString(event.getName()),
            customAttributesVectorOffset,
            standardAttributesVectorOffset,
            0);
  }

  // Maps the open telemetry span kind to the protocol's span kind value (0 when unknown).
  private int getSpanKind() {
    // Stays 0 when the kind matches no case; for example SERVER yields 2 and CLIENT yields 3.
    int spanKind = 0;

    switch (spanData.getKind()) {
      case CLIENT:
        spanKind = 3;
        break;
      case SERVER:
        spanKind = 2;
        break;
      case CONSUMER:
        spanKind = 5;
        break;
      case PRODUCER:
        spanKind = 4;
        break;
      case INTERNAL:
        spanKind = 1;
        break;
    }

    return spanKind;
  }

  /**
   * Returns the offset of the Span table; the caller still owns the builder and must finish it.
   */
  int buildSpan(FlatBufferBuilder builder) {
    // The trace state is this fixed string for every span, whatever the span data holds.
    int traceStateOffset = builder.createString("DEFAULT_STATE");
    List<Integer> customAttributeIndexes =
            ProtocolUtils.createCustomAttributeIndexes(
                    builder, spanData.getAttributes(), null);
    int customAttributesVectorOffset =
            Span.createCustomAttributesVector(
                    builder, customAttributeIndexes.stream().mapToInt(Integer::intValue).toArray());

    List<Integer> standardAttributeIndexes =
            ProtocolUtils.createStandardAttributeIndexes(
                    builder, spanData.getAttributes(), null);
    int standardAttributesVectorOffset =
            Span.createStandardAttributesVector(
                    builder, standardAttributeIndexes.stream().mapToInt(Integer::intValue).toArray());

    List<Integer> eventIndexes = new ArrayList<>();
    for (SpanData.Event event : spanData.getEvents()) {
      // Only add this event to the list if the pipeline configuration says we can
      // If we have no pipeline configuration, just add the event
      if (this.pipelineConfiguration == null) {
        eventIndexes.add(buildFbEvent(builder, event));
      } else if (this.pipelineConfiguration.isEventAllowed(event.getName())) {
        eventIndexes.add(buildFbEvent(builder, event));
      }
    }

    // With no kept events the offset stays 0, so the events field is left unset instead of holding
    // an empty vector.
    int eventVectorOffset = 0;
    if (eventIndexes.size() > 0) {
      eventVectorOffset =
              Span.createEventsVector(
                      builder, eventIndexes.stream().mapToInt(Integer::intValue).toArray());
    }

    // Java evaluates all the arguments, including the id and status objects, before createSpan
    // starts the table, which keeps them outside it.
    return Span.createSpan(
            builder,
            ProtocolUtils.createTraceId(builder, getSpanData().getTraceId()),
            ProtocolUtils.createSpanId(builder, getSpanData().getSpanId()),
            traceStateOffset,
            ProtocolUtils.createSpanId(builder, getSpanData().getParentSpanId()),
            builder.createString(spanData.getName()),
            getSpanKind(),
            spanData.getStartEpochNanos(),
            spanData.getEndEpochNanos(),
            customAttributesVectorOffset,
            standardAttributesVectorOffset,
            0,
            eventVectorOffset,
            0,
            ProtocolUtils.createStatusCode(builder, spanData.getStatus()));
  }
}
