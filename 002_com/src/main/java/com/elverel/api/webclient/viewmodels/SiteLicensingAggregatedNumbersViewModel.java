/*
 * Immutable holder of seven per-site user counts across the three user types: total and used
 * counts for each type, plus a total of unlicensed users. The values are exposed as public final
 * fields. A second constructor produces a field-for-field duplicate of another instance.
 */
package com.elverel.api.webclient.viewmodels;

public class SiteLicensingAggregatedNumbersViewModel {

  /**
   * The fields are public and final, so readers access them directly and they cannot change after
   * construction.
   */
  public final long totalExplorerUsers;
  public final long totalCreatorUsers;
  public final long totalViewerUsers;
  public final long usedExplorerUsers;
  public final long usedCreatorUsers;
  public final long usedViewerUsers;
  public final long totalUnlicensedUsers;

  public SiteLicensingAggregatedNumbersViewModel(
      long totalExplorerUsers,
      long totalCreatorUsers,
      long totalViewerUsers,
      long usedExplorerUsers,
      long usedCreatorUsers,
      long usedViewerUsers,
      long totalUnlicensedUsers) {
    this.totalExplorerUsers = totalExplorerUsers;
    this.totalCreatorUsers = totalCreatorUsers;
    this.totalViewerUsers = totalViewerUsers;
    this.usedExplorerUsers = usedExplorerUsers;
    this.usedCreatorUsers = usedCreatorUsers;
    this.usedViewerUsers = usedViewerUsers;
    this.totalUnlicensedUsers = totalUnlicensedUsers;
  }

  /**
   * Copies all seven counts from copyFrom. Because the fields are primitive longs, the copy shares
   * no state with the source. A null copyFrom throws NullPointerException on the first field read.
   */
  public SiteLicensingAggregatedNumbersViewModel(SiteLicensingAggregatedNumbersViewModel copyFrom) {
    this.totalExplorerUsers = copyFrom.totalExplorerUsers;
    this.totalCreatorUsers = copyFrom.totalCreatorUsers;
    this.totalViewerUsers = copyFrom.totalViewerUsers;
    this.usedExplorerUsers = copyFrom.usedExplorerUsers;
    this.usedCreatorUsers = copyFrom.usedCreatorUsers;
    this.usedViewerUsers = copyFrom.usedViewerUsers;
    this.totalUnlicensedUsers = copyFrom.totalUnlicensedUsers;
  }
}
