package com.elverel.domain.solr.exception;

/**
 * Thrown while building a search document when an entity it refers to no longer exists, so the
 * document is left out.
 */
public class EntityGoneException extends RuntimeException {

  public EntityGoneException(String entityId) {
    super("Entity is gone: " + entityId);
  }
}
