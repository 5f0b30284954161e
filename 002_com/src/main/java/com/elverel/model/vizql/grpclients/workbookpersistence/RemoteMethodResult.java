package com.elverel.model.vizql.grpclients.workbookpersistence;

import io.grpc.Status;

import java.util.Optional;

/**
 * Communicate sanitized status and result from Remote
 * procedure.
 *
 * This class doesn't handle a null result value.
 */
public class RemoteMethodResult<T> {
  public static class Builder<U> {
    private Optional<U> m_result;
    private Status m_status;

    public static <V> Builder<V> newBuilder() {
      return new Builder<V>();
    }

    public RemoteMethodResult<U> build() {
      return new RemoteMethodResult<U>(
          m_status, m_result);
    }

    public Builder() {
      m_result = Optional.empty();
      // UNKNOWN until setStatus is called, so a result built without a status never reads as OK.
      m_status = Status.UNKNOWN;
    }

    public Builder<U> setStatus(Status s) {
      m_status = s;
      return this;
    }

    /**
     * Note: does not accept null results.
     */
    public Builder<U> setResult(U result) {
      // Optional.of throws NullPointerException on null, so a null result fails here, not at
      // build.
      m_result = Optional.of(result);
      return this;
    }
  }

  public final Status status;
  public final Optional<T> result;

  /**
   * The Optional is stored as given; pass Optional.empty(), not null, when there is no result.
   */
  public RemoteMethodResult(Status s, Optional<T> r) {
    status = s;
    result = r;
  }
}
