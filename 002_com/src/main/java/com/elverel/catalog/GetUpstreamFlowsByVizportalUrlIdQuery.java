/*
 * Holds a fixed GraphQL query that looks up flows by one string variable and, for each match, the
 * flows upstream of it, plus the Apollo plumbing to send it and read its answer. A caller builds
 * the query with the constructor or the Builder, and the Variables object carries the single
 * argument to the request writer. When a response arrives, parse hands it to
 * SimpleOperationResponseParser, which drives Data.Mapper, Flow.Mapper and UpstreamFlow.Mapper in
 * turn to build an immutable tree of Data, Flow and UpstreamFlow objects. Each of those three
 * types keeps a $responseFields table that must line up field for field with the query text,
 * because readers and marshallers index into it by position.
 */
package com.elverel.catalog;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.InputFieldWriter;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.BufferedSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GetUpstreamFlowsByVizportalUrlIdQuery extends CatalogQuery<GetUpstreamFlowsByVizportalUrlIdQuery.Data, GetUpstreamFlowsByVizportalUrlIdQuery.Variables> implements Query<GetUpstreamFlowsByVizportalUrlIdQuery.Data, GetUpstreamFlowsByVizportalUrlIdQuery.Data, GetUpstreamFlowsByVizportalUrlIdQuery.Variables> {
  public static final String OPERATION_ID = "4212d17106bbc234683aa0098e9a6a9f82e775757211d7b0ff726c0b55abe4b5";

  /**
   * The text is minified once, at class load. Its selections must match the $responseFields tables
   * of Data, Flow and UpstreamFlow. Adding or removing a field here without changing those tables
   * and their mappers would leave the parser reading the wrong fields.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query getUpstreamFlowsByVizportalUrlId($flowVizportalUrlId: String!) {\n"
        + "  flows(permissionMode: FILTER_RESULTS, filter: {vizportalUrlId: $flowVizportalUrlId}) {\n"
        + "    __typename\n"
        + "    vizportalUrlId\n"
        + "    upstreamFlows {\n"
        + "      __typename\n"
        + "      vizportalUrlId\n"
        + "      name\n"
        + "    }\n"
        + "  }\n"
        + "}"
  );

  /**
   * Returns the same operation name that appears in QUERY_DOCUMENT, so the name and the document
   * stay consistent.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "getUpstreamFlowsByVizportalUrlId";
    }
  };

  private final GetUpstreamFlowsByVizportalUrlIdQuery.Variables variables;

  /**
   * The argument is checked before Variables is built, so a null id fails here rather than when
   * the request is written.
   */
  public GetUpstreamFlowsByVizportalUrlIdQuery(@NotNull String flowVizportalUrlId) {
    Utils.checkNotNull(flowVizportalUrlId, "flowVizportalUrlId == null");
    variables = new GetUpstreamFlowsByVizportalUrlIdQuery.Variables(flowVizportalUrlId);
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
  public GetUpstreamFlowsByVizportalUrlIdQuery.Data wrapData(GetUpstreamFlowsByVizportalUrlIdQuery.Data data) {
    return data;
  }

  @Override
  public GetUpstreamFlowsByVizportalUrlIdQuery.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<GetUpstreamFlowsByVizportalUrlIdQuery.Data> responseFieldMapper() {
    return new GetUpstreamFlowsByVizportalUrlIdQuery.Data.Mapper();
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  @NotNull
  public Response<GetUpstreamFlowsByVizportalUrlIdQuery.Data> parse(@NotNull BufferedSource source,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  @NotNull
  public Response<GetUpstreamFlowsByVizportalUrlIdQuery.Data> parse(@NotNull BufferedSource source) throws IOException {
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  public static final class Builder {
    @NotNull
    private String flowVizportalUrlId;

    Builder() {
    }

    public Builder flowVizportalUrlId(@NotNull String flowVizportalUrlId) {
      this.flowVizportalUrlId = flowVizportalUrlId;
      return this;
    }

    /**
     * Fails through Utils.checkNotNull if flowVizportalUrlId() was never called or was given null.
     * In that case no query object is created.
     */
    public GetUpstreamFlowsByVizportalUrlIdQuery build() {
      Utils.checkNotNull(flowVizportalUrlId, "flowVizportalUrlId == null");
      return new GetUpstreamFlowsByVizportalUrlIdQuery(flowVizportalUrlId);
    }
  }

  public static final class Variables extends Operation.Variables {
    @NotNull
    private final String flowVizportalUrlId;

    /**
     * The map is transient and built only in the constructor, with one entry keyed
     * "flowVizportalUrlId". A LinkedHashMap keeps entries in insertion order, which matters only
     * if more variables are ever added.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@NotNull String flowVizportalUrlId) {
      this.flowVizportalUrlId = flowVizportalUrlId;
      this.valueMap.put("flowVizportalUrlId", flowVizportalUrlId);
    }

    @NotNull
    public String flowVizportalUrlId() {
      return flowVizportalUrlId;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Callers get a read-only view. Any attempt to put into it throws, so the variables cannot
      // change after construction.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("flowVizportalUrlId", flowVizportalUrlId);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * Describes the single "flows" field as a non-optional list. Its arguments pin permissionMode
     * to FILTER_RESULTS, and the nested map marks filter.vizportalUrlId as a reference to the
     * flowVizportalUrlId variable rather than a literal value.
     */
    static final ResponseField[] $responseFields = {
              ResponseField.forList("flows", "flows", new UnmodifiableMapBuilder<String, Object>(2)
                .put("permissionMode", "FILTER_RESULTS")
                .put("filter", new UnmodifiableMapBuilder<String, Object>(1)
                  .put("vizportalUrlId", new UnmodifiableMapBuilder<String, Object>(2)
                    .put("kind", "Variable")
                    .put("variableName", "flowVizportalUrlId")
                  .build())
                .build())
              .build(), false, Collections.<ResponseField.Condition>emptyList())
        };

    /**
     * Never null, because the constructor checks it. An empty list means no flow matched the id.
     */
    @NotNull
    final List<Flow> flows;

    /**
     * Caches the string built on the first toString() call. It is volatile so that other threads
     * see the cached value once it is set.
     */
    private transient volatile String $toString;

    private transient volatile int $hashCode;

    /**
     * Guards $hashCode, since 0 is itself a valid hash. Two threads may both compute the hash, but
     * they store the same value.
     */
    private transient volatile boolean $hashCodeMemoized;

    public Data(@NotNull List<Flow> flows) {
      this.flows = Utils.checkNotNull(flows, "flows == null");
    }

    @NotNull
    public List<Flow> flows() {
      return this.flows;
    }

    /**
     * Writes flows back out in response form. Each item is cast to Flow and delegates to its own
     * marshaller, so the nesting mirrors the query shape.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeList($responseFields[0], flows, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Object item : items) {
                listItemWriter.writeObject(((Flow) item).marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "flows=" + flows
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof GetUpstreamFlowsByVizportalUrlIdQuery.Data) {
        GetUpstreamFlowsByVizportalUrlIdQuery.Data that = (GetUpstreamFlowsByVizportalUrlIdQuery.Data) o;
        // Only flows takes part in equality, and List.equals compares the items in order. Lists
        // with the same items in a different order are therefore not equal.
        return this.flows.equals(that.flows);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The hash is built as 1 times 1000003, then XORed with the flows hash. For example, if
      // flows hashes to 5, the steps give 1000003 and then 1000003 ^ 5 = 1000006.
      if (!$hashCodeMemoized) {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= flows.hashCode();
        $hashCode = h$;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<GetUpstreamFlowsByVizportalUrlIdQuery.Data> {
      /**
       * One Flow.Mapper is reused for every item in the list, which works because it holds no
       * per-item state.
       */
      final Flow.Mapper flowFieldMapper = new Flow.Mapper();

      @Override
      public GetUpstreamFlowsByVizportalUrlIdQuery.Data map(ResponseReader reader) {
        // Each list element is read as an object and handed to flowFieldMapper. If the server
        // returns flows as null, the Data constructor rejects it.
        final List<Flow> flows = reader.readList($responseFields[0], new ResponseReader.ListReader<Flow>() {
          @Override
          public Flow read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Flow>() {
              @Override
              public Flow read(ResponseReader reader) {
                return flowFieldMapper.map(reader);
              }
            });
          }
        });
        return new GetUpstreamFlowsByVizportalUrlIdQuery.Data(flows);
      }
    }
  }

  public static class Flow {
    /**
     * All three fields are non-optional, and their order is the index order used by the mapper and
     * the marshaller: 0 for __typename, 1 for vizportalUrlId, 2 for upstreamFlows.
     */
    static final ResponseField[] $responseFields = {
              ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
              ResponseField.forString("vizportalUrlId", "vizportalUrlId", null, false, Collections.<ResponseField.Condition>emptyList()),
              ResponseField.forList("upstreamFlows", "upstreamFlows", null, false, Collections.<ResponseField.Condition>emptyList())
        };

    @NotNull
    final String __typename;

    @NotNull
    final String vizportalUrlId;

    @NotNull
    final List<UpstreamFlow> upstreamFlows;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Flow(@NotNull String __typename, @NotNull String vizportalUrlId,
        @NotNull List<UpstreamFlow> upstreamFlows) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.vizportalUrlId = Utils.checkNotNull(vizportalUrlId, "vizportalUrlId == null");
      this.upstreamFlows = Utils.checkNotNull(upstreamFlows, "upstreamFlows == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String vizportalUrlId() {
      return this.vizportalUrlId;
    }

    @NotNull
    public List<UpstreamFlow> upstreamFlows() {
      return this.upstreamFlows;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], vizportalUrlId);
          writer.writeList($responseFields[2], upstreamFlows, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Object item : items) {
                listItemWriter.writeObject(((UpstreamFlow) item).marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Flow{"
          + "__typename=" + __typename + ", "
          + "vizportalUrlId=" + vizportalUrlId + ", "
          + "upstreamFlows=" + upstreamFlows
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Flow) {
        Flow that = (Flow) o;
        // The three fields are compared in declaration order. Every field is non-null, so no null
        // checks are needed.
        return this.__typename.equals(that.__typename) && this.vizportalUrlId.equals(that.vizportalUrlId) && this.upstreamFlows.equals(that.upstreamFlows);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Applies the multiply-then-XOR step once per field, so the result depends on field order as
      // well as field values.
      if (!$hashCodeMemoized) {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= __typename.hashCode();
        h$ *= 1000003;
        h$ ^= vizportalUrlId.hashCode();
        h$ *= 1000003;
        h$ ^= upstreamFlows.hashCode();
        $hashCode = h$;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Flow> {
      final UpstreamFlow.Mapper upstreamFlowFieldMapper = new UpstreamFlow.Mapper();

      @Override
      public Flow map(ResponseReader reader) {
        // Fields are read in the same index order as $responseFields. A missing required value
        // reaches the constructor as null and fails its checks.
        final String __typename = reader.readString($responseFields[0]);
        final String vizportalUrlId = reader.readString($responseFields[1]);
        // Each upstream item is parsed by the shared upstreamFlowFieldMapper, just as Data.Mapper
        // does for flows.
        final List<UpstreamFlow> upstreamFlows = reader.readList($responseFields[2], new ResponseReader.ListReader<UpstreamFlow>() {
          @Override
          public UpstreamFlow read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<UpstreamFlow>() {
              @Override
              public UpstreamFlow read(ResponseReader reader) {
                return upstreamFlowFieldMapper.map(reader);
              }
            });
          }
        });
        return new Flow(__typename, vizportalUrlId, upstreamFlows);
      }
    }
  }

  public static class UpstreamFlow {
    /**
     * Only name is marked optional (true). The other two fields must be present, and the
     * constructor enforces that.
     */
    static final ResponseField[] $responseFields = {
              ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
              ResponseField.forString("vizportalUrlId", "vizportalUrlId", null, false, Collections.<ResponseField.Condition>emptyList()),
              ResponseField.forString("name", "name", null, true, Collections.<ResponseField.Condition>emptyList())
        };

    @NotNull
    final String __typename;

    @NotNull
    final String vizportalUrlId;

    @Nullable
    final String name;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public UpstreamFlow(@NotNull String __typename, @NotNull String vizportalUrlId,
        @Nullable String name) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.vizportalUrlId = Utils.checkNotNull(vizportalUrlId, "vizportalUrlId == null");
      // Stored without a check, because the schema allows name to be null.
      this.name = name;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String vizportalUrlId() {
      return this.vizportalUrlId;
    }

    @Nullable
    public String name() {
      return this.name;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], vizportalUrlId);
          // Passes name through even when it is null. The field is marked optional, so a null is
          // written as a null value.
          writer.writeString($responseFields[2], name);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "UpstreamFlow{"
          + "__typename=" + __typename + ", "
          + "vizportalUrlId=" + vizportalUrlId + ", "
          + "name=" + name
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof UpstreamFlow) {
        UpstreamFlow that = (UpstreamFlow) o;
        // Compares name null-safely: two null names are equal, while a null and a non-null name
        // are not.
        return this.__typename.equals(that.__typename) && this.vizportalUrlId.equals(that.vizportalUrlId)
         && (this.name == null ? that.name == null : this.name.equals(that.name));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= __typename.hashCode();
        h$ *= 1000003;
        h$ ^= vizportalUrlId.hashCode();
        h$ *= 1000003;
        // A null name adds 0 to the hash. This keeps hashCode consistent with equals, which treats
        // two null names as equal.
        h$ ^= (name == null) ? 0 : name.hashCode();
        $hashCode = h$;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<UpstreamFlow> {
      @Override
      public UpstreamFlow map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String vizportalUrlId = reader.readString($responseFields[1]);
        // name is read through the same readString as the required fields. Only the constructor's
        // checks tell required fields from optional ones.
        final String name = reader.readString($responseFields[2]);
        return new UpstreamFlow(__typename, vizportalUrlId, name);
      }
    }
  }
}
