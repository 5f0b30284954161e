package com.elverel.domain.solr.exception;

/**
 * Thrown when Solr refuses an update because the document changed since it was read (a version
 * conflict); the update may be retried.
 */
public class VersionConflictException extends RuntimeException {

  public VersionConflictException(String message, Throwable cause) {
    super(message, cause);
  }
}
