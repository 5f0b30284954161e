package com.elverel.io.opentelemetry.exporters.service;

import com.elverel.endeavour.client.impl.Pipeline;
import com.elverel.endeavour.client.impl.SpanModel;
import com.elverel.io.opentelemetry.sdk.trace.data.SpanData;
import com.elverel.io.opentelemetry.sdk.trace.export.SpanExporter;
import java.util.Collection;
import java.util.Objects;

/**
 * Exports ended spans into the endeavour events pipeline, which queues, filters, batches and posts
 * them to the service. Fails while the pipeline is not running.
 */
public final class EndeavourServiceSpanExporter implements SpanExporter {
  private final Pipeline pipeline;

  public EndeavourServiceSpanExporter(Pipeline pipeline) {
    this.pipeline = Objects.requireNonNull(pipeline, "pipeline");
  }

  @Override
  public ResultCode export(Collection<SpanData> spans) {
    if (!pipeline.isRunning()) {
      return ResultCode.FAILURE;
    }
    for (SpanData span : spans) {
      pipeline.process(new SpanModel(span));
    }
    return ResultCode.SUCCESS;
  }

  @Override
  public ResultCode flush() {
    return ResultCode.SUCCESS;
  }

  @Override
  public void shutdown() {
    pipeline.shutdown();
  }
}
