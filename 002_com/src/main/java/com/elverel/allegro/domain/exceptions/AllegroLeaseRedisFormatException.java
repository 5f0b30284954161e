/*
 * Redis exception built from one message, so the parent's BAD_REQUEST defaults apply.
 */
package com.elverel.allegro.domain.exceptions;

public class AllegroLeaseRedisFormatException extends AllegroRedisException {

  public AllegroLeaseRedisFormatException(String msg) {
    super(msg);
  }
}
