package com.elverel.io.opentelemetry.context.propagation;

/** The propagators a process uses to carry context across its calls. */
public interface ContextPropagators {
  HttpTextFormat getHttpTextFormat();
}
