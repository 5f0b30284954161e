package com.elverel.io.opentelemetry.context.propagation;

import io.grpc.Context;
import java.util.List;
import javax.annotation.Nullable;

/** Writes a context into, and reads it from, the text fields (headers) of a carrier. */
public interface HttpTextFormat {

  /** The names of the fields this format writes. */
  List<String> fields();

  <C> void inject(Context context, @Nullable C carrier, Setter<C> setter);

  <C> Context extract(Context context, C carrier, Getter<C> getter);

  /** Puts a field into a carrier. */
  interface Setter<C> {
    void set(@Nullable C carrier, String key, String value);
  }

  /** Reads a field of a carrier; null when it has none. */
  interface Getter<C> {
    @Nullable
    String get(C carrier, String key);
  }
}
