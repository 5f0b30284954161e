package com.elverel.api.webclient.viewmodels;

/**
 * Whether a workbook is refreshable (true) or not (false).
 */
public class IsWorkbookRefreshableViewModel {
  /**
   * Public final field, serialized under the name refreshable.
   */
  public final boolean refreshable;

  public IsWorkbookRefreshableViewModel(boolean refreshable) {
    this.refreshable = refreshable;
  }
}
