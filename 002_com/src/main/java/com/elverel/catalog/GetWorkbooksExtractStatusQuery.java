/*
 * Describes the query for workbooks whose LUIDs are in a given list, and turns the server's JSON
 * reply back into typed objects. The constructor wraps the LUID list in Variables, whose valueMap
 * and marshaller feed the request, and queryDocument() supplies the operation text with two
 * fragment definitions appended. On the reply, Data.Mapper reads the workbooks list and hands each
 * item to Workbook.Mapper. Workbook.Mapper hands each embedded datasource to
 * EmbeddedDatasource.Mapper, which reads the embeddedDatasourceExtractStatus fragment from that
 * same JSON object. Each marshaller walks the same tree the other way, writing fields at the
 * positions of its class's $responseFields array.
 */
package com.elverel.catalog;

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
import com.elverel.catalog.fragment.EmbeddedDatasourceExtractStatus;
import com.elverel.catalog.fragment.DatasourceFieldExtractStatus;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Workbooks by LUID with the extract facts of their embedded datasources.
 */
public final class GetWorkbooksExtractStatusQuery extends CatalogQuery<GetWorkbooksExtractStatusQuery.Data, GetWorkbooksExtractStatusQuery.Variables> implements Query<GetWorkbooksExtractStatusQuery.Data, GetWorkbooksExtractStatusQuery.Data, GetWorkbooksExtractStatusQuery.Variables> {
  /**
   * Returned by operationId() as the operation's identifier; nothing in this class derives it from
   * QUERY_DOCUMENT, so editing the query text leaves it unchanged.
   */
  public static final String OPERATION_ID = "435b6b51aedbab87420b03690cf133527690250118be2a26c201edaf068dd9ba";

  /**
   * GraphQL needs every fragment that a document spreads to be defined in that same document, so
   * both fragment definitions are appended after the operation before minifying. The literal
   * permissionMode and filter arguments are mirrored in the argument map of Data.$responseFields,
   * so a change to one needs the same change in the other.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query GetWorkbooksExtractStatus($workbookLuids: [String]!) {\n"
    + "  workbooks(permissionMode: FILTER_RESULTS, filter: {luidWithin: $workbookLuids}) {\n"
    + "    __typename\n"
    + "    id\n"
    + "    luid\n"
    + "    embeddedDatasources {\n"
    + "      __typename\n"
    + "      ...embeddedDatasourceExtractStatus\n"
    + "    }\n"
    + "  }\n"
    + "}"
    + "\n" + EmbeddedDatasourceExtractStatus.FRAGMENT_DEFINITION
    + "\n" + DatasourceFieldExtractStatus.FRAGMENT_DEFINITION
  );

  /**
   * Returned by name(); it matches the operation name written in QUERY_DOCUMENT.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "GetWorkbooksExtractStatus";
    }
  };

  /**
   * Built once in the constructor and returned by variables(), so every request made with this
   * query object uses the same instance.
   */
  private final Variables variables;

  /**
   * Rejects a null list at once rather than when the request is written. The list is stored as
   * given and its items are not checked, so changing it afterwards changes what later requests
   * send.
   */
  public GetWorkbooksExtractStatusQuery(@NotNull List<String> workbookLuids) {
    Utils.checkNotNull(workbookLuids, "workbookLuids == null");
    this.variables = new Variables(workbookLuids);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public Variables variables() {
    return this.variables;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    return new Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Holds the single $workbookLuids variable in two forms: valueMap for lookups by name, and
   * marshaller() for writing it into the request body.
   */
  public static final class Variables extends Operation.Variables {
    private final List<String> workbookLuids;
    /**
     * LinkedHashMap keeps keys in insertion order; transient, so Java serialization of this object
     * leaves it out.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(List<String> workbookLuids) {
      this.workbookLuids = workbookLuids;
      this.valueMap.put("workbookLuids", workbookLuids);
    }

    public List<String> workbookLuids() {
      return this.workbookLuids;
    }

    /**
     * Read-only view over the live map, so callers can't add entries that the marshaller would
     * never write.
     */
    @Override
    public Map<String, Object> valueMap() {
      return Collections.unmodifiableMap(this.valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Writes the list item by item in the list's own order; duplicates are passed through as
          // they are.
          writer.writeList("workbookLuids", new InputFieldWriter.ListWriter() {
            @Override
            public void write(InputFieldWriter.ListItemWriter listItemWriter) throws IOException {
              for (String item : Variables.this.workbookLuids) {
                listItemWriter.writeString(item);
              }
            }
          });
        }
      };
    }
  }

  /**
   * Root of the reply: the workbooks the server returned for the requested LUIDs. Unlike the
   * nested types it defines no equals or hashCode, so Data instances compare by identity.
   */
  public static class Data implements Operation.Data {
    /**
     * One entry, workbooks, marked non-optional. Its argument map repeats the query's literal
     * arguments, with the variable written as a kind/variableName pair that names $workbookLuids
     * instead of holding its value.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("workbooks", "workbooks", new UnmodifiableMapBuilder<String, Object>(2).put("permissionMode", "FILTER_RESULTS").put("filter", new UnmodifiableMapBuilder<String, Object>(1).put("luidWithin", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "workbookLuids").build()).build()).build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final List<Workbook> workbooks;

    /**
     * A reply whose workbooks field is null can't be turned into Data; mapping fails here instead.
     */
    public Data(@NotNull List<Workbook> workbooks) {
      this.workbooks = Utils.checkNotNull(workbooks, "workbooks == null");
    }

    @NotNull
    public List<Workbook> workbooks() {
      return this.workbooks;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeList($responseFields[0], Data.this.workbooks, new ResponseWriter.ListWriter<Workbook>() {
            @Override
            public void write(List<? extends Workbook> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Workbook item : items) {
                // A null entry in the list is written as null rather than dereferenced.
                listItemWriter.writeObject(item == null ? null : item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      return "Data{workbooks=" + workbooks + "}";
    }

    /**
     * Maps the reply from the top. One Workbook.Mapper is created per Data.Mapper and reused for
     * every list item, which works because it keeps no per-item state.
     */
    public static final class Mapper implements ResponseFieldMapper<Data> {
      final Workbook.Mapper workbookFieldMapper = new Workbook.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The ListReader runs once per element and delegates each object to the shared workbook
        // mapper, so the resulting list keeps the reply's order.
        final List<Workbook> workbooks = reader.readList($responseFields[0], new ResponseReader.ListReader<Workbook>() {
          @Override
          public Workbook read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Workbook>() {
              @Override
              public Workbook read(ResponseReader reader) {
                return workbookFieldMapper.map(reader);
              }
            });
          }
        });
        return new Data(workbooks);
      }
    }
  }

  /**
   * One workbook from the reply: its type name, ID, LUID and embedded datasources, all required.
   */
  public static class Workbook {
    /**
     * Mapper.map and marshaller() index this array directly: 0 __typename, 1 id, 2 luid, 3
     * embeddedDatasources. Reordering it means updating both.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("luid", "luid", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("embeddedDatasources", "embeddedDatasources", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String id;

    @NotNull
    final String luid;

    @NotNull
    final List<EmbeddedDatasource> embeddedDatasources;

    /**
     * A null in any argument throws, with a message that names the missing field.
     */
    public Workbook(@NotNull String __typename, @NotNull String id, @NotNull String luid, @NotNull List<EmbeddedDatasource> embeddedDatasources) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.luid = Utils.checkNotNull(luid, "luid == null");
      this.embeddedDatasources = Utils.checkNotNull(embeddedDatasources, "embeddedDatasources == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String id() {
      return this.id;
    }

    @NotNull
    public String luid() {
      return this.luid;
    }

    @NotNull
    public List<EmbeddedDatasource> embeddedDatasources() {
      return this.embeddedDatasources;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], Workbook.this.__typename);
          // id is a custom ID scalar, so it goes through the custom-type writer and needs the cast
          // to CustomTypeField.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], Workbook.this.id);
          writer.writeString($responseFields[2], Workbook.this.luid);
          writer.writeList($responseFields[3], Workbook.this.embeddedDatasources, new ResponseWriter.ListWriter<EmbeddedDatasource>() {
            @Override
            public void write(List<? extends EmbeddedDatasource> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (EmbeddedDatasource item : items) {
                listItemWriter.writeObject(item == null ? null : item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      return "Workbook{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "luid=" + luid + ", " + "embeddedDatasources=" + embeddedDatasources + "}";
    }

    /**
     * Value equality over all four fields; the embedded datasource lists compare element by
     * element and in order, through List.equals.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Workbook)) {
        return false;
      }
      Workbook that = (Workbook) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.id, that.id)
          && java.util.Objects.equals(this.luid, that.luid)
          && java.util.Objects.equals(this.embeddedDatasources, that.embeddedDatasources);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, id, luid, embeddedDatasources);
    }

    /**
     * Turns one workbook JSON object into a Workbook, reading fields at the positions set in
     * $responseFields.
     */
    public static final class Mapper implements ResponseFieldMapper<Workbook> {
      final EmbeddedDatasource.Mapper embeddedDatasourceFieldMapper = new EmbeddedDatasource.Mapper();

      @Override
      public Workbook map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // The cast assumes the client's adapter for the ID scalar yields a String; any other type
        // fails here with ClassCastException.
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String luid = reader.readString($responseFields[2]);
        final List<EmbeddedDatasource> embeddedDatasources = reader.readList($responseFields[3], new ResponseReader.ListReader<EmbeddedDatasource>() {
          @Override
          public EmbeddedDatasource read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<EmbeddedDatasource>() {
              @Override
              public EmbeddedDatasource read(ResponseReader reader) {
                return embeddedDatasourceFieldMapper.map(reader);
              }
            });
          }
        });
        // A missing required field surfaces here through the constructor's null checks.
        return new Workbook(__typename, id, luid, embeddedDatasources);
      }
    }
  }

  /**
   * One embedded datasource: its type name plus the fields pulled in by the
   * embeddedDatasourceExtractStatus fragment, which are kept apart in Fragments.
   */
  public static class EmbeddedDatasource {
    /**
     * Only __typename is listed here. Fragments.Mapper reads the fragment's own fields from this
     * same JSON object, not from a nested one.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final Fragments fragments;

    public EmbeddedDatasource(@NotNull String __typename, @NotNull Fragments fragments) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.fragments = Utils.checkNotNull(fragments, "fragments == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public Fragments fragments() {
      return this.fragments;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], EmbeddedDatasource.this.__typename);
          // The fragment writes into the same writer, so its fields land in this object beside
          // __typename, mirroring how they were read.
          EmbeddedDatasource.this.fragments.marshaller().marshal(writer);
        }
      };
    }

    @Override
    public String toString() {
      return "EmbeddedDatasource{" + "__typename=" + __typename + ", " + "fragments=" + fragments + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof EmbeddedDatasource)) {
        return false;
      }
      EmbeddedDatasource that = (EmbeddedDatasource) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.fragments, that.fragments);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, fragments);
    }

    /**
     * Wrapper for the single fragment spread on an embedded datasource. The fragment is required,
     * so every EmbeddedDatasource carries its extract status.
     */
    public static class Fragments {
      @NotNull
      final EmbeddedDatasourceExtractStatus embeddedDatasourceExtractStatus;

      public Fragments(@NotNull EmbeddedDatasourceExtractStatus embeddedDatasourceExtractStatus) {
        this.embeddedDatasourceExtractStatus = Utils.checkNotNull(embeddedDatasourceExtractStatus, "embeddedDatasourceExtractStatus == null");
      }

      @NotNull
      public EmbeddedDatasourceExtractStatus embeddedDatasourceExtractStatus() {
        return this.embeddedDatasourceExtractStatus;
      }

      public ResponseFieldMarshaller marshaller() {
        return new ResponseFieldMarshaller() {
          @Override
          public void marshal(ResponseWriter writer) {
            writer.writeFragment(Fragments.this.embeddedDatasourceExtractStatus.marshaller());
          }
        };
      }

      @Override
      public String toString() {
        return "Fragments{" + "embeddedDatasourceExtractStatus=" + embeddedDatasourceExtractStatus + "}";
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
        return java.util.Objects.equals(this.embeddedDatasourceExtractStatus, that.embeddedDatasourceExtractStatus);
      }

      @Override
      public int hashCode() {
        return java.util.Objects.hash(embeddedDatasourceExtractStatus);
      }

      public static final class Mapper implements ResponseFieldMapper<Fragments> {
        /**
         * A fragment entry keyed on __typename with no conditions. readFragment uses it to read
         * the fragment from the current object rather than from a named child field.
         */
        static final ResponseField[] $responseFields = {
          ResponseField.forFragment("__typename", "__typename", Collections.<ResponseField.Condition>emptyList())
        };

        final EmbeddedDatasourceExtractStatus.Mapper embeddedDatasourceExtractStatusFieldMapper = new EmbeddedDatasourceExtractStatus.Mapper();

        @Override
        @NotNull
        public Fragments map(ResponseReader reader) {
          // This reader is the embedded datasource object's own reader, passed in by
          // EmbeddedDatasource.Mapper, so the fragment mapper sees that object's fields.
          final EmbeddedDatasourceExtractStatus embeddedDatasourceExtractStatus = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<EmbeddedDatasourceExtractStatus>() {
            @Override
            public EmbeddedDatasourceExtractStatus read(ResponseReader reader) {
              return embeddedDatasourceExtractStatusFieldMapper.map(reader);
            }
          });
          return new Fragments(embeddedDatasourceExtractStatus);
        }
      }
    }

    /**
     * Reads __typename first, then lets Fragments.Mapper read the fragment fields.
     */
    public static final class Mapper implements ResponseFieldMapper<EmbeddedDatasource> {
      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public EmbeddedDatasource map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // The same reader is passed on, not a nested one, because the fragment's fields sit
        // directly in the embedded datasource object.
        final Fragments fragments = fragmentsFieldMapper.map(reader);
        return new EmbeddedDatasource(__typename, fragments);
      }
    }
  }
}
