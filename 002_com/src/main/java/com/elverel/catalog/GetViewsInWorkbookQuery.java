/*
 * Builds a GraphQL query for the workbooks that match one luid, together with the views of each,
 * and maps the JSON response into typed objects. The constructor wraps the single required
 * argument in Variables, which offers it both as a map and through an InputFieldMarshaller.
 * responseFieldMapper returns a Data.Mapper that reads the workbooks list and hands each entry to
 * Workbook.Mapper, which in turn hands each view to View.Mapper. Each nested type pairs its Mapper
 * with a marshaller that writes the same $responseFields entries by the same indices. views is
 * requested without arguments, so there is no paging input here.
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

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The views of a workbook.
 */
public final class GetViewsInWorkbookQuery extends CatalogQuery<GetViewsInWorkbookQuery.Data, GetViewsInWorkbookQuery.Variables> implements Query<GetViewsInWorkbookQuery.Data, GetViewsInWorkbookQuery.Data, GetViewsInWorkbookQuery.Variables> {
  /**
   * Constant returned as is by operationId(); it is held as a plain string and not computed from
   * QUERY_DOCUMENT in this class.
   */
  public static final String OPERATION_ID = "dac02b91824c145a021ff34f3eb7b030c5805ed844301cdd798884ddc379b688";

  /**
   * Minified once at class load and shared by every instance. The selected names must match the
   * $responseFields entries below, since the mappers read response values by those names.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query GetViewsInWorkbook($workbookLuid: String!) {\n"
    + "  workbooks(permissionMode: FILTER_RESULTS, filter: {luid: $workbookLuid}) {\n"
    + "    __typename\n"
    + "    id\n"
    + "    luid\n"
    + "    views {\n"
    + "      __typename\n"
    + "      id\n"
    + "      luid\n"
    + "      name\n"
    + "    }\n"
    + "  }\n"
    + "}"
  );

  /**
   * Shared by every instance; its text matches the operation name inside QUERY_DOCUMENT.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "GetViewsInWorkbook";
    }
  };

  private final Variables variables;

  /**
   * The luid is required: null is rejected here before Variables is built, so Variables never
   * holds a null argument.
   */
  public GetViewsInWorkbookQuery(@NotNull String workbookLuid) {
    Utils.checkNotNull(workbookLuid, "workbookLuid == null");
    this.variables = new Variables(workbookLuid);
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

  /**
   * Each call builds a new Data.Mapper, which creates its Workbook.Mapper once and reuses it.
   */
  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    return new Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * With one required argument there is no defined check: valueMap and marshaller() always carry
   * workbookLuid.
   */
  public static final class Variables extends Operation.Variables {
    private final String workbookLuid;
    /**
     * transient keeps the map out of Java serialization; LinkedHashMap keeps insertion order.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    /**
     * Example: workbookLuid "w1" gives valueMap {workbookLuid=w1} and a request body with the
     * single field workbookLuid.
     */
    Variables(String workbookLuid) {
      this.workbookLuid = workbookLuid;
      this.valueMap.put("workbookLuid", workbookLuid);
    }

    public String workbookLuid() {
      return this.workbookLuid;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Read-only view, so callers cannot alter the arguments through it.
      return Collections.unmodifiableMap(this.valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Must write the same key as valueMap so the request body and the map agree.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("workbookLuid", Variables.this.workbookLuid);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * Arguments map mirrors the query: permissionMode as a literal and the filter's luid as a
     * kind/variableName pair bound to workbookLuid. The false flag marks the list as non-optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("workbooks", "workbooks", new UnmodifiableMapBuilder<String, Object>(2).put("permissionMode", "FILTER_RESULTS").put("filter", new UnmodifiableMapBuilder<String, Object>(1).put("luid", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "workbookLuid").build()).build()).build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * A list, so callers must handle zero or several workbooks even though one luid is asked for.
     */
    @NotNull
    final List<Workbook> workbooks;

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
          // Null workbooks are written as null objects, keeping list positions.
          writer.writeList($responseFields[0], Data.this.workbooks, new ResponseWriter.ListWriter<Workbook>() {
            @Override
            public void write(List<? extends Workbook> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Workbook item : items) {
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

    public static final class Mapper implements ResponseFieldMapper<Data> {
      final Workbook.Mapper workbookFieldMapper = new Workbook.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // readList calls this reader once per element and each element is mapped by the one shared
        // workbookFieldMapper.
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
   * One matched workbook. $responseFields indices 0 to 3 are shared by the marshaller and the
   * Mapper, so the array order and both users must change together.
   */
  public static class Workbook {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("luid", "luid", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("views", "views", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String id;

    @NotNull
    final String luid;

    /**
     * Non-null list, unlike the optional connection in a paged query; an empty list is still
     * valid.
     */
    @NotNull
    final List<View> views;

    /**
     * All four fields are checked for null, so a missing views list fails construction rather than
     * yielding null.
     */
    public Workbook(@NotNull String __typename, @NotNull String id, @NotNull String luid, @NotNull List<View> views) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.luid = Utils.checkNotNull(luid, "luid == null");
      this.views = Utils.checkNotNull(views, "views == null");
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
    public List<View> views() {
      return this.views;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], Workbook.this.__typename);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], Workbook.this.id);
          writer.writeString($responseFields[2], Workbook.this.luid);
          // Each view is written through its own marshaller; null entries are written as null.
          writer.writeList($responseFields[3], Workbook.this.views, new ResponseWriter.ListWriter<View>() {
            @Override
            public void write(List<? extends View> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (View item : items) {
                listItemWriter.writeObject(item == null ? null : item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      return "Workbook{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "luid=" + luid + ", " + "views=" + views + "}";
    }

    /**
     * Compares all four fields including the full views list, so the same workbook with a
     * different set of views is not equal.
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
          && java.util.Objects.equals(this.views, that.views);
    }

    @Override
    public int hashCode() {
      // Hashes the same fields as equals, so equal workbooks always get equal hash codes.
      return java.util.Objects.hash(__typename, id, luid, views);
    }

    public static final class Mapper implements ResponseFieldMapper<Workbook> {
      final View.Mapper viewFieldMapper = new View.Mapper();

      @Override
      public Workbook map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // The cast requires the ID custom type to yield a String; another value type would throw
        // ClassCastException.
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String luid = reader.readString($responseFields[2]);
        // Reads views with the one shared viewFieldMapper; the Workbook constructor then rejects a
        // null list.
        final List<View> views = reader.readList($responseFields[3], new ResponseReader.ListReader<View>() {
          @Override
          public View read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<View>() {
              @Override
              public View read(ResponseReader reader) {
                return viewFieldMapper.map(reader);
              }
            });
          }
        });
        return new Workbook(__typename, id, luid, views);
      }
    }
  }

  public static class View {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("luid", "luid", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String id;

    @NotNull
    final String luid;

    @Nullable
    final String name;

    public View(@NotNull String __typename, @NotNull String id, @NotNull String luid, @Nullable String name) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.luid = Utils.checkNotNull(luid, "luid == null");
      // name is stored as given, null allowed; the other three are checked above.
      this.name = name;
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

    @Nullable
    public String name() {
      return this.name;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], View.this.__typename);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], View.this.id);
          writer.writeString($responseFields[2], View.this.luid);
          // name is passed to writeString as is, null included.
          writer.writeString($responseFields[3], View.this.name);
        }
      };
    }

    @Override
    public String toString() {
      return "View{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "luid=" + luid + ", " + "name=" + name + "}";
    }

    /**
     * Compares all four fields, name compared null-safely through Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof View)) {
        return false;
      }
      View that = (View) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.id, that.id)
          && java.util.Objects.equals(this.luid, that.luid)
          && java.util.Objects.equals(this.name, that.name);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, id, luid, name);
    }

    /**
     * Holds no state: reads the four fields by index and lets the View constructor reject a
     * missing __typename, id or luid.
     */
    public static final class Mapper implements ResponseFieldMapper<View> {
      @Override
      public View map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String luid = reader.readString($responseFields[2]);
        final String name = reader.readString($responseFields[3]);
        return new View(__typename, id, luid, name);
      }
    }
  }
}
