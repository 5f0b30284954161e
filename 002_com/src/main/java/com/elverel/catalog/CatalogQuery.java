/*
 * Base for Apollo queries against the catalog whose data needs no wrapping, so the data type and
 * the wrapped data type are the same. Every parse overload ends in SimpleOperationResponseParser
 * with this query, which reads the reply through the subclass's response field mapper. Every
 * composeRequestBody overload ends in OperationRequestBodyComposer. Overloads that take no scalar
 * adapters use ScalarTypeAdapters.DEFAULT.
 */
package com.elverel.catalog;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;

/**
 * The parts of an Apollo query that are the same for every catalog query: parsing a reply and
 * composing the request body. A query class supplies its document, variables and mapper.
 */
public abstract class CatalogQuery<D extends Operation.Data, V extends Operation.Variables> implements Query<D, D, V> {

  @Override
  public D wrapData(D data) {
    // Identity, because D serves as both the data and the wrapped data in Query<D, D, V>.
    return data;
  }

  @Override
  @NotNull
  public Response<D> parse(@NotNull BufferedSource source, @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  @NotNull
  public Response<D> parse(@NotNull BufferedSource source) throws IOException {
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  @NotNull
  public Response<D> parse(@NotNull ByteString byteString, @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Copies the bytes into an okio Buffer so that the BufferedSource overload does the parsing.
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override
  @NotNull
  public Response<D> parse(@NotNull ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  @NotNull
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  @Override
  @NotNull
  public ByteString composeRequestBody(@NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // Defaults to no automatic persisted queries and includes the query document, so the full
    // query text is sent.
    return composeRequestBody(false, true, scalarTypeAdapters);
  }

  @Override
  @NotNull
  public ByteString composeRequestBody() {
    return composeRequestBody(ScalarTypeAdapters.DEFAULT);
  }
}
