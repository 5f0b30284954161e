/*
 * Turns a finished publishing metric event into a named event on the current tracing span. The
 * event id selects the event name, and events with unknown ids are dropped before any attributes
 * are built. Only a few known annotation keys are copied as attributes: entity type, client type
 * and status as strings, the anonymized user name as the standard user name, and the domain id as
 * a long. Other annotations are ignored.
 */
package com.elverel.domain.publishing.endeavour;

import com.vallalor.publishing.metrics.contracts.IMetricEvent;
import com.elverel.endeavour.client.Endeavour;

import io.opentelemetry.common.AttributeName;
import io.opentelemetry.common.AttributeValue;
import io.opentelemetry.common.Attributes;
import io.opentelemetry.trace.Span;

import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends metric event to Endeavour.
 */
public class EndeavourPublishEventSink implements Consumer<IMetricEvent> {
  private final Logger m_logger = LoggerFactory.getLogger(EndeavourPublishEventSink.class);
  /**
   * Prepended to each warning this class logs, through the leading {} placeholder.
   */
  static final String LOG_PREFIX = "[endeavour-edpa-007] ";

  @Override
  public void accept(IMetricEvent iMetricEvent) {
    // The span is read before the id check, so it is fetched even for events that are then
    // dropped.
    Span span = Endeavour.getTracer().getCurrentSpan();
    String eventName = createEventNameFromId(iMetricEvent.getId());
    if (eventName == null) {
      return;
    }

    Attributes.Builder attributeBuilder = Attributes.newBuilder();
    Map<String, Object> annotations = iMetricEvent.getAnnotations();
    if (annotations.containsKey("entity_type")) {
      attributeBuilder.setAttribute(AttributeName.create("entity_type"),
        AttributeValue.stringAttributeValue(annotations.get("entity_type").toString()));
    }
    if (annotations.containsKey("client_type")) {
      attributeBuilder.setAttribute(AttributeName.create("client_type"),
        AttributeValue.stringAttributeValue(annotations.get("client_type").toString()));
    }
    if (annotations.containsKey("status")) {
      attributeBuilder.setAttribute(AttributeName.create("status"),
        AttributeValue.stringAttributeValue(annotations.get("status").toString()));
    }
    if (annotations.containsKey("anonymized_user_name")) {
      attributeBuilder.setAttribute(AttributeName.Standard.USER_NAME, AttributeValue.
        stringAttributeValue(annotations.get("anonymized_user_name").toString()));
    } else {
      m_logger.warn("{} could not get anonymized_user_name required for AnID calculation",
        LOG_PREFIX);
    }
    if (annotations.containsKey("domain_id")) {
      try {
        // The value may be any object, but its string form must parse as a long: for example,
        // Integer 42 or "42" gives 42L, while "abc" throws, logs two warnings and leaves the
        // attribute out.
        long domainId = Long.parseLong(annotations.get("domain_id").toString());
        attributeBuilder.setAttribute(AttributeName.Standard.DOMAIN_ID,
          AttributeValue.longAttributeValue(domainId));
      } catch (NumberFormatException e) {
        m_logger.warn("{} NumberFormatException while casting domain_id to long", LOG_PREFIX);
        m_logger.warn("{} could not get domain_id required for AnID calculation", LOG_PREFIX);
      }
    } else {
      m_logger.warn("{} could not get domain_id required for AnID calculation", LOG_PREFIX);
    }

    span.addEvent(eventName, attributeBuilder.build());
  }

  private String createEventNameFromId(String metricEventID) {
    // Matching is case-insensitive, so PUBLISH_DATASOURCE maps to publishing_datasource_complete,
    // and the id must be non-null because toLowerCase is called on it.
    switch (metricEventID.toLowerCase()) {
      case "publish_workbook":
        return "publishing_workbook_complete";
      case "publish_datasource":
        return "publishing_datasource_complete";
      case "update_extract":
        return "publishing_extract_complete";
    }
    return null;
  }
}
