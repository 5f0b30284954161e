/*
 * Immutable value object for a workbook update that holds two optional booleans, one for showing
 * tabs and one for showing the watermark. The nested Builder starts both fields empty, and each
 * setter wraps its argument in a present Optional. The build method passes both fields into the
 * private constructor, so any field that was never set stays empty.
 */
package com.elverel.domain.broadcast.vizhub;

import java.util.Optional;

final class AutoValue_VizhubWorkbookUpdate extends VizhubWorkbookUpdate {

  private final Optional<Boolean> showTabs;
  private final Optional<Boolean> showWatermark;

  private AutoValue_VizhubWorkbookUpdate(
      Optional<Boolean> showTabs,
      Optional<Boolean> showWatermark) {
    this.showTabs = showTabs;
    this.showWatermark = showWatermark;
  }

  @Override
  public Optional<Boolean> getShowTabs() {
    return showTabs;
  }

  @Override
  public Optional<Boolean> getShowWatermark() {
    return showWatermark;
  }

  @Override
  public String toString() {
    return "VizhubWorkbookUpdate{"
        + "showTabs=" + showTabs + ", "
        + "showWatermark=" + showWatermark
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The check matches the abstract type rather than this class, so any VizhubWorkbookUpdate
    // whose two getters return equal Optionals counts as equal.
    if (o instanceof VizhubWorkbookUpdate) {
      VizhubWorkbookUpdate that = (VizhubWorkbookUpdate) o;
      return (this.showTabs.equals(that.getShowTabs()))
          && (this.showWatermark.equals(that.getShowWatermark()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // The result is ((1 * 1000003) ^ showTabs hash) * 1000003 ^ showWatermark hash, and int
    // overflow wraps silently.
    h$ ^= this.showTabs.hashCode();
    h$ *= 1000003;
    h$ ^= this.showWatermark.hashCode();
    return h$;
  }

  static final class Builder extends VizhubWorkbookUpdate.Builder {
    /**
     * An empty Optional marks a setting the caller did not choose.
     */
    private Optional<Boolean> showTabs = Optional.empty();
    private Optional<Boolean> showWatermark = Optional.empty();
    Builder() {
    }
    @Override
    public VizhubWorkbookUpdate.Builder setShowTabs(boolean showTabs) {
      // The primitive argument is autoboxed, so the stored Optional is always present and never
      // holds null.
      this.showTabs = Optional.of(showTabs);
      return this;
    }
    @Override
    public VizhubWorkbookUpdate.Builder setShowWatermark(boolean showWatermark) {
      this.showWatermark = Optional.of(showWatermark);
      return this;
    }
    @Override
    public VizhubWorkbookUpdate build() {
      return new AutoValue_VizhubWorkbookUpdate(
          this.showTabs,
          this.showWatermark);
    }
  }

}
