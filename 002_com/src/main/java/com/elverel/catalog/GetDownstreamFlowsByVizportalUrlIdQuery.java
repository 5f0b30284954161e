/*
 * Builds and decodes one read-only query. Given a flow's vizportalUrlId, it asks for the flows
 * matching that id and, for each one, the id and name of its downstream flows. The constructor
 * fixes the single variable in a Variables object, and the overrides return the minified text,
 * fixed id, name and variables. Data.Mapper turns a response into Data by passing each list
 * element to Flow.Mapper, which passes each downstream element to DownstreamFlow.Mapper. The
 * marshaller methods walk the same tree back out, and each type reads and writes by position in
 * its static $responseFields array.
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
 * The flows downstream of a flow.
 */
public final class GetDownstreamFlowsByVizportalUrlIdQuery extends CatalogQuery<GetDownstreamFlowsByVizportalUrlIdQuery.Data, GetDownstreamFlowsByVizportalUrlIdQuery.Variables> implements Query<GetDownstreamFlowsByVizportalUrlIdQuery.Data, GetDownstreamFlowsByVizportalUrlIdQuery.Data, GetDownstreamFlowsByVizportalUrlIdQuery.Variables> {
  /**
   * Fixed string that operationId() returns unchanged. Nothing in this class computes it from
   * QUERY_DOCUMENT, so editing the query text leaves this value as it is.
   */
  public static final String OPERATION_ID = "afe12e14b1d82577f0c3e7984fe4c6e084d56e95055a7af901942cd136430518";

  /**
   * Minified once, when the class loads. The fields named here (flows, vizportalUrlId,
   * downstreamFlows, name, and __typename on every object) are the ones the $responseFields arrays
   * below read. A field added or renamed here therefore needs a matching array entry and mapper
   * step.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query getDownstreamFlowsByVizportalUrlId($flowVizportalUrlId: String!) {\n"
    + "  flows(permissionMode: FILTER_RESULTS, filter: {vizportalUrlId: $flowVizportalUrlId}) {\n"
    + "    __typename\n"
    + "    vizportalUrlId\n"
    + "    downstreamFlows {\n"
    + "      __typename\n"
    + "      vizportalUrlId\n"
    + "      name\n"
    + "    }\n"
    + "  }\n"
    + "}"
  );

  /**
   * One shared instance whose name() returns the same operation name that the query text declares.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "getDownstreamFlowsByVizportalUrlId";
    }
  };

  private final Variables variables;

  /**
   * Rejects a null id before anything is built, so variables is never null and each query object
   * carries one fixed id for its whole life.
   */
  public GetDownstreamFlowsByVizportalUrlIdQuery(@NotNull String flowVizportalUrlId) {
    Utils.checkNotNull(flowVizportalUrlId, "flowVizportalUrlId == null");
    this.variables = new Variables(flowVizportalUrlId);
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
    // Returns a fresh mapper on each call. Mappers hold only their child mappers and keep no
    // response state between calls.
    return new Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Holds the single query variable in two forms: the field, and valueMap keyed by the name the
   * query declares as $flowVizportalUrlId. For example, new
   * GetDownstreamFlowsByVizportalUrlIdQuery("abc") gives valueMap {flowVizportalUrlId=abc}, and
   * marshaller() writes that same key and value.
   */
  public static final class Variables extends Operation.Variables {
    private final String flowVizportalUrlId;
    /**
     * Transient, so Java serialization skips it. It is filled only in the constructor.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(String flowVizportalUrlId) {
      this.flowVizportalUrlId = flowVizportalUrlId;
      this.valueMap.put("flowVizportalUrlId", flowVizportalUrlId);
    }

    public String flowVizportalUrlId() {
      return this.flowVizportalUrlId;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Read-only view, so callers cannot add or change variables after construction.
      return Collections.unmodifiableMap(this.valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("flowVizportalUrlId", Variables.this.flowVizportalUrlId);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * The arguments map repeats the query's arguments. permissionMode is stored as a literal,
     * while filter.vizportalUrlId is stored as a {kind: Variable, variableName:
     * flowVizportalUrlId} entry that names the variable instead of holding its value. The false
     * flag marks flows as not optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("flows", "flows", new UnmodifiableMapBuilder<String, Object>(2).put("permissionMode", "FILTER_RESULTS").put("filter", new UnmodifiableMapBuilder<String, Object>(1).put("vizportalUrlId", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "flowVizportalUrlId").build()).build()).build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final List<Flow> flows;

    public Data(@NotNull List<Flow> flows) {
      this.flows = Utils.checkNotNull(flows, "flows == null");
    }

    @NotNull
    public List<Flow> flows() {
      return this.flows;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes flows back out in response shape. A null element is written as a null object
          // instead of calling its marshaller.
          writer.writeList($responseFields[0], Data.this.flows, new ResponseWriter.ListWriter<Flow>() {
            @Override
            public void write(List<? extends Flow> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Flow item : items) {
                listItemWriter.writeObject(item == null ? null : item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      return "Data{flows=" + flows + "}";
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Built once per Data.Mapper and reused for every element of the flows list.
       */
      final Flow.Mapper flowFieldMapper = new Flow.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // readList calls the ListReader once per element, and each element is read as an object
        // and handed to flowFieldMapper. The list then goes through the Data constructor, whose
        // null check fails if the list itself is null.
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
        return new Data(flows);
      }
    }
  }

  public static class Flow {
    /**
     * Entries 0, 1 and 2 are used by position in both marshaller() and Mapper.map, so reordering
     * them means updating both.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("vizportalUrlId", "vizportalUrlId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("downstreamFlows", "downstreamFlows", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String vizportalUrlId;

    @NotNull
    final List<DownstreamFlow> downstreamFlows;

    /**
     * All three fields are required. A null for any of them stops construction, and the message
     * names the field.
     */
    public Flow(@NotNull String __typename, @NotNull String vizportalUrlId, @NotNull List<DownstreamFlow> downstreamFlows) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.vizportalUrlId = Utils.checkNotNull(vizportalUrlId, "vizportalUrlId == null");
      this.downstreamFlows = Utils.checkNotNull(downstreamFlows, "downstreamFlows == null");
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
    public List<DownstreamFlow> downstreamFlows() {
      return this.downstreamFlows;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], Flow.this.__typename);
          writer.writeString($responseFields[1], Flow.this.vizportalUrlId);
          writer.writeList($responseFields[2], Flow.this.downstreamFlows, new ResponseWriter.ListWriter<DownstreamFlow>() {
            @Override
            public void write(List<? extends DownstreamFlow> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (DownstreamFlow item : items) {
                listItemWriter.writeObject(item == null ? null : item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      return "Flow{" + "__typename=" + __typename + ", " + "vizportalUrlId=" + vizportalUrlId + ", " + "downstreamFlows=" + downstreamFlows + "}";
    }

    /**
     * Compares all three fields. downstreamFlows uses List.equals, so two flows with the same
     * downstream entries in a different order are not equal.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Flow)) {
        return false;
      }
      Flow that = (Flow) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.vizportalUrlId, that.vizportalUrlId)
          && java.util.Objects.equals(this.downstreamFlows, that.downstreamFlows);
    }

    @Override
    public int hashCode() {
      // Hashes the same three fields that equals() compares, so equal objects get equal hashes.
      return java.util.Objects.hash(__typename, vizportalUrlId, downstreamFlows);
    }

    public static final class Mapper implements ResponseFieldMapper<Flow> {
      final DownstreamFlow.Mapper downstreamFlowFieldMapper = new DownstreamFlow.Mapper();

      @Override
      public Flow map(ResponseReader reader) {
        // Reads fields in $responseFields order, then relies on the constructor to reject any
        // missing required value.
        final String __typename = reader.readString($responseFields[0]);
        final String vizportalUrlId = reader.readString($responseFields[1]);
        final List<DownstreamFlow> downstreamFlows = reader.readList($responseFields[2], new ResponseReader.ListReader<DownstreamFlow>() {
          @Override
          public DownstreamFlow read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<DownstreamFlow>() {
              @Override
              public DownstreamFlow read(ResponseReader reader) {
                return downstreamFlowFieldMapper.map(reader);
              }
            });
          }
        });
        return new Flow(__typename, vizportalUrlId, downstreamFlows);
      }
    }
  }

  public static class DownstreamFlow {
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

    public DownstreamFlow(@NotNull String __typename, @NotNull String vizportalUrlId, @Nullable String name) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.vizportalUrlId = Utils.checkNotNull(vizportalUrlId, "vizportalUrlId == null");
      // Left unchecked, so a downstream flow with no name is kept with name set to null.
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
          writer.writeString($responseFields[0], DownstreamFlow.this.__typename);
          writer.writeString($responseFields[1], DownstreamFlow.this.vizportalUrlId);
          writer.writeString($responseFields[2], DownstreamFlow.this.name);
        }
      };
    }

    @Override
    public String toString() {
      return "DownstreamFlow{" + "__typename=" + __typename + ", " + "vizportalUrlId=" + vizportalUrlId + ", " + "name=" + name + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof DownstreamFlow)) {
        return false;
      }
      DownstreamFlow that = (DownstreamFlow) o;
      // Objects.equals treats two null names as equal, so entries that have the same ids and both
      // lack a name compare equal.
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.vizportalUrlId, that.vizportalUrlId)
          && java.util.Objects.equals(this.name, that.name);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, vizportalUrlId, name);
    }

    public static final class Mapper implements ResponseFieldMapper<DownstreamFlow> {
      @Override
      public DownstreamFlow map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String vizportalUrlId = reader.readString($responseFields[1]);
        // readString on the optional name entry may return null, and the constructor accepts that.
        final String name = reader.readString($responseFields[2]);
        return new DownstreamFlow(__typename, vizportalUrlId, name);
      }
    }
  }
}
