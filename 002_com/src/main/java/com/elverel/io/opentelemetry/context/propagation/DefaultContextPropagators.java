/*
 * Combines the text formats given to the builder into one HttpTextFormat. build picks the result
 * by count: with none, a no-op format; with one, that format itself; with more, a
 * MultiHttpTextFormat. That format injects with every format in added order and passes the
 * extracted context from each format to the next. Its field list is the union of the formats'
 * fields.
 */
package com.elverel.io.opentelemetry.context.propagation;

import io.grpc.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Propagators made of the text formats added to the builder: injection runs each format in turn,
 * extraction runs each format on the context the previous one returned.
 */
public final class DefaultContextPropagators implements ContextPropagators {
  private final HttpTextFormat textFormat;

  @Override
  public HttpTextFormat getHttpTextFormat() {
    return textFormat;
  }

  public static Builder builder() {
    return new Builder();
  }

  private DefaultContextPropagators(HttpTextFormat textFormat) {
    this.textFormat = textFormat;
  }

  /** Collects the text formats. */
  public static final class Builder {
    /**
     * The order formats are added is the order they later inject and extract.
     */
    private final List<HttpTextFormat> textFormats = new ArrayList<>();

    public Builder addHttpTextFormat(HttpTextFormat textFormat) {
      textFormats.add(Objects.requireNonNull(textFormat, "textFormat"));
      return this;
    }

    public DefaultContextPropagators build() {
      if (textFormats.isEmpty()) {
        // The shared no-op format writes nothing and returns the context it is given.
        return new DefaultContextPropagators(NoopHttpTextFormat.INSTANCE);
      }
      if (textFormats.size() == 1) {
        return new DefaultContextPropagators(textFormats.get(0));
      }
      // A copy, so adding formats to the builder after build does not change propagators already
      // built.
      return new DefaultContextPropagators(new MultiHttpTextFormat(new ArrayList<>(textFormats)));
    }
  }

  private static final class MultiHttpTextFormat implements HttpTextFormat {
    private final List<HttpTextFormat> textFormats;
    private final List<String> fields;

    MultiHttpTextFormat(List<HttpTextFormat> textFormats) {
      this.textFormats = textFormats;
      // Keeps each field name once, in first-seen order: formats with fields [a, b] and [b, c]
      // give [a, b, c].
      Set<String> all = new LinkedHashSet<>();
      textFormats.forEach(f -> all.addAll(f.fields()));
      this.fields = Collections.unmodifiableList(new ArrayList<>(all));
    }

    @Override
    public List<String> fields() {
      return fields;
    }

    @Override
    public <C> void inject(Context context, C carrier, Setter<C> setter) {
      for (HttpTextFormat f : textFormats) {
        f.inject(context, carrier, setter);
      }
    }

    @Override
    public <C> Context extract(Context context, C carrier, Getter<C> getter) {
      // Each format starts from the context the previous one returned, so the result of the last
      // format is what the caller gets.
      for (HttpTextFormat f : textFormats) {
        context = f.extract(context, carrier, getter);
      }
      return context;
    }
  }

  private static final class NoopHttpTextFormat implements HttpTextFormat {
    /**
     * Stateless, so one instance serves every empty builder.
     */
    private static final NoopHttpTextFormat INSTANCE = new NoopHttpTextFormat();

    @Override
    public List<String> fields() {
      return Collections.emptyList();
    }

    @Override
    public <C> void inject(Context context, C carrier, Setter<C> setter) {}

    @Override
    public <C> Context extract(Context context, C carrier, Getter<C> getter) {
      return context;
    }
  }
}
