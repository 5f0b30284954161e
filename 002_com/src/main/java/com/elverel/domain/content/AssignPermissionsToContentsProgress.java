package com.elverel.domain.content;

/**
 * Counts the contents whose permissions have been assigned so far and reports the percentage done
 * to an optional callback.
 */
class AssignPermissionsToContentsProgress {

  private final IProgressUpdateCallback m_callback;

  private final int m_totalItems;

  private int m_assignedItems = 0;

  public AssignPermissionsToContentsProgress(final int totalItems, final IProgressUpdateCallback callback) {
    m_totalItems = totalItems;
    m_callback = callback;
  }

  private int getPercentage() {
    // Nothing to assign counts as done.
    if (m_totalItems <= 0) {
      return 100;
    }
    return (int) Math.floor(((double) m_assignedItems / (double) m_totalItems) * 100);
  }

  public void incrementAssignedItems(final int assignedItems) {
    m_assignedItems += assignedItems;

    if (m_callback != null) {
      m_callback.onProgressUpdate(getPercentage());
    }
  }
}
