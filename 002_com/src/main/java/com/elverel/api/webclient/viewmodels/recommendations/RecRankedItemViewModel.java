package com.elverel.api.webclient.viewmodels.recommendations;

import java.util.Map;

/**
 * {@code RecRankedItemViewModel} Contains each of the individual ranked views
 * within a {@link RecRankedListViewModel}.
 */
public class RecRankedItemViewModel {

  /**
   * The name of the view.
   */
  private String m_name;
  /**
   * The rank of the view.
   */
  private String m_rank;
  /**
   * The id of the view.
   */
  private String m_id;
  /**
   * Other details about the view.
   */
  private Map<String, String> m_details;

  /**
   * Instantiate a {@code RecRankedItemViewModel} object.
   * @param name
   *          The name of the view.
   * @param rank
   *          The rank of the view.
   * @param id
   *          The id of the view.
   * @param details
   *          Other details about the view.
   */
  public RecRankedItemViewModel(String name, String rank, String id,
      Map<String, String> details) {
    m_name = name;
    // Rank is kept as text, so a string comparison puts "10" before "9". Parse it before sorting.
    m_rank = rank;
    m_id = id;
    // The details map is stored and returned as passed, so the caller's later changes show here.
    m_details = details;
  }

  public String getName() {
    return m_name;
  }

  public String getRank() {
    return m_rank;
  }

  public String getId() {
    return m_id;
  }

  public Map<String, String> getDetails() {
    return m_details;
  }

}
