/*
 * Converts between OpenTelemetry-style attributes, ids and status and the FlatBuffers protocol
 * tables, in both directions. The create* writers add objects to a caller's FlatBufferBuilder and
 * return their offsets. An offset of 0 stands for "nothing written", and the attribute index
 * builders drop any entry whose offset is not positive. The attribute index lists are meant to be
 * turned into a vector by the caller, as createResource does. The createAttribute readers go the
 * other way, decoding a protocol key-value table into an Attribute, and return null when the value
 * tag or key is not recognized.
 */
package com.elverel.endeavour.client.impl;

import com.google.common.base.Strings;
import com.google.flatbuffers.FlatBufferBuilder;
import com.elverel.endeavour.protocol.v1.trace.Span;
import com.elverel.endeavour.protocol.v1.types.BooleanValue;
import com.elverel.endeavour.protocol.v1.types.DoubleValue;
import com.elverel.endeavour.protocol.v1.types.Int64Value;
import com.elverel.endeavour.protocol.v1.types.ListStringValue;
import com.elverel.endeavour.protocol.v1.types.StandardKeyAnyValue;
import com.elverel.endeavour.protocol.v1.types.StringKeyAnyValue;
import com.elverel.endeavour.protocol.v1.types.StringValue;
import com.elverel.io.opentelemetry.common.AttributeValue;
import com.elverel.io.opentelemetry.common.ReadableAttributes;
import com.elverel.io.opentelemetry.sdk.resources.Resource;
import com.elverel.io.opentelemetry.trace.SpanId;
import com.elverel.io.opentelemetry.trace.Status;
import com.elverel.io.opentelemetry.trace.TraceId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public final class ProtocolUtils {
  private static final Logger logger = EndeavourLoggerFactory.getLogger(ProtocolUtils.class);

  /**
   * Interface which defines a way to process an {@link AttributeName} and {@link AttributeValue}.
   */
  public interface AttributeProcessor {

    /**
     * Process the attribute name and value.
     *
     * @param name attribute name to be processed
     * @param value attribute value to be processed
     * @return AttributeValue of the processed value. If null is returned, then do not output
     *     anything for the attribute.
     */
    public AttributeValue process(final AttributeName name, final AttributeValue value);
  }

  /**
   * This processor is substituted when a caller passes null, so every attribute of the matching
   * kind is encoded unchanged.
   */
  private static final AttributeProcessor
      NoopProcessor =
      new AttributeProcessor() {
        @Override
        public AttributeValue process(AttributeName name, AttributeValue value) {
          return value;
        }
      };

  /**
   * Only standard attributes of the resource are encoded, and custom ones are left out. The
   * resource must be non-null because its attributes are read directly. The returned offset is the
   * finished Resource table.
   */
  public static int createResource(final FlatBufferBuilder builder, final Resource resource) {
    final List<Integer>
        standardAttributeIndexes =
        createStandardAttributeIndexes(builder, resource.getAttributes(), null);
    // The vector is started only after all element tables exist, because FlatBuffers cannot build
    // a table while a vector is open. Offsets keep the attributes' iteration order.
    final int
        standardAttributesOffset =
        com.elverel.endeavour.protocol.v1.resource.Resource
            .createStandardAttributesVector(
                builder, standardAttributeIndexes.stream().mapToInt(i -> i).toArray());
    return com.elverel.endeavour.protocol.v1.resource.Resource.createResource(
        builder, standardAttributesOffset, 0L);
  }

  /**
   * This keeps only CustomAttributeName entries. The processor may replace a value or drop it by
   * returning null, and values of an unknown type encode to 0 and are skipped. Example: attributes
   * {custom a="x", standard b=1L} give a one-element list holding the offset of a.
   */
  public static List<Integer> createCustomAttributeIndexes(
      final FlatBufferBuilder builder,
      final ReadableAttributes readableAttributes,
      AttributeProcessor processor) {
    if (processor == null) {
      processor = NoopProcessor;
    }

    // The lambda needs an effectively final copy because the processor parameter may be reassigned
    // above.
    final AttributeProcessor p = processor;
    final List<Integer> attributesIndexes = new ArrayList<Integer>();
    readableAttributes.forEach(
        (name, value) -> {
          if (name instanceof AttributeName.CustomAttributeName) {
            value = p.process(name, value);
            if (value != null) {
              final int offset =
                  createStringKeyAnyValueIdx(builder, (AttributeName.CustomAttributeName) name, value);
              if (offset > 0) {
                attributesIndexes.add(offset);
              }
            }
          }
        });
    return attributesIndexes;
  }

  /**
   * This mirrors createCustomAttributeIndexes but keeps only StandardAttributeName entries,
   * encoded with their protocol key instead of a key string.
   */
  public static List<Integer> createStandardAttributeIndexes(
      final FlatBufferBuilder builder,
      final ReadableAttributes readableAttributes,
      AttributeProcessor processor) {
    if (processor == null) {
      processor = NoopProcessor;
    }

    final AttributeProcessor p = processor;
    final List<Integer> attributesIndexes = new ArrayList<Integer>();
    readableAttributes.forEach(
        (name, value) -> {
          if (name instanceof AttributeName.StandardAttributeName) {
            value = p.process(name, value);
            if (value != null) {
              final int
                  offset =
                  createStandardKeyAnyValueIdx(builder, (AttributeName.StandardAttributeName) name, value);
              if (offset > 0) {
                attributesIndexes.add(offset);
              }
            }
          }
        });
    return attributesIndexes;
  }

  /**
   * Returns null when the value tag is outside 1..5 or the key maps to no standard attribute name,
   * so callers must null-check.
   */
  public static Attribute createAttribute(final StandardKeyAnyValue apiAttribute) {
    final AttributeValue value = createValue(apiAttribute);
    final AttributeName name = AttributeName.getStandardAttributeName(apiAttribute.key());
    if (value == null || name == null) {
      return null;
    }
    return new Attribute(name, value);
  }

  /**
   * This is the same as the standard overload, except the name is built from the key string and
   * null is returned if that build yields null.
   */
  public static Attribute createAttribute(final StringKeyAnyValue apiAttribute) {
    final AttributeValue value = createValue(apiAttribute);
    final AttributeName name = AttributeName.create(apiAttribute.key());
    if (value == null || name == null) {
      return null;
    }
    return new Attribute(name, value);
  }

  /**
   * The description is written only when non-empty; otherwise the message offset is 0, so no
   * message string is stored.
   */
  public static int createStatusCode(final FlatBufferBuilder builder, final Status status) {
    final int statusCode = status.getCanonicalCode().value();
    final String description = status.getDescription();
    final int
        messageIndex =
        Strings.isNullOrEmpty(description) ? 0 : builder.createString(description);
    return com.elverel.endeavour.protocol.v1.trace.Status.createStatus(
        builder, statusCode, messageIndex);
  }

  /**
   * A null id returns 0, and the caller's table then gets no trace id field. Otherwise exactly
   * TraceId.getSize() bytes are copied from index 0 into a fresh array and written as a byte
   * vector.
   */
  public static int createTraceId(final FlatBufferBuilder builder, final TraceId traceId) {
    if (traceId == null) {
      return 0;
    }

    final byte[] traceIdBuffer = new byte[TraceId.getSize()];
    traceId.copyBytesTo(traceIdBuffer, 0);
    return Span.createTraceIdVector(builder, traceIdBuffer);
  }

  /**
   * This follows the createTraceId pattern, with SpanId.getSize() bytes.
   */
  public static int createSpanId(final FlatBufferBuilder builder, final SpanId spanId) {
    if (spanId == null) {
      return 0;
    }

    final byte[] spanIdBuffer = new byte[SpanId.getSize()];
    spanId.copyBytesTo(spanIdBuffer, 0);
    return Span.createSpanIdVector(builder, spanIdBuffer);
  }

  // Value type tags: 1 double, 2 string, 3 boolean, 4 int64, 5 list of strings.
  private static AttributeValue createValue(final StringKeyAnyValue apiAttribute) {
    // The union tag decides which value table the union field is read into. An unknown tag yields
    // null, so that attribute is dropped. Example: tag 5 with elements "a","b" becomes a
    // two-element string array value, copied element by element.
    switch (apiAttribute.valueType()) {
      case 1:
        final DoubleValue doubleValue = new DoubleValue();
        apiAttribute.value(doubleValue);
        return AttributeValue.doubleAttributeValue(doubleValue.Value());
      case 2:
        final StringValue stringValue = new StringValue();
        apiAttribute.value(stringValue);
        return AttributeValue.stringAttributeValue(stringValue.Value());
      case 3:
        final BooleanValue boolValue = new BooleanValue();
        apiAttribute.value(boolValue);
        return AttributeValue.booleanAttributeValue(boolValue.Value());
      case 4:
        final Int64Value int64Value = new Int64Value();
        apiAttribute.value(int64Value);
        return AttributeValue.longAttributeValue(int64Value.Value());
      case 5:
        final ListStringValue listOfStrings = new ListStringValue();
        apiAttribute.value(listOfStrings);
        final List<String> strings = new ArrayList<String>();
        for (int i = 0; i < listOfStrings.ValueLength(); ++i) {
          strings.add(listOfStrings.Value(i));
        }
        return (AttributeValue.arrayAttributeValue(strings.toArray(new String[strings.size()])));
      default:
        return null;
    }
  }

  /**
   * The decoding is the same as the StringKeyAnyValue overload, but over the standard-key table
   * type.
   */
  private static AttributeValue createValue(final StandardKeyAnyValue apiAttribute) {
    switch (apiAttribute.valueType()) {
      case 1:
        final DoubleValue doubleValue = new DoubleValue();
        apiAttribute.value(doubleValue);
        return AttributeValue.doubleAttributeValue(doubleValue.Value());
      case 2:
        final StringValue stringValue = new StringValue();
        apiAttribute.value(stringValue);
        return AttributeValue.stringAttributeValue(stringValue.Value());
      case 3:
        final BooleanValue boolValue = new BooleanValue();
        apiAttribute.value(boolValue);
        return AttributeValue.booleanAttributeValue(boolValue.Value());
      case 4:
        final Int64Value int64Value = new Int64Value();
        apiAttribute.value(int64Value);
        return AttributeValue.longAttributeValue(int64Value.Value());
      case 5:
        final ListStringValue listOfStrings = new ListStringValue();
        apiAttribute.value(listOfStrings);
        final List<String> strings = new ArrayList<String>();
        for (int i = 0; i < listOfStrings.ValueLength(); ++i) {
          strings.add(listOfStrings.Value(i));
        }
        return (AttributeValue.arrayAttributeValue(strings.toArray(new String[strings.size()])));
      default:
        return null;
    }
  }

  /**
   * Java evaluates the arguments first, so the key string and the value table are finished in the
   * builder before the key-value table is started, as FlatBuffers forbids nested construction. The
   * byte passed is the union tag that createValue reads back.
   */
  private static int createStringKeyAnyValueIdx(
      final FlatBufferBuilder builder,
      final AttributeName.CustomAttributeName name,
      final AttributeValue value) {
    if (value.getType() == AttributeValue.Type.DOUBLE) {
      return com.elverel.endeavour.protocol.v1.types.StringKeyAnyValue
          .createStringKeyAnyValue(
              builder,
              builder.createString(name.getName()),
              (byte) 1,
              com.elverel.endeavour.protocol.v1.types.DoubleValue.createDoubleValue(
                  builder, value.getDoubleValue()));
    } else if (value.getType() == AttributeValue.Type.STRING) {
      return com.elverel.endeavour.protocol.v1.types.StringKeyAnyValue
          .createStringKeyAnyValue(
              builder,
              builder.createString(name.getName()),
              (byte) 2,
              StringValue.createStringValue(builder, builder.createString(value.getStringValue())));
    } else if (value.getType() == AttributeValue.Type.BOOLEAN) {
      return com.elverel.endeavour.protocol.v1.types.StringKeyAnyValue
          .createStringKeyAnyValue(
              builder,
              builder.createString(name.getName()),
              (byte) 3,
              com.elverel.endeavour.protocol.v1.types.BooleanValue.createBooleanValue(
                  builder, value.getBooleanValue()));
    } else if (value.getType() == AttributeValue.Type.LONG) {
      return com.elverel.endeavour.protocol.v1.types.StringKeyAnyValue
          .createStringKeyAnyValue(
              builder,
              builder.createString(name.getName()),
              (byte) 4,
              Int64Value.createInt64Value(builder, value.getLongValue()));
    } else if (value.getType() == AttributeValue.Type.STRING_ARRAY) {
      // Every element string is written before the vector of their offsets, and the vector itself
      // is written before the enclosing tables.
      final List<String> strings =
          ((AttributeValue.AttributeValueStringArray) value).getStringArrayValue();
      final int
          offset =
          builder.createVectorOfTables(strings.stream().mapToInt(s -> builder.createString(s)).toArray());
      return com.elverel.endeavour.protocol.v1.types.StringKeyAnyValue
          .createStringKeyAnyValue(
              builder,
              builder.createString(name.getName()),
              (byte) 5,
              ListStringValue.createListStringValue(builder, offset));
    } else {
      // An unrecognized type is logged and falls through to return 0, which the index builders
      // skip.
      logger.error("Unknown value type for attribute: {}", name);
    }
    return 0;
  }

  /**
   * This matches createStringKeyAnyValueIdx, except the key is the name's protocol key value, so
   * no key string is written.
   */
  private static int createStandardKeyAnyValueIdx(
      final FlatBufferBuilder builder,
      final AttributeName.StandardAttributeName name,
      final AttributeValue value) {
    if (value.getType() == AttributeValue.Type.DOUBLE) {
      return com.elverel.endeavour.protocol.v1.types.StandardKeyAnyValue
          .createStandardKeyAnyValue(
              builder,
              name.getProtocolKey(),
              (byte) 1,
              com.elverel.endeavour.protocol.v1.types.DoubleValue.createDoubleValue(
                  builder, value.getDoubleValue()));
    } else if (value.getType() == AttributeValue.Type.STRING) {
      return com.elverel.endeavour.protocol.v1.types.StandardKeyAnyValue
          .createStandardKeyAnyValue(
              builder,
              name.getProtocolKey(),
              (byte) 2,
              StringValue.createStringValue(builder, builder.createString(value.getStringValue())));
    } else if (value.getType() == AttributeValue.Type.BOOLEAN) {
      return com.elverel.endeavour.protocol.v1.types.StandardKeyAnyValue
          .createStandardKeyAnyValue(
              builder,
              name.getProtocolKey(),
              (byte) 3,
              com.elverel.endeavour.protocol.v1.types.BooleanValue.createBooleanValue(
                  builder, value.getBooleanValue()));
    } else if (value.getType() == AttributeValue.Type.LONG) {
      return com.elverel.endeavour.protocol.v1.types.StandardKeyAnyValue
          .createStandardKeyAnyValue(
              builder,
              name.getProtocolKey(),
              (byte) 4,
              Int64Value.createInt64Value(builder, value.getLongValue()));
    } else if (value.getType() == AttributeValue.Type.STRING_ARRAY) {
      final List<String> strings =
          ((AttributeValue.AttributeValueStringArray) value).getStringArrayValue();
      final int
          offset =
          builder.createVectorOfTables(strings.stream().mapToInt(s -> builder.createString(s)).toArray());
      return com.elverel.endeavour.protocol.v1.types.StandardKeyAnyValue
          .createStandardKeyAnyValue(
              builder,
              name.getProtocolKey(),
              (byte) 5,
              ListStringValue.createListStringValue(builder, offset));
    } else {
      logger.error("Unknown value type for attribute: {}", name);
    }
    return 0;
  }
}
