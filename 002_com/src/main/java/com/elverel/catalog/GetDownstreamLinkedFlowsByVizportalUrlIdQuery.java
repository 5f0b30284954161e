/*
 * Builds and decodes one read-only query. Given a flow's vizportalUrlId, it asks for the matching
 * flows and, for each one, its downstream linked entries. Each entry carries an assetId, a list of
 * fromEdges strings, and a nested asset with its own id and name. The constructor fixes the single
 * variable, and the overrides return the minified text, fixed id, name and variables. Decoding
 * runs down four mappers, one per nesting level: Data, Flow, DownstreamLinkedFlow, then Asset.
 * Each marshaller() walks the same tree back out.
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
 * The flows linked downstream of a flow, each with the ids of the flows it is reached from.
 */
public final class GetDownstreamLinkedFlowsByVizportalUrlIdQuery extends CatalogQuery<GetDownstreamLinkedFlowsByVizportalUrlIdQuery.Data, GetDownstreamLinkedFlowsByVizportalUrlIdQuery.Variables> implements Query<GetDownstreamLinkedFlowsByVizportalUrlIdQuery.Data, GetDownstreamLinkedFlowsByVizportalUrlIdQuery.Data, GetDownstreamLinkedFlowsByVizportalUrlIdQuery.Variables> {
  /**
   * Returned as is by operationId(). It is a fixed value in this class and is not worked out from
   * QUERY_DOCUMENT at run time.
   */
  public static final String OPERATION_ID = "73e2fd5b18ff68eb3317663b1417d85d40a0b8b5d1eaeee165d5d2c81971060a";

  /**
   * Minified once, at class load. Each name asked for under downstreamLinkedFlows (assetId,
   * fromEdges, and asset with its own fields) has a matching $responseFields entry below. Adding
   * or renaming one here means changing that entry, the mapper and the marshaller together.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query getDownstreamLinkedFlowsByVizportalUrlId($flowVizportalUrlId: String!) {\n"
    + "  flows(permissionMode: FILTER_RESULTS, filter: {vizportalUrlId: $flowVizportalUrlId}) {\n"
    + "    __typename\n"
    + "    vizportalUrlId\n"
    + "    downstreamLinkedFlows {\n"
    + "      __typename\n"
    + "      assetId\n"
    + "      fromEdges\n"
    + "      asset {\n"
    + "        __typename\n"
    + "        vizportalUrlId\n"
    + "        name\n"
    + "      }\n"
    + "    }\n"
    + "  }\n"
    + "}"
  );

  /**
   * One shared instance whose name() returns the operation name that the query text declares.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "getDownstreamLinkedFlowsByVizportalUrlId";
    }
  };

  private final Variables variables;

  /**
   * The null check runs before Variables is built, so a query never holds a null id.
   */
  public GetDownstreamLinkedFlowsByVizportalUrlIdQuery(@NotNull String flowVizportalUrlId) {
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
    // Returns a new mapper on each call. The mapper chain keeps nothing between responses apart
    // from its child mappers.
    return new Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Keeps the id as a field and also in valueMap, under the name the query declares for it. For an
   * id "abc", valueMap() gives {flowVizportalUrlId=abc}, and marshaller() writes
   * flowVizportalUrlId as the string "abc".
   */
  public static final class Variables extends Operation.Variables {
    private final String flowVizportalUrlId;
    /**
     * Transient, so Java serialization skips it. It is filled once, in the constructor.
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
      // Read-only view, so the variables cannot be changed once the query exists.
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
     * Mirrors the arguments of flows in the query. FILTER_RESULTS is a literal, while the filter's
     * vizportalUrlId is a variable reference (kind Variable, variableName flowVizportalUrlId) that
     * names the variable instead of carrying its value. The false flag makes flows non-optional.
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
          // A null element is written as a null object. Any other element writes itself through
          // its own marshaller.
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
       * Created once per Data.Mapper and shared by every element of the flows list.
       */
      final Flow.Mapper flowFieldMapper = new Flow.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // Called once per list element, and each element is read as an object by flowFieldMapper.
        // The Data constructor then rejects a null list.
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
     * Positions 0, 1 and 2 are read by Mapper.map and written by marshaller() by index, so the
     * array order and both methods must change together.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("vizportalUrlId", "vizportalUrlId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("downstreamLinkedFlows", "downstreamLinkedFlows", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String vizportalUrlId;

    @NotNull
    final List<DownstreamLinkedFlow> downstreamLinkedFlows;

    /**
     * All three arguments are required. An empty downstreamLinkedFlows list passes, and only null
     * fails.
     */
    public Flow(@NotNull String __typename, @NotNull String vizportalUrlId, @NotNull List<DownstreamLinkedFlow> downstreamLinkedFlows) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.vizportalUrlId = Utils.checkNotNull(vizportalUrlId, "vizportalUrlId == null");
      this.downstreamLinkedFlows = Utils.checkNotNull(downstreamLinkedFlows, "downstreamLinkedFlows == null");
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
    public List<DownstreamLinkedFlow> downstreamLinkedFlows() {
      return this.downstreamLinkedFlows;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], Flow.this.__typename);
          writer.writeString($responseFields[1], Flow.this.vizportalUrlId);
          // Each linked entry is written through its own marshaller, which in turn writes its
          // fromEdges and nested asset.
          writer.writeList($responseFields[2], Flow.this.downstreamLinkedFlows, new ResponseWriter.ListWriter<DownstreamLinkedFlow>() {
            @Override
            public void write(List<? extends DownstreamLinkedFlow> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (DownstreamLinkedFlow item : items) {
                listItemWriter.writeObject(item == null ? null : item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      return "Flow{" + "__typename=" + __typename + ", " + "vizportalUrlId=" + vizportalUrlId + ", " + "downstreamLinkedFlows=" + downstreamLinkedFlows + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Flow)) {
        return false;
      }
      Flow that = (Flow) o;
      // List.equals compares downstreamLinkedFlows in order, so the same entries in a different
      // order make two flows unequal.
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.vizportalUrlId, that.vizportalUrlId)
          && java.util.Objects.equals(this.downstreamLinkedFlows, that.downstreamLinkedFlows);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, vizportalUrlId, downstreamLinkedFlows);
    }

    public static final class Mapper implements ResponseFieldMapper<Flow> {
      /**
       * One DownstreamLinkedFlow.Mapper, reused for every element of downstreamLinkedFlows.
       */
      final DownstreamLinkedFlow.Mapper downstreamLinkedFlowFieldMapper = new DownstreamLinkedFlow.Mapper();

      @Override
      public Flow map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String vizportalUrlId = reader.readString($responseFields[1]);
        // Each element is read as an object and mapped by downstreamLinkedFlowFieldMapper. The
        // Flow constructor then rejects a null list or a null string field.
        final List<DownstreamLinkedFlow> downstreamLinkedFlows = reader.readList($responseFields[2], new ResponseReader.ListReader<DownstreamLinkedFlow>() {
          @Override
          public DownstreamLinkedFlow read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<DownstreamLinkedFlow>() {
              @Override
              public DownstreamLinkedFlow read(ResponseReader reader) {
                return downstreamLinkedFlowFieldMapper.map(reader);
              }
            });
          }
        });
        return new Flow(__typename, vizportalUrlId, downstreamLinkedFlows);
      }
    }
  }

  public static class DownstreamLinkedFlow {
    /**
     * Four positions: 0 is __typename, 1 is assetId, 2 is fromEdges as a list of plain strings,
     * and 3 is asset as one nested object. All four are non-optional, matching the four null
     * checks in the constructor.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("assetId", "assetId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("fromEdges", "fromEdges", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("asset", "asset", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String assetId;

    @NotNull
    final List<String> fromEdges;

    @NotNull
    final Asset asset;

    /**
     * Every argument must be non-null. An empty fromEdges list is accepted.
     */
    public DownstreamLinkedFlow(@NotNull String __typename, @NotNull String assetId, @NotNull List<String> fromEdges, @NotNull Asset asset) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.assetId = Utils.checkNotNull(assetId, "assetId == null");
      this.fromEdges = Utils.checkNotNull(fromEdges, "fromEdges == null");
      this.asset = Utils.checkNotNull(asset, "asset == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String assetId() {
      return this.assetId;
    }

    @NotNull
    public List<String> fromEdges() {
      return this.fromEdges;
    }

    @NotNull
    public Asset asset() {
      return this.asset;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], DownstreamLinkedFlow.this.__typename);
          writer.writeString($responseFields[1], DownstreamLinkedFlow.this.assetId);
          // fromEdges items are strings with no marshaller of their own, so each is written
          // directly with writeString.
          writer.writeList($responseFields[2], DownstreamLinkedFlow.this.fromEdges, new ResponseWriter.ListWriter<String>() {
            @Override
            public void write(List<? extends String> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (String item : items) {
                listItemWriter.writeString(item);
              }
            }
          });
          // Writes asset as one nested object through Asset's marshaller.
          writer.writeObject($responseFields[3], DownstreamLinkedFlow.this.asset != null ? DownstreamLinkedFlow.this.asset.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      return "DownstreamLinkedFlow{" + "__typename=" + __typename + ", " + "assetId=" + assetId + ", " + "fromEdges=" + fromEdges + ", " + "asset=" + asset + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof DownstreamLinkedFlow)) {
        return false;
      }
      DownstreamLinkedFlow that = (DownstreamLinkedFlow) o;
      // Compares all four fields, including the nested asset through Asset.equals. fromEdges is
      // compared in order, so [a, b] and [b, a] make two entries unequal.
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.assetId, that.assetId)
          && java.util.Objects.equals(this.fromEdges, that.fromEdges)
          && java.util.Objects.equals(this.asset, that.asset);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, assetId, fromEdges, asset);
    }

    public static final class Mapper implements ResponseFieldMapper<DownstreamLinkedFlow> {
      /**
       * One Asset.Mapper per DownstreamLinkedFlow.Mapper, reused for every linked entry.
       */
      final Asset.Mapper assetFieldMapper = new Asset.Mapper();

      @Override
      public DownstreamLinkedFlow map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String assetId = reader.readString($responseFields[1]);
        // Each fromEdges element is read straight as a string, so no object reader or child mapper
        // is involved.
        final List<String> fromEdges = reader.readList($responseFields[2], new ResponseReader.ListReader<String>() {
          @Override
          public String read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readString();
          }
        });
        // readObject hands the nested object's reader to assetFieldMapper. The result then goes
        // through the constructor, which rejects a null asset.
        final Asset asset = reader.readObject($responseFields[3], new ResponseReader.ObjectReader<Asset>() {
          @Override
          public Asset read(ResponseReader reader) {
            return assetFieldMapper.map(reader);
          }
        });
        return new DownstreamLinkedFlow(__typename, assetId, fromEdges, asset);
      }
    }
  }

  public static class Asset {
    /**
     * name is optional (true), while __typename and vizportalUrlId are not. This matches the two
     * null checks in the constructor.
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

    public Asset(@NotNull String __typename, @NotNull String vizportalUrlId, @Nullable String name) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.vizportalUrlId = Utils.checkNotNull(vizportalUrlId, "vizportalUrlId == null");
      // Not checked, so an asset without a name keeps null here.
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
          writer.writeString($responseFields[0], Asset.this.__typename);
          writer.writeString($responseFields[1], Asset.this.vizportalUrlId);
          writer.writeString($responseFields[2], Asset.this.name);
        }
      };
    }

    @Override
    public String toString() {
      return "Asset{" + "__typename=" + __typename + ", " + "vizportalUrlId=" + vizportalUrlId + ", " + "name=" + name + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Asset)) {
        return false;
      }
      Asset that = (Asset) o;
      // Objects.equals counts two null names as equal, so assets with the same ids and no names
      // compare equal.
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.vizportalUrlId, that.vizportalUrlId)
          && java.util.Objects.equals(this.name, that.name);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, vizportalUrlId, name);
    }

    public static final class Mapper implements ResponseFieldMapper<Asset> {
      @Override
      public Asset map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String vizportalUrlId = reader.readString($responseFields[1]);
        // readString on the optional name entry may return null, and the constructor allows that.
        final String name = reader.readString($responseFields[2]);
        return new Asset(__typename, vizportalUrlId, name);
      }
    }
  }
}
