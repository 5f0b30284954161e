/*
 * One recommended object, made of its id and type strings, an optional Double score, and an
 * explanation of why it was recommended. All four are set once in the constructor and read through
 * getters.
 */
package com.elverel.api.webclient.viewmodels.recommendations;

public class RecObjectViewModel {
  private final String m_objectId;
  private final String m_objectType;
  private final Double m_score;
  private final IExplanationViewModel m_explanation;

  public RecObjectViewModel(String objectId, String objectType, Double score, IExplanationViewModel explanation) {
    m_objectId = objectId;
    m_objectType = objectType;
    m_score = score;
    m_explanation = explanation;
  }

  /**
   * Score-less form that delegates with a null score, so getScore returns null for objects built
   * this way.
   */
  public RecObjectViewModel(String objectId, String objectType, IExplanationViewModel explanation) {
    this(objectId, objectType, null, explanation);
  }

  public String getObjectId() { return m_objectId; }

  public String getObjectType() { return m_objectType; }

  public Double getScore() { return m_score; }

  public IExplanationViewModel getExplanation() { return m_explanation; }
}
