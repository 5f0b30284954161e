package com.elverel.io.opentelemetry.sdk.trace.export;

import com.elverel.io.opentelemetry.sdk.trace.data.SpanData;
import java.util.Collection;

/** Sends ended spans somewhere. */
public interface SpanExporter {

  /** The outcome of an export. */
  enum ResultCode {
    SUCCESS,
    FAILURE
  }

  ResultCode export(Collection<SpanData> spans);

  ResultCode flush();

  void shutdown();
}
