/*
 * Holds the datasourceExtractInfo fragment: a datasource's type name and ID, whether it has
 * extracts, and when they were last updated. Mapper reads these four fields from a reader
 * positioned on the datasource object, and marshaller() writes them back in the same order. Both
 * index into $responseFields, so the array, the reads and the writes must change together.
 */
package com.elverel.catalog.fragment;

import com.apollographql.apollo.api.GraphqlFragment;
import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.InputFieldWriter;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;
import com.elverel.catalog.type.CustomType;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The extract facts of a datasource: whether it has extracts and when they were last updated.
 */
public class DatasourceExtractInfo implements GraphqlFragment {
  /**
   * Entries 0 and 1 are required; entries 2 and 3 are marked optional, matching the nullable
   * fields below.
   */
  static final ResponseField[] $responseFields = {
    ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forBoolean("hasExtracts", "hasExtracts", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forCustomType("extractLastUpdateTime", "extractLastUpdateTime", null, true, CustomType.DATETIME, Collections.<ResponseField.Condition>emptyList())
  };

  /**
   * Text that a query document must carry when it spreads this fragment; its field list matches
   * $responseFields.
   */
  public static final String FRAGMENT_DEFINITION = "fragment datasourceExtractInfo on Datasource {\n"
      + "  __typename\n"
      + "  id\n"
      + "  hasExtracts\n"
      + "  extractLastUpdateTime\n"
      + "}";

  @NotNull
  final String __typename;

  @NotNull
  final String id;

  /**
   * Three states: true, false, or null when the server sent no value.
   */
  @Nullable
  final Boolean hasExtracts;

  /**
   * Kept as Object because its runtime type is whatever the client's adapter for the DATETIME
   * scalar produces; null when absent.
   */
  @Nullable
  final Object extractLastUpdateTime;

  /**
   * Only __typename and id are checked; the two optional values are stored as given, null
   * included.
   */
  public DatasourceExtractInfo(@NotNull String __typename, @NotNull String id, @Nullable Boolean hasExtracts, @Nullable Object extractLastUpdateTime) {
    this.__typename = Utils.checkNotNull(__typename, "__typename == null");
    this.id = Utils.checkNotNull(id, "id == null");
    this.hasExtracts = hasExtracts;
    this.extractLastUpdateTime = extractLastUpdateTime;
  }

  @NotNull
  public String __typename() {
    return this.__typename;
  }

  @NotNull
  public String id() {
    return this.id;
  }

  @Nullable
  public Boolean hasExtracts() {
    return this.hasExtracts;
  }

  @Nullable
  public Object extractLastUpdateTime() {
    return this.extractLastUpdateTime;
  }

  @Override
  public ResponseFieldMarshaller marshaller() {
    return new ResponseFieldMarshaller() {
      @Override
      public void marshal(ResponseWriter writer) {
        writer.writeString($responseFields[0], DatasourceExtractInfo.this.__typename);
        writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], DatasourceExtractInfo.this.id);
        // A null hasExtracts is written as a JSON null.
        writer.writeBoolean($responseFields[2], DatasourceExtractInfo.this.hasExtracts);
        writer.writeCustom((ResponseField.CustomTypeField) $responseFields[3], DatasourceExtractInfo.this.extractLastUpdateTime);
      }
    };
  }

  @Override
  public String toString() {
    return "DatasourceExtractInfo{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "hasExtracts=" + hasExtracts + ", " + "extractLastUpdateTime=" + extractLastUpdateTime + "}";
  }

  /**
   * Null-safe value equality over all four fields through Objects.equals, consistent with hashCode
   * below; extractLastUpdateTime compares with its own class's equals.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof DatasourceExtractInfo)) {
      return false;
    }
    DatasourceExtractInfo that = (DatasourceExtractInfo) o;
    return java.util.Objects.equals(this.__typename, that.__typename)
        && java.util.Objects.equals(this.id, that.id)
        && java.util.Objects.equals(this.hasExtracts, that.hasExtracts)
        && java.util.Objects.equals(this.extractLastUpdateTime, that.extractLastUpdateTime);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(__typename, id, hasExtracts, extractLastUpdateTime);
  }

  public static final class Mapper implements ResponseFieldMapper<DatasourceExtractInfo> {
    @Override
    public DatasourceExtractInfo map(ResponseReader reader) {
      final String __typename = reader.readString($responseFields[0]);
      // The cast assumes the client's ID adapter yields a String.
      final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
      final Boolean hasExtracts = reader.readBoolean($responseFields[2]);
      // The (Object) cast changes nothing; the value keeps whatever type the DATETIME adapter
      // returned.
      final Object extractLastUpdateTime = (Object) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[3]);
      return new DatasourceExtractInfo(__typename, id, hasExtracts, extractLastUpdateTime);
    }
  }
}
