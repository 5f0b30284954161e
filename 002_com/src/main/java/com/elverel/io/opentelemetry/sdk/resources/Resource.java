package com.elverel.io.opentelemetry.sdk.resources;

import com.elverel.io.opentelemetry.common.AttributeValue;
import com.elverel.io.opentelemetry.common.Attributes;
import java.util.Objects;
import javax.annotation.concurrent.Immutable;

/** The entity that produces telemetry (process, product, machine), described by attributes. */
@Immutable
public final class Resource {
  private static final Resource EMPTY = new Resource(Attributes.empty());

  private final Attributes attributes;

  private Resource(Attributes attributes) {
    this.attributes = attributes;
  }

  public static Resource getEmpty() {
    return EMPTY;
  }

  public static Resource create(Attributes attributes) {
    return new Resource(Objects.requireNonNull(attributes, "attributes"));
  }

  public Attributes getAttributes() {
    return attributes;
  }

  /**
   * A resource with the attributes of both; where both have an attribute, the value of this
   * resource is kept. A null other returns this resource.
   */
  public Resource merge(Resource other) {
    if (other == null) {
      return this;
    }
    Attributes.Builder builder = Attributes.newBuilder();
    other.attributes.forEach((name, value) -> builder.setAttribute(name, value));
    // The builder keeps the last value given for a name, so this resource's values win.
    attributes.forEach((name, value) -> builder.setAttribute(name, value));
    return new Resource(builder.build());
  }

  @Override
  public boolean equals(Object o) {
    return o == this || (o instanceof Resource && attributes.equals(((Resource) o).attributes));
  }

  @Override
  public int hashCode() {
    return attributes.hashCode();
  }

  @Override
  public String toString() {
    return "Resource{attributes=" + attributes + "}";
  }
}
