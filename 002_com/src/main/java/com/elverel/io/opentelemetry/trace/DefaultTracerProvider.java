package com.elverel.io.opentelemetry.trace;

/** The provider used while no SDK is installed: every tracer is the {@link DefaultTracer}. */
public final class DefaultTracerProvider implements TracerProvider {
  private static final TracerProvider INSTANCE = new DefaultTracerProvider();

  public static TracerProvider getInstance() {
    return INSTANCE;
  }

  @Override
  public Tracer get(String instrumentationName) {
    return DefaultTracer.getInstance();
  }

  @Override
  public Tracer get(String instrumentationName, String instrumentationVersion) {
    return DefaultTracer.getInstance();
  }

  private DefaultTracerProvider() {}
}
