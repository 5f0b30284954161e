package com.elverel.domain.online.sitemetadata;

import com.vallalor.zeus.domain.ZeusError;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

/**
 * An error which occurred while interacting with the Zeus service.
 */
public class ZeusException extends DomainException {
  private final String m_message;

  /**
   * @param errors The errors we received from the Zeus API. Should be empty if there were no errors.
   */
  public ZeusException(String message, Collection<ZeusError> errors) {
    // The built text is kept in m_message and shown through toString; it is not passed to the
    // superclass.
    super(CommonErrorCode.NONE);

    // E.g. "Response contained errors; errors=[E1: bad, E2: worse]"; an empty collection gives
    // "errors=[]". errors must not be null.
    m_message = message + "; errors=" + errors.stream()
        .map(e -> String.format("%s: %s", e.getCode(), e.getMessage()))
        .collect(Collectors.joining(", ", "[", "]"));
  }

  public ZeusException(String message) {
    this(message, Collections.emptyList());
  }

  @Override
  public String toString() {
    return "ZeusException: " + m_message;
  }
}
