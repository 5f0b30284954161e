/*
 * Tracks how far a project deletion has got and reports it as a whole-number percentage to an
 * optional callback whenever more items are counted.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.IProgressUpdateCallback;

class DeleteProjectProgress {

  private final IProgressUpdateCallback m_callback;

  private final int m_totalItems;

  private int m_deletedItems = 0;

  public DeleteProjectProgress(final int totalItems, final IProgressUpdateCallback callback) {
    m_totalItems = totalItems;
    m_callback = callback;
  }

  /**
   * Rounds down, so 3 deleted of 7 gives 42.857 and reports 42.
   */
  private int getPercentage() {
    return (int) Math.floor(((double) m_deletedItems / (double) m_totalItems) * 100);
  }

  /**
   * The argument is added to a running count, so pass only the newly deleted items. Without a
   * callback the count still grows.
   */
  public void incrementDeletedItems(final int deletedItems) {
    m_deletedItems += deletedItems;

    if (m_callback != null) {
      m_callback.onProgressUpdate(getPercentage());
    }
  }

}
