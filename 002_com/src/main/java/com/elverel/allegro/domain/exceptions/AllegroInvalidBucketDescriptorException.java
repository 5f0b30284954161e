/*
 * Redis exception carrying the REDIS_INVALID_DESCRIPTOR_ERROR code. The one-argument constructor
 * uses the same text as both the logged message and the client message.
 */
package com.elverel.allegro.domain.exceptions;

import com.elverel.allegro.api.v1.model.AllegroApiErrorCode;

public class AllegroInvalidBucketDescriptorException extends AllegroRedisException {

  public AllegroInvalidBucketDescriptorException(String msg, String clientMessage) {
    super(msg, clientMessage, AllegroApiErrorCode.REDIS_INVALID_DESCRIPTOR_ERROR);
  }

  public AllegroInvalidBucketDescriptorException(String msg) {
    this(msg, msg);
  }
}
