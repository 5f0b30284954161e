/*
 * Explanation whose type is the constant "similar_users", carrying a list of integer user ids that
 * is stored and returned exactly as passed.
 */
package com.elverel.api.webclient.viewmodels.recommendations;

import java.util.List;

public class SimilarUsersExplanationViewModel implements IExplanationViewModel {
  private List<Integer> m_userIds;

  public SimilarUsersExplanationViewModel(List<Integer> userIds) {
    m_userIds = userIds;
  }

  @Override
  public String getType() {
    return "similar_users";
  }

  public List<Integer> getUserIds() {
    return m_userIds;
  }
}
