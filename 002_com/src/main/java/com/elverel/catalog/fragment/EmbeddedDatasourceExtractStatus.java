/*
 * Holds one embeddedDatasourceExtractStatus fragment result and converts it to and from an Apollo
 * response: the datasource's __typename and ID, an optional extract flag, an optional last-update
 * time and a list of its fields. Mapper.map reads the five entries of $responseFields in order and
 * passes each list item to Field.Mapper. Field.Mapper returns an AsDatasourceField wrapping a
 * DatasourceFieldExtractStatus when the item's __typename is DatasourceField, and a bare AsField
 * otherwise. marshaller() walks the same entries in the same order to write the object back.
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
 * The extract facts of an embedded datasource, and of the datasources behind its datasource fields.
 */
public class EmbeddedDatasourceExtractStatus implements GraphqlFragment {
  /**
   * Response keys in the order the Mapper reads them and the marshaller writes them; both index
   * this array by position, so adding or reordering an entry means changing both in step. id and
   * extractLastUpdateTime are custom scalars (ID and DATETIME) converted through the CustomType
   * adapters, and only hasExtracts and extractLastUpdateTime are declared optional.
   */
  static final ResponseField[] $responseFields = {
    ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forBoolean("hasExtracts", "hasExtracts", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forCustomType("extractLastUpdateTime", "extractLastUpdateTime", null, true, CustomType.DATETIME, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forList("fields", "fields", null, false, Collections.<ResponseField.Condition>emptyList())
  };

  /**
   * Query text for this fragment; its selections must stay in step with $responseFields and the
   * nested mappers, because the reader only finds keys that this selection asks for. The fields
   * selection spreads datasourceFieldExtractStatus, whose definition has to be sent along with any
   * operation that uses this fragment.
   */
  public static final String FRAGMENT_DEFINITION = "fragment embeddedDatasourceExtractStatus on EmbeddedDatasource {\n"
      + "  __typename\n"
      + "  id\n"
      + "  hasExtracts\n"
      + "  extractLastUpdateTime\n"
      + "  fields {\n"
      + "    __typename\n"
      + "    ... on DatasourceField {\n"
      + "      ...datasourceFieldExtractStatus\n"
      + "    }\n"
      + "  }\n"
      + "}";

  @NotNull
  final String __typename;

  @NotNull
  final String id;

  /**
   * Three states: true, false, or null when the response leaves the value out.
   */
  @Nullable
  final Boolean hasExtracts;

  /**
   * Typed as Object because the Java type of the DATETIME scalar is decided by the adapter the
   * reader uses; equals and hashCode therefore rely on that type's own implementations.
   */
  @Nullable
  final Object extractLastUpdateTime;

  /**
   * Never null itself, but items may be null; the marshaller writes a null entry for each null
   * item.
   */
  @NotNull
  final List<Field> fields;

  /**
   * __typename, id and fields go through Utils.checkNotNull, so a response lacking any of them
   * fails here with an exception naming the field, while hasExtracts and extractLastUpdateTime may
   * be null.
   */
  public EmbeddedDatasourceExtractStatus(@NotNull String __typename, @NotNull String id, @Nullable Boolean hasExtracts, @Nullable Object extractLastUpdateTime, @NotNull List<Field> fields) {
    this.__typename = Utils.checkNotNull(__typename, "__typename == null");
    this.id = Utils.checkNotNull(id, "id == null");
    this.hasExtracts = hasExtracts;
    this.extractLastUpdateTime = extractLastUpdateTime;
    this.fields = Utils.checkNotNull(fields, "fields == null");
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

  @NotNull
  public List<Field> fields() {
    return this.fields;
  }

  /**
   * The returned marshaller reads this instance's fields when marshal runs, not when marshaller()
   * is called, and writes them in $responseFields order.
   */
  @Override
  public ResponseFieldMarshaller marshaller() {
    return new ResponseFieldMarshaller() {
      @Override
      public void marshal(ResponseWriter writer) {
        writer.writeString($responseFields[0], EmbeddedDatasourceExtractStatus.this.__typename);
        writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], EmbeddedDatasourceExtractStatus.this.id);
        writer.writeBoolean($responseFields[2], EmbeddedDatasourceExtractStatus.this.hasExtracts);
        writer.writeCustom((ResponseField.CustomTypeField) $responseFields[3], EmbeddedDatasourceExtractStatus.this.extractLastUpdateTime);
        // Each item marshals itself, so an AsDatasourceField writes its __typename followed by the
        // nested fragment's keys, while an AsField writes only __typename.
        writer.writeList($responseFields[4], EmbeddedDatasourceExtractStatus.this.fields, new ResponseWriter.ListWriter<Field>() {
          @Override
          public void write(List<? extends Field> items, ResponseWriter.ListItemWriter listItemWriter) {
            for (Field item : items) {
              listItemWriter.writeObject(item == null ? null : item.marshaller());
            }
          }
        });
      }
    };
  }

  @Override
  public String toString() {
    return "EmbeddedDatasourceExtractStatus{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "hasExtracts=" + hasExtracts + ", " + "extractLastUpdateTime=" + extractLastUpdateTime + ", " + "fields=" + fields + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof EmbeddedDatasourceExtractStatus)) {
      return false;
    }
    EmbeddedDatasourceExtractStatus that = (EmbeddedDatasourceExtractStatus) o;
    // Objects.equals copes with the nullable hasExtracts and extractLastUpdateTime; fields is
    // compared with List.equals, so item order and each item's equals decide the result.
    return java.util.Objects.equals(this.__typename, that.__typename)
        && java.util.Objects.equals(this.id, that.id)
        && java.util.Objects.equals(this.hasExtracts, that.hasExtracts)
        && java.util.Objects.equals(this.extractLastUpdateTime, that.extractLastUpdateTime)
        && java.util.Objects.equals(this.fields, that.fields);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, keeping equal objects on equal hashes.
    return java.util.Objects.hash(__typename, id, hasExtracts, extractLastUpdateTime, fields);
  }

  /**
   * One Field.Mapper is created per Mapper and reused for every list item it reads.
   */
  public static final class Mapper implements ResponseFieldMapper<EmbeddedDatasourceExtractStatus> {
    final Field.Mapper fieldFieldMapper = new Field.Mapper();

    @Override
    public EmbeddedDatasourceExtractStatus map(ResponseReader reader) {
      final String __typename = reader.readString($responseFields[0]);
      // The cast needs the ID adapter to produce a String; any other type throws
      // ClassCastException here.
      final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
      final Boolean hasExtracts = reader.readBoolean($responseFields[2]);
      final Object extractLastUpdateTime = (Object) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[3]);
      // A null list from the reader reaches the constructor and fails its not-null check; each
      // item is mapped on its own by fieldFieldMapper.
      final List<Field> fields = reader.readList($responseFields[4], new ResponseReader.ListReader<Field>() {
        @Override
        public Field read(ResponseReader.ListItemReader listItemReader) {
          return listItemReader.readObject(new ResponseReader.ObjectReader<Field>() {
            @Override
            public Field read(ResponseReader reader) {
              return fieldFieldMapper.map(reader);
            }
          });
        }
      });
      return new EmbeddedDatasourceExtractStatus(__typename, id, hasExtracts, extractLastUpdateTime, fields);
    }
  }

  /**
   * Common view of one entry in fields; Field.Mapper decides which implementation an item becomes.
   */
  public interface Field {
    @NotNull
    String __typename();

    ResponseFieldMarshaller marshaller();

    final class Mapper implements ResponseFieldMapper<Field> {
      /**
       * One fragment entry with a type condition on DatasourceField; the reader applies the nested
       * mapper only when the item's __typename meets that condition.
       */
      static final ResponseField[] $responseFields = {
        ResponseField.forFragment("__typename", "__typename", Arrays.asList(ResponseField.Condition.typeCondition(new String[] {"DatasourceField"})))
      };

      final AsDatasourceField.Mapper asDatasourceFieldFieldMapper = new AsDatasourceField.Mapper();

      final AsField.Mapper asFieldFieldMapper = new AsField.Mapper();

      /**
       * Tries the DatasourceField branch first and falls back to AsField. For example, an item
       * with __typename DatasourceField yields an AsDatasourceField carrying the nested fragment,
       * while any other __typename makes readFragment return null and the item becomes an AsField
       * holding just that __typename.
       */
      @Override
      public Field map(ResponseReader reader) {
        final AsDatasourceField asDatasourceField = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<AsDatasourceField>() {
          @Override
          public AsDatasourceField read(ResponseReader reader) {
            return asDatasourceFieldFieldMapper.map(reader);
          }
        });
        if (asDatasourceField != null) {
          return asDatasourceField;
        }
        return asFieldFieldMapper.map(reader);
      }
    }
  }

  /**
   * Item of type DatasourceField; fragments holds the datasourceFieldExtractStatus data read from
   * the same response object.
   */
  public static class AsDatasourceField implements Field {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final Fragments fragments;

    public AsDatasourceField(@NotNull String __typename, @NotNull Fragments fragments) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.fragments = Utils.checkNotNull(fragments, "fragments == null");
    }

    @Override
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public Fragments fragments() {
      return this.fragments;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // __typename is written first and the nested fragment's keys after it, matching the
          // order AsDatasourceField.Mapper reads them.
          writer.writeString($responseFields[0], AsDatasourceField.this.__typename);
          AsDatasourceField.this.fragments.marshaller().marshal(writer);
        }
      };
    }

    @Override
    public String toString() {
      return "AsDatasourceField{" + "__typename=" + __typename + ", " + "fragments=" + fragments + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof AsDatasourceField)) {
        return false;
      }
      AsDatasourceField that = (AsDatasourceField) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.fragments, that.fragments);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, fragments);
    }

    /**
     * Wrapper for the datasourceFieldExtractStatus fragment; it requires the fragment to be
     * present.
     */
    public static class Fragments {
      @NotNull
      final DatasourceFieldExtractStatus datasourceFieldExtractStatus;

      public Fragments(@NotNull DatasourceFieldExtractStatus datasourceFieldExtractStatus) {
        this.datasourceFieldExtractStatus = Utils.checkNotNull(datasourceFieldExtractStatus, "datasourceFieldExtractStatus == null");
      }

      @NotNull
      public DatasourceFieldExtractStatus datasourceFieldExtractStatus() {
        return this.datasourceFieldExtractStatus;
      }

      public ResponseFieldMarshaller marshaller() {
        return new ResponseFieldMarshaller() {
          @Override
          public void marshal(ResponseWriter writer) {
            writer.writeFragment(Fragments.this.datasourceFieldExtractStatus.marshaller());
          }
        };
      }

      @Override
      public String toString() {
        return "Fragments{" + "datasourceFieldExtractStatus=" + datasourceFieldExtractStatus + "}";
      }

      @Override
      public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        if (!(o instanceof Fragments)) {
          return false;
        }
        Fragments that = (Fragments) o;
        return java.util.Objects.equals(this.datasourceFieldExtractStatus, that.datasourceFieldExtractStatus);
      }

      @Override
      public int hashCode() {
        return java.util.Objects.hash(datasourceFieldExtractStatus);
      }

      public static final class Mapper implements ResponseFieldMapper<Fragments> {
        /**
         * Fragment entry with no conditions, so the nested mapper always runs here; the
         * DatasourceField test has already been made by Field.Mapper.
         */
        static final ResponseField[] $responseFields = {
          ResponseField.forFragment("__typename", "__typename", Collections.<ResponseField.Condition>emptyList())
        };

        final DatasourceFieldExtractStatus.Mapper datasourceFieldExtractStatusFieldMapper = new DatasourceFieldExtractStatus.Mapper();

        @Override
        @NotNull
        public Fragments map(ResponseReader reader) {
          final DatasourceFieldExtractStatus datasourceFieldExtractStatus = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<DatasourceFieldExtractStatus>() {
            @Override
            public DatasourceFieldExtractStatus read(ResponseReader reader) {
              return datasourceFieldExtractStatusFieldMapper.map(reader);
            }
          });
          return new Fragments(datasourceFieldExtractStatus);
        }
      }
    }

    public static final class Mapper implements ResponseFieldMapper<AsDatasourceField> {
      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public AsDatasourceField map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Fragments fragments = fragmentsFieldMapper.map(reader);
        return new AsDatasourceField(__typename, fragments);
      }
    }
  }

  public static class AsField implements Field {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    public AsField(@NotNull String __typename) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
    }

    @Override
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], AsField.this.__typename);
        }
      };
    }

    @Override
    public String toString() {
      return "AsField{" + "__typename=" + __typename + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof AsField)) {
        return false;
      }
      AsField that = (AsField) o;
      return java.util.Objects.equals(this.__typename, that.__typename);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename);
    }

    /**
     * Used for items that fail the DatasourceField test; only __typename is read because nothing
     * else is selected for them.
     */
    public static final class Mapper implements ResponseFieldMapper<AsField> {
      @Override
      public AsField map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        return new AsField(__typename);
      }
    }
  }
}
