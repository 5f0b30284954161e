package com.elverel.catalog;

import com.apollographql.apollo.api.Error;

import java.util.List;

/**
 * The reply to one catalog query: its data, and the GraphQL errors the server reported.
 */
public interface IResponse<D> {
  D getData();

  List<Error> getErrors();
}
