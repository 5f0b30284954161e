package com.elverel.allegro.domain.exceptions;

import com.elverel.allegro.api.v1.model.AllegroApiErrorCode;

/**
 * Distinction between thrown message and client message. Client message is the
 * message that is shown to the end-user of the application. The other
 * one is more of a general thrown error message that can be logged
 * when an exception is thrown.
 */
public class AllegroPostgresException extends Exception {

  private String clientMessage;
  private AllegroApiErrorCode clientErrorCode;

  /**
   * Shows msg to the client and reports BAD_REQUEST.
   */
  public AllegroPostgresException(String msg) {
    this(msg, msg, AllegroApiErrorCode.BAD_REQUEST);
  }

  public AllegroPostgresException(String msg,
                                  String clientMessage,
                                  AllegroApiErrorCode clientErrorCode) {
    // Only msg reaches getMessage(). The client message and error code are kept apart.
    super(msg);
    this.clientErrorCode = clientErrorCode;
    this.clientMessage = clientMessage;
  }

  /**
   * Shows msg to the client under the given code.
   */
  public AllegroPostgresException(String msg, AllegroApiErrorCode clientErrorCode) {
    this(msg, msg, clientErrorCode);
  }

  public String getClientMessage() {
    return clientMessage;
  }

  public AllegroApiErrorCode getClientErrorCode() {
    return clientErrorCode;
  }
}
