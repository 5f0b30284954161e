package com.elverel.domain.broadcast.vizhub;

import com.google.auto.value.AutoValue;

import java.util.Optional;

/**
 * A set of properties and their desired values after a workbook update has been executed.
 * Not all properties of a Vizhub workbook are listed.
 */
@AutoValue
public abstract class VizhubWorkbookUpdate {

  /**
   * Whether to display sheet tabs on the viz
   */
  public abstract Optional<Boolean> getShowTabs();

  /**
   * Whether to display a watermark on the viz
   */
  public abstract Optional<Boolean> getShowWatermark();

  /**
   * With nothing set, both fields are empty, and updateWorkbook keeps the workbook's current
   * values for them.
   */
  public static Builder newBuilder() {
    return new AutoValue_VizhubWorkbookUpdate.Builder();
  }

  /**
   * Builder used to build the state of a vizhub workbook update
   */
  @AutoValue.Builder
  public abstract static class Builder {
    /**
     * Takes a primitive, so a set value can never be null. Setting it again keeps the last value.
     */
    public abstract Builder setShowTabs(boolean showTabs);

    public abstract Builder setShowWatermark(boolean showWatermark);

    public abstract VizhubWorkbookUpdate build();

  }

}
