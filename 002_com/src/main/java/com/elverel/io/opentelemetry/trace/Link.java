package com.elverel.io.opentelemetry.trace;

import com.elverel.io.opentelemetry.common.Attributes;

/** A link from a span to another span's context, with attributes. */
public interface Link {
  SpanContext getContext();

  Attributes getAttributes();
}
