package com.elverel.domain.content.dataroles.model;

/**
 * This class represents a match between value concept signature and value.
 * It combines within itself the following data:
 * - A value.
 * - The value concept signature from which the value match was matched against.
 * - A matching weight.
 */
public class ValueMatch {

  private final Value m_value;
  private final Double m_weight;
  private final ValueConcept m_valueConcept;
  private final ValueConceptsSignature m_valueConceptsSignature;

  /**
   * Nothing here is checked, so any field may be null. A null weight throws NullPointerException
   * only when a caller unboxes getWeight().
   */
  public ValueMatch(final Value value, final Double weight, final ValueConcept valueConcept, final ValueConceptsSignature vcSignature) {
    m_value = value;
    m_weight = weight;
    m_valueConcept = valueConcept;
    m_valueConceptsSignature = vcSignature;
  }

  public Value getValue() {
    return m_value;
  }

  /**
   * Boxed Double so that a match can carry no weight. Compare with equals or unbox after a null
   * check.
   */
  public Double getWeight() {
    return m_weight;
  }

  public ValueConceptsSignature getValueConceptSignature() {
    return m_valueConceptsSignature;
  }

  public ValueConcept getValueConcept() {
    return m_valueConcept;
  }
}
