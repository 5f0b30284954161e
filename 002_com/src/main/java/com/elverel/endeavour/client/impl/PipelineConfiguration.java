/*
 * Holds the rules applied to telemetry: a span filter, an event list read as either a block list
 * or an allow list, and per-event attribute scrubbing methods. Instances are built from a
 * GetPipelineConfigurationReply plus its ETag, or are one of two presets with no ETag.
 * NO_RESTRICTIONS has an empty block list, FULL_RESTRICTIONS has an empty allow list, and the two
 * presets also pass opposite flags to SpanFilter. A static field holds the configuration most
 * recently published through setCurrent, starting at FULL_RESTRICTIONS.
 */
package com.elverel.endeavour.client.impl;

import com.google.common.base.Strings;
import com.elverel.endeavour.client.utils.EndeavourUtils;
import com.elverel.endeavour.protocol.v1.api.GetPipelineConfigurationReply;
import com.elverel.endeavour.protocol.v1.api.ScrubbedAttribute;
import com.elverel.endeavour.protocol.v1.api.ScrubbedAttributes;
import com.elverel.io.opentelemetry.common.AttributeValue;
import com.elverel.io.opentelemetry.common.ReadableAttributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PipelineConfiguration  {

  public static final PipelineConfiguration NO_RESTRICTIONS = new PipelineConfiguration();
  /**
   * Both presets must stay declared above currentConfiguration, because static fields initialize
   * in textual order and it would otherwise start out null.
   */
  public static final PipelineConfiguration FULL_RESTRICTIONS = new PipelineConfiguration(true);

  private static final Logger logger = LoggerFactory.getLogger(PipelineConfiguration.class);

  private final Set<String> eventsToBlockOrAllow = new HashSet<>();
  private boolean revertBlockListToAllowList;
  private final SpanFilter spanFilter;
  private final Map<String, Map<String, ScrubbingMethod>> scrubbingAttributesEvents = new HashMap<>();
  private final String eTag;
  // volatile to ensure atomic visibility
  private static volatile PipelineConfiguration currentConfiguration = PipelineConfiguration.FULL_RESTRICTIONS;

  private PipelineConfiguration() {
    this(false);
  }

  /**
   * With isBlockall true the empty set acts as an allow list, so only process_launch passes
   * isEventAllowed.
   */
  private PipelineConfiguration(boolean isBlockall) {
    this.revertBlockListToAllowList = isBlockall;
    this.eTag = null;
    this.spanFilter =  new SpanFilter(!isBlockall);
  }

  public static PipelineConfiguration getCurrent() {
    return currentConfiguration;
  }

  static void setCurrent(PipelineConfiguration pc) {
    currentConfiguration = pc;
  }

  /**
   * Configurations built from a reply use the same SpanFilter flag as NO_RESTRICTIONS.
   */
  PipelineConfiguration(GetPipelineConfigurationReply getPipelineConfigurationReply, String eTag) {
    this.spanFilter = new SpanFilter(true);
    this.revertBlockListToAllowList = getPipelineConfigurationReply.revertBlockedToAllowedEvents();

    // spans
    for (int i = 0; i < getPipelineConfigurationReply.blockedSpansLength(); i++) {
      com.elverel.endeavour.protocol.v1.api.SpanCondition apiSpanCondition = getPipelineConfigurationReply.blockedSpans(i);
      if(apiSpanCondition != null) {
        String spanName = apiSpanCondition.spanName();
        // Each standard and custom attribute adds its own condition under the same span name;
        // entries that createAttribute turns into null are skipped.
        for(int j = 0; j < apiSpanCondition.standardAttributesLength(); j++) {
          Attribute attribute = ProtocolUtils.createAttribute(apiSpanCondition.standardAttributes(j));
          if(attribute != null) {
            spanFilter.addSpanCondition(spanName, attribute);
          }
        }

        for(int j = 0; j < apiSpanCondition.customAttributesLength(); j++) {
          Attribute attribute = ProtocolUtils.createAttribute(apiSpanCondition.customAttributes(j));
          if(attribute != null) {
            spanFilter.addSpanCondition(spanName, attribute);
          }
        }
      }
    }

    // events
    for (int i = 0; i < getPipelineConfigurationReply.blockedEventsLength(); i++) {
      String eventName = getPipelineConfigurationReply.blockedEvents(i);
      // Null and empty names are skipped, and duplicates collapse in the set.
      if (!Strings.isNullOrEmpty(eventName)) {
        this.eventsToBlockOrAllow.add(eventName);
      }
    }

    // scrubbing attributes
    for (int i = 0; i < getPipelineConfigurationReply.scrubbedEventsAttributesLength(); i++) {
      ScrubbedAttributes scrubbedAttributes = getPipelineConfigurationReply.scrubbedEventsAttributes(i);
      if (scrubbedAttributes != null) {
        String eventName = scrubbedAttributes.Name();
        Map<String, ScrubbingMethod> eventScrubbedAttributes = new HashMap<String, ScrubbingMethod>();
        for (int j = 0; j < scrubbedAttributes.AttributesLength(); j++) {
          ScrubbedAttribute scrubbedAttribute = scrubbedAttributes.Attributes(j);
          // protocol method codes: 1 = drop, 0 = mask
          if (scrubbedAttribute.Method() == 1) {
            eventScrubbedAttributes.put(scrubbedAttribute.Name(), ScrubbingMethod.Drop);
          } else if (scrubbedAttribute.Method() == 0) {
            eventScrubbedAttributes.put(scrubbedAttribute.Name(), ScrubbingMethod.Mask);
          } else {
            // Other codes only log, so that attribute gets no scrubbing entry; this constructor
            // never produces Preserve.
            logger.error("Unknown scrubbing method {} for event {} attribute {}", scrubbedAttribute.Method(), eventName, scrubbedAttribute.Name());
          }
        }
        // Events left with no entries are omitted, so lookups for them return null, just as for
        // events that were never listed.
        if (eventScrubbedAttributes.size() > 0) {
          scrubbingAttributesEvents.put(eventName, eventScrubbedAttributes);
        }
      }
    }
    this.eTag = eTag;
  }


  /**
   * Returns null for events without rules; the map returned is the stored one, not a copy.
   */
  public Map<String, ScrubbingMethod> getScrubbedAttributesForEvent(String eventName) {
    return scrubbingAttributesEvents.get(eventName);
  }

  public boolean isSpanAllowed(final String spanName, final ReadableAttributes attributes) {
    return this.spanFilter.eval(spanName, attributes);
  }

  /**
   * Example: with the list {a} in block mode, "a" is refused and "b" allowed, and in allow mode
   * the reverse holds. Null or empty names are always refused.
   */
  boolean isEventAllowed(final String eventName) {
    if (Strings.isNullOrEmpty(eventName)) {
      return false;
    }
    // process_launch is always allowed
    if (eventName.equals("process_launch")) {
      return true;
    }

    // when revertBlockListToAllowList is set, only listed events are allowed
    if (revertBlockListToAllowList) {
      return eventsToBlockOrAllow.contains(eventName);
    } else {
      return !eventsToBlockOrAllow.contains(eventName);
    }
  }

  /**
   * apply gives the replacement value: Mask returns a string built by
   * EndeavourUtils.anonymizeString from value.toString(), Drop returns null, and Preserve returns
   * the value itself.
   */
  public enum ScrubbingMethod {
    Mask {
      @Override
      AttributeValue apply(final AttributeValue value) {
        // Mask yields the SHA-256 of the value's text in its place.
        return AttributeValue.stringAttributeValue(EndeavourUtils.anonymizeString(value.toString()));
      }
    },
    Drop {
      @Override
      AttributeValue apply(final AttributeValue value) {
        return null;
      }
    },
    Preserve {
      @Override
      AttributeValue apply(final AttributeValue value) {
        return value;
      }
    };

    abstract AttributeValue apply(final AttributeValue value);
  }

  /**
   * Null for both presets; FilteringStage passes it to each scheduled refresh.
   */
  public String getETag() {
    return eTag;
  }

  @Override
  public String toString() {
    // isEventListBlocking prints the inverse of revertBlockListToAllowList, and the span filter is
    // not printed.
    return String.format("\\{isEventListBlocking:%s eventsToBlockOrAllow:%s, scrubbing events: attributes:%s\\}",
      !revertBlockListToAllowList,
      eventsToBlockOrAllow,
      scrubbingAttributesEvents
    );
  }
}
