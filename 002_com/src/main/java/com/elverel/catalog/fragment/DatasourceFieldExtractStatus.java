/*
 * Holds the datasourceFieldExtractStatus fragment, read from a datasource field object: its type
 * name and, through remoteField, the extract facts of the datasource that the remote field belongs
 * to. The data forms a three-level chain, DatasourceFieldExtractStatus to RemoteField to
 * Datasource, and each level has its own $responseFields, Mapper and marshaller. Mapping runs top
 * down, with each Mapper handing the nested JSON object to the next level's Mapper, and
 * marshalling follows the same path. Both links in the chain are optional, so a caller must check
 * remoteField() and then datasource() for null before reading extract facts.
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
 * The extract facts of the datasource behind a datasource field's remote field.
 */
public class DatasourceFieldExtractStatus implements GraphqlFragment {
  /**
   * remoteField is marked optional, so a reply may leave it null.
   */
  static final ResponseField[] $responseFields = {
    ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forObject("remoteField", "remoteField", null, true, Collections.<ResponseField.Condition>emptyList())
  };

  /**
   * Must be carried by any document that spreads this fragment; the nesting here matches the
   * RemoteField and Datasource classes below.
   */
  public static final String FRAGMENT_DEFINITION = "fragment datasourceFieldExtractStatus on DatasourceField {\n"
      + "  __typename\n"
      + "  remoteField {\n"
      + "    __typename\n"
      + "    datasource {\n"
      + "      __typename\n"
      + "      id\n"
      + "      hasExtracts\n"
      + "      extractLastUpdateTime\n"
      + "    }\n"
      + "  }\n"
      + "}";

  @NotNull
  final String __typename;

  /**
   * Null when the reply had no remote field; this fragment then gives no extract facts at all.
   */
  @Nullable
  final RemoteField remoteField;

  public DatasourceFieldExtractStatus(@NotNull String __typename, @Nullable RemoteField remoteField) {
    this.__typename = Utils.checkNotNull(__typename, "__typename == null");
    this.remoteField = remoteField;
  }

  @NotNull
  public String __typename() {
    return this.__typename;
  }

  @Nullable
  public RemoteField remoteField() {
    return this.remoteField;
  }

  @Override
  public ResponseFieldMarshaller marshaller() {
    return new ResponseFieldMarshaller() {
      @Override
      public void marshal(ResponseWriter writer) {
        writer.writeString($responseFields[0], DatasourceFieldExtractStatus.this.__typename);
        // A missing remote field is written as null instead of calling its marshaller.
        writer.writeObject($responseFields[1], DatasourceFieldExtractStatus.this.remoteField != null ? DatasourceFieldExtractStatus.this.remoteField.marshaller() : null);
      }
    };
  }

  @Override
  public String toString() {
    return "DatasourceFieldExtractStatus{" + "__typename=" + __typename + ", " + "remoteField=" + remoteField + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof DatasourceFieldExtractStatus)) {
      return false;
    }
    DatasourceFieldExtractStatus that = (DatasourceFieldExtractStatus) o;
    return java.util.Objects.equals(this.__typename, that.__typename)
        && java.util.Objects.equals(this.remoteField, that.remoteField);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(__typename, remoteField);
  }

  /**
   * One RemoteField.Mapper per instance, reused on every call; it keeps no per-item state.
   */
  public static final class Mapper implements ResponseFieldMapper<DatasourceFieldExtractStatus> {
    final RemoteField.Mapper remoteFieldFieldMapper = new RemoteField.Mapper();

    @Override
    public DatasourceFieldExtractStatus map(ResponseReader reader) {
      final String __typename = reader.readString($responseFields[0]);
      // readObject steps into the nested remoteField object and runs the ObjectReader only when
      // that object is present; a JSON null yields null.
      final RemoteField remoteField = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<RemoteField>() {
        @Override
        public RemoteField read(ResponseReader reader) {
          return remoteFieldFieldMapper.map(reader);
        }
      });
      return new DatasourceFieldExtractStatus(__typename, remoteField);
    }
  }

  /**
   * The remote field behind a datasource field, reduced to its type name and the datasource that
   * owns it.
   */
  public static class RemoteField {
    /**
     * Same layout as the outer array: index 0 is a required string, index 1 an optional object.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("datasource", "datasource", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final Datasource datasource;

    /**
     * Only __typename is checked; datasource may be null.
     */
    public RemoteField(@NotNull String __typename, @Nullable Datasource datasource) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.datasource = datasource;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public Datasource datasource() {
      return this.datasource;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], RemoteField.this.__typename);
          writer.writeObject($responseFields[1], RemoteField.this.datasource != null ? RemoteField.this.datasource.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      return "RemoteField{" + "__typename=" + __typename + ", " + "datasource=" + datasource + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof RemoteField)) {
        return false;
      }
      RemoteField that = (RemoteField) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.datasource, that.datasource);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, datasource);
    }

    /**
     * Maps one remoteField object and steps into its datasource object, the same way the outer
     * Mapper steps into remoteField.
     */
    public static final class Mapper implements ResponseFieldMapper<RemoteField> {
      final Datasource.Mapper datasourceFieldMapper = new Datasource.Mapper();

      @Override
      public RemoteField map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Datasource datasource = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<Datasource>() {
          @Override
          public Datasource read(ResponseReader reader) {
            return datasourceFieldMapper.map(reader);
          }
        });
        return new RemoteField(__typename, datasource);
      }
    }
  }

  /**
   * A datasource's extract facts. It has the same four fields as DatasourceExtractInfo but is a
   * separate class, so a Datasource never equals a DatasourceExtractInfo even when the values
   * match.
   */
  public static class Datasource {
    /**
     * Mapper and marshaller() use these indexes directly; 0 and 1 are required, 2 and 3 optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("hasExtracts", "hasExtracts", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("extractLastUpdateTime", "extractLastUpdateTime", null, true, CustomType.DATETIME, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String id;

    /**
     * true, false, or null when the server reported no value.
     */
    @Nullable
    final Boolean hasExtracts;

    /**
     * Runtime type is set by the client's DATETIME adapter; null when absent.
     */
    @Nullable
    final Object extractLastUpdateTime;

    /**
     * Null checks cover only __typename and id, so a reply missing either fails here.
     */
    public Datasource(@NotNull String __typename, @NotNull String id, @Nullable Boolean hasExtracts, @Nullable Object extractLastUpdateTime) {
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

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], Datasource.this.__typename);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], Datasource.this.id);
          writer.writeBoolean($responseFields[2], Datasource.this.hasExtracts);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[3], Datasource.this.extractLastUpdateTime);
        }
      };
    }

    @Override
    public String toString() {
      return "Datasource{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "hasExtracts=" + hasExtracts + ", " + "extractLastUpdateTime=" + extractLastUpdateTime + "}";
    }

    /**
     * Null-safe value equality over all four fields, consistent with hashCode below.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Datasource)) {
        return false;
      }
      Datasource that = (Datasource) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.id, that.id)
          && java.util.Objects.equals(this.hasExtracts, that.hasExtracts)
          && java.util.Objects.equals(this.extractLastUpdateTime, that.extractLastUpdateTime);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, id, hasExtracts, extractLastUpdateTime);
    }

    public static final class Mapper implements ResponseFieldMapper<Datasource> {
      @Override
      public Datasource map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // The cast assumes the client's ID adapter yields a String.
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final Boolean hasExtracts = reader.readBoolean($responseFields[2]);
        // Kept as the adapter returned it; the (Object) cast changes nothing.
        final Object extractLastUpdateTime = (Object) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[3]);
        return new Datasource(__typename, id, hasExtracts, extractLastUpdateTime);
      }
    }
  }
}
