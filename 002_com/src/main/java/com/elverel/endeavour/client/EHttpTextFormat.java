/*
 * Adapts an implementation HttpTextFormat to the API interface. The fields call is passed straight
 * through. For inject and extract, the caller's API Setter or Getter is wrapped in SetterImpl or
 * GetterImpl so the implementation can call back into it, while the gRPC Context and the carrier
 * pass through unchanged.
 */
package com.elverel.endeavour.client;

import io.grpc.Context;
import io.opentelemetry.context.propagation.HttpTextFormat;

import java.util.List;

import javax.annotation.Nullable;

public class EHttpTextFormat implements HttpTextFormat {

  private com.elverel.io.opentelemetry.context.propagation.HttpTextFormat impl;
  public EHttpTextFormat(com.elverel.io.opentelemetry.context.propagation.HttpTextFormat impl) {
    this.impl = impl;
  }

  @Override
  public List<String> fields() {
    return this.impl.fields();
  }

  @Override
  public <C> void inject(Context context, @Nullable C carrier, Setter<C> setter) {
    this.impl.inject(context, carrier, new SetterImpl<C>(setter));
  }

  @Override
  public <C> Context extract(Context context, C carrier, Getter<C> getter) {
    return this.impl.extract(context, carrier, new GetterImpl<C>(getter));
  }

  /**
   * Forwards each implementation set call to the caller's API setter with the same carrier, key
   * and value.
   */
  class SetterImpl<C> implements com.elverel.io.opentelemetry.context.propagation.HttpTextFormat.Setter<C> {
    private Setter<C> impl;

    SetterImpl(Setter<C> impl) {
      this.impl = impl;
    }

    @Override
    public void set(@Nullable C carrier, String key, String value) {
      this.impl.set(carrier, key, value);
    }
  }

  /**
   * Forwards each lookup to the caller's API getter and returns its result unchanged, null
   * included.
   */
  class GetterImpl<C> implements com.elverel.io.opentelemetry.context.propagation.HttpTextFormat.Getter<C> {
    private Getter<C> impl;

    GetterImpl(Getter<C> impl) {
      this.impl = impl;
    }

    @Nullable
    @Override
    public String get(C carrier, String key) {
      return this.impl.get(carrier, key);
    }
  }
}
