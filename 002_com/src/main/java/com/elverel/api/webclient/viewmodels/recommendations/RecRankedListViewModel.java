package com.elverel.api.webclient.viewmodels.recommendations;

import java.util.Collection;

/**
 * Groups ranked items under a type and an identifier.
 */
public class RecRankedListViewModel {

  /**
   * The type of the recommended list.
   */
  private String m_type;
  /**
   * A unique identifier for the list.
   */
  private String m_uuid;
  /**
   * Items (views) within the recommended list.
   */
  private Collection<RecRankedItemViewModel> m_rankedItems;

  /**
   * Instantiate a {@code RecRankedListViewModel} object.
   * @param type
   *          The type of the recommendation.
   * @param uuid
   *          The UUID for the recommendation.
   * @param rankedItems
   *          The collection of ranked items within the recommendation.
   */
  public RecRankedListViewModel(String type, String uuid,
      Collection<RecRankedItemViewModel> rankedItems) {
    m_type = type;
    m_uuid = uuid;
    // Stored and returned as passed. Item order is whatever the given collection type preserves.
    m_rankedItems = rankedItems;
  }

  public String getUuid() {
    return m_uuid;
  }

  public String getType() {
    return m_type;
  }

  public Collection<RecRankedItemViewModel> getRankedItems() {
    return m_rankedItems;
  }

}
