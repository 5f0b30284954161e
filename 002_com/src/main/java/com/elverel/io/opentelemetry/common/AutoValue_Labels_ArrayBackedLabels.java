package com.elverel.io.opentelemetry.common;

import java.util.List;

/**
 * The value class of {@link Labels.ArrayBackedLabels} (the form the AutoValue processor gives it;
 * that processor is not part of the build): its data, compared by content.
 */
final class AutoValue_Labels_ArrayBackedLabels extends Labels.ArrayBackedLabels {
  private final List<Object> data;

  AutoValue_Labels_ArrayBackedLabels(List<Object> data) {
    if (data == null) {
      throw new NullPointerException("Null data");
    }
    this.data = data;
  }

  @Override
  List<Object> data() {
    return data;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    return o instanceof Labels.ArrayBackedLabels && data.equals(((Labels.ArrayBackedLabels) o).data());
  }

  @Override
  public int hashCode() {
    return data.hashCode() ^ 1000003;
  }
}
