/*
 * Holds the data quality warning settings for a linked task step: a message, an optional include
 * choice and a high-visibility flag. The constructor sets each final field once, and each getter
 * returns its field unchanged.
 */
package com.elverel.domain.linkedtasks;

import java.util.Optional;

/**
 * DTO for DQW params used in creation, and updation of linked task
 */
public class DQWParams {
  private final String m_dqwMessage;
  /**
   * Optional lets a caller tell an unset include choice (empty) apart from an explicit true or
   * false; the constructor does not check for null, so a null passed in is returned as null.
   */
  private final Optional<Boolean> m_shouldIncludeDQW;
  private final boolean m_shouldEnableDQWHighVisibility;

  public DQWParams(String dqwMessage,
                   Optional<Boolean> shouldIncludeDQW,
                   boolean shouldEnableDQWHighVisibility) {
    m_dqwMessage = dqwMessage;
    m_shouldIncludeDQW = shouldIncludeDQW;
    m_shouldEnableDQWHighVisibility = shouldEnableDQWHighVisibility;
  }

  public String getDQWMessage() {
    return m_dqwMessage;
  }

  public Optional<Boolean> getShouldIncludeDQW() {
    return m_shouldIncludeDQW;
  }

  public boolean getShouldEnableDQWHighVisibility() {
    return m_shouldEnableDQWHighVisibility;
  }
}
