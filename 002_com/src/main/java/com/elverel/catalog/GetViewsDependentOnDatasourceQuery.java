/*
 * Builds a GraphQL query for the published datasources that match one luid, each with one page of
 * downstream sheets chosen by first and offset, and maps the JSON response back into typed
 * objects. The constructor packs the three arguments into Variables, which offers them both as an
 * ordered map and through an InputFieldMarshaller for the request body. responseFieldMapper
 * returns a Data.Mapper that works top-down: Data reads the publishedDatasources list, each
 * PublishedDatasource.Mapper reads its scalars and the optional connection, and each
 * DownstreamSheetsConnection.Mapper reads totalCount and its Node list. Each nested type has a
 * marshaller that writes the same $responseFields entries by the same indices, so those arrays
 * must stay aligned with the selection in QUERY_DOCUMENT.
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
 * The sheets that use a published datasource, one page at a time.
 */
public final class GetViewsDependentOnDatasourceQuery extends CatalogQuery<GetViewsDependentOnDatasourceQuery.Data, GetViewsDependentOnDatasourceQuery.Variables> implements Query<GetViewsDependentOnDatasourceQuery.Data, GetViewsDependentOnDatasourceQuery.Data, GetViewsDependentOnDatasourceQuery.Variables> {
  /**
   * Constant returned as is by operationId(); nothing in this class derives it from
   * QUERY_DOCUMENT, so editing one does not change the other.
   */
  public static final String OPERATION_ID = "279dbfd2620b408727f073c15d7e5e25136400ebdd4a995009715eafdc8748e0";

  /**
   * QueryDocumentMinifier collapses the text once at class load, so every instance shares one
   * string. The selected names (__typename, id, luid, downstreamSheetsConnection, totalCount,
   * nodes, name) must match the $responseFields entries below, because the mappers look up
   * response values by those names.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query GetViewsDependentOnDatasource($datasourceLuid: String!, $first: Int, $offset: Int) {\n"
    + "  publishedDatasources(permissionMode: FILTER_RESULTS, filter: {luid: $datasourceLuid}) {\n"
    + "    __typename\n"
    + "    id\n"
    + "    luid\n"
    + "    downstreamSheetsConnection(first: $first, offset: $offset) {\n"
    + "      __typename\n"
    + "      totalCount\n"
    + "      nodes {\n"
    + "        __typename\n"
    + "        id\n"
    + "        luid\n"
    + "        name\n"
    + "      }\n"
    + "    }\n"
    + "  }\n"
    + "}"
  );

  /**
   * One anonymous OperationName shared by every instance; its text matches the operation name
   * declared in QUERY_DOCUMENT.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "GetViewsDependentOnDatasource";
    }
  };

  private final Variables variables;

  /**
   * All three arguments are rejected when null, but first and offset are Input wrappers:
   * Input.absent() leaves a paging argument out of the request, while Input.fromNullable(value)
   * sends it.
   */
  public GetViewsDependentOnDatasourceQuery(@NotNull String datasourceLuid, @NotNull Input<Integer> first, @NotNull Input<Integer> offset) {
    Utils.checkNotNull(datasourceLuid, "datasourceLuid == null");
    Utils.checkNotNull(first, "first == null");
    Utils.checkNotNull(offset, "offset == null");
    this.variables = new Variables(datasourceLuid, first, offset);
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
   * A fresh Data.Mapper is built on each call, and it builds the nested mappers it needs once, in
   * its own fields.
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
   * Holds the arguments in two forms that must agree: valueMap for lookups by name and
   * marshaller() for writing the request, both skipping any Input whose defined flag is false.
   */
  public static final class Variables extends Operation.Variables {
    private final String datasourceLuid;
    private final Input<Integer> first;
    private final Input<Integer> offset;
    /**
     * LinkedHashMap keeps the insertion order datasourceLuid, first, offset; transient keeps the
     * map out of Java serialization of Variables.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    /**
     * Example: datasourceLuid "d1", first = Input.fromNullable(20), offset = Input.absent() gives
     * valueMap {datasourceLuid=d1, first=20} with no offset key, so $offset is left unset in the
     * request.
     */
    Variables(String datasourceLuid, Input<Integer> first, Input<Integer> offset) {
      this.datasourceLuid = datasourceLuid;
      this.valueMap.put("datasourceLuid", datasourceLuid);
      this.first = first;
      // A defined Input is stored even when its value is null, so Input.fromNullable(null) puts a
      // first key mapped to null, unlike Input.absent(), which adds no key.
      if (first.defined) {
        this.valueMap.put("first", first.value);
      }
      this.offset = offset;
      if (offset.defined) {
        this.valueMap.put("offset", offset.value);
      }
    }

    public String datasourceLuid() {
      return this.datasourceLuid;
    }

    public Input<Integer> first() {
      return this.first;
    }

    public Input<Integer> offset() {
      return this.offset;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view, so callers cannot add or remove arguments through it.
      return Collections.unmodifiableMap(this.valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Writes the same keys as valueMap in the same order; the defined checks here must stay in
      // step with the constructor so the request body and valueMap describe the same arguments.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("datasourceLuid", Variables.this.datasourceLuid);
          if (Variables.this.first.defined) {
            writer.writeInt("first", Variables.this.first.value);
          }
          if (Variables.this.offset.defined) {
            writer.writeInt("offset", Variables.this.offset.value);
          }
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * The single top-level field. Its arguments map mirrors the query: permissionMode as a
     * literal, and the filter's luid recorded as a kind/variableName pair pointing at
     * datasourceLuid rather than as a concrete value. The false flag marks the list itself as
     * non-optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("publishedDatasources", "publishedDatasources", new UnmodifiableMapBuilder<String, Object>(2).put("permissionMode", "FILTER_RESULTS").put("filter", new UnmodifiableMapBuilder<String, Object>(1).put("luid", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "datasourceLuid").build()).build()).build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * A list, not a single datasource, so callers must handle zero or several entries even though
     * only one luid is asked for.
     */
    @NotNull
    final List<PublishedDatasource> publishedDatasources;

    /**
     * Only null is rejected; an empty list is accepted as is.
     */
    public Data(@NotNull List<PublishedDatasource> publishedDatasources) {
      this.publishedDatasources = Utils.checkNotNull(publishedDatasources, "publishedDatasources == null");
    }

    @NotNull
    public List<PublishedDatasource> publishedDatasources() {
      return this.publishedDatasources;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Null entries are written as null objects rather than skipped, which keeps list
          // positions intact.
          writer.writeList($responseFields[0], Data.this.publishedDatasources, new ResponseWriter.ListWriter<PublishedDatasource>() {
            @Override
            public void write(List<? extends PublishedDatasource> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (PublishedDatasource item : items) {
                listItemWriter.writeObject(item == null ? null : item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      return "Data{publishedDatasources=" + publishedDatasources + "}";
    }

    /**
     * Creates one PublishedDatasource.Mapper up front and reuses it for every list item instead of
     * allocating one per entry.
     */
    public static final class Mapper implements ResponseFieldMapper<Data> {
      final PublishedDatasource.Mapper publishedDatasourceFieldMapper = new PublishedDatasource.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // reader.readList drives the iteration and calls this reader once per element; each
        // element is read as an object and handed to the shared child mapper.
        final List<PublishedDatasource> publishedDatasources = reader.readList($responseFields[0], new ResponseReader.ListReader<PublishedDatasource>() {
          @Override
          public PublishedDatasource read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<PublishedDatasource>() {
              @Override
              public PublishedDatasource read(ResponseReader reader) {
                return publishedDatasourceFieldMapper.map(reader);
              }
            });
          }
        });
        return new Data(publishedDatasources);
      }
    }
  }

  /**
   * One matched datasource. $responseFields indices 0 to 3 are used by both the marshaller and the
   * Mapper, so reordering the array means changing both.
   */
  public static class PublishedDatasource {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("luid", "luid", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("downstreamSheetsConnection", "downstreamSheetsConnection", new UnmodifiableMapBuilder<String, Object>(2).put("first", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "first").build()).put("offset", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "offset").build()).build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String id;

    @NotNull
    final String luid;

    /**
     * Nullable because $responseFields[3] declares the connection optional (flag true); the
     * marshaller then writes null, and the Mapper stores whatever readObject returns, null
     * included.
     */
    @Nullable
    final DownstreamSheetsConnection downstreamSheetsConnection;

    /**
     * The three string fields are checked for null; downstreamSheetsConnection is stored as given.
     */
    public PublishedDatasource(@NotNull String __typename, @NotNull String id, @NotNull String luid, @Nullable DownstreamSheetsConnection downstreamSheetsConnection) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.luid = Utils.checkNotNull(luid, "luid == null");
      this.downstreamSheetsConnection = downstreamSheetsConnection;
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
    public DownstreamSheetsConnection downstreamSheetsConnection() {
      return this.downstreamSheetsConnection;
    }

    /**
     * Writes fields in $responseFields order and hands the nested connection to its own
     * marshaller, or null when there is none.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], PublishedDatasource.this.__typename);
          // id goes through the ID custom type rather than writeString, matching how the Mapper
          // reads it back.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], PublishedDatasource.this.id);
          writer.writeString($responseFields[2], PublishedDatasource.this.luid);
          writer.writeObject($responseFields[3], PublishedDatasource.this.downstreamSheetsConnection != null ? PublishedDatasource.this.downstreamSheetsConnection.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      return "PublishedDatasource{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "luid=" + luid + ", " + "downstreamSheetsConnection=" + downstreamSheetsConnection + "}";
    }

    /**
     * Compares all four fields, so two entries with the same id but different connection pages are
     * not equal.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof PublishedDatasource)) {
        return false;
      }
      PublishedDatasource that = (PublishedDatasource) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.id, that.id)
          && java.util.Objects.equals(this.luid, that.luid)
          && java.util.Objects.equals(this.downstreamSheetsConnection, that.downstreamSheetsConnection);
    }

    @Override
    public int hashCode() {
      // Hashes the same four fields as equals, so equal objects always get equal hash codes.
      return java.util.Objects.hash(__typename, id, luid, downstreamSheetsConnection);
    }

    public static final class Mapper implements ResponseFieldMapper<PublishedDatasource> {
      final DownstreamSheetsConnection.Mapper downstreamSheetsConnectionFieldMapper = new DownstreamSheetsConnection.Mapper();

      @Override
      public PublishedDatasource map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // The cast requires the ID custom type to yield a String here; any other value type would
        // throw ClassCastException.
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String luid = reader.readString($responseFields[2]);
        // The ObjectReader callback is reused from the mapper's single
        // DownstreamSheetsConnection.Mapper, so nested objects are built the same way for every
        // datasource.
        final DownstreamSheetsConnection downstreamSheetsConnection = reader.readObject($responseFields[3], new ResponseReader.ObjectReader<DownstreamSheetsConnection>() {
          @Override
          public DownstreamSheetsConnection read(ResponseReader reader) {
            return downstreamSheetsConnectionFieldMapper.map(reader);
          }
        });
        return new PublishedDatasource(__typename, id, luid, downstreamSheetsConnection);
      }
    }
  }

  /**
   * One page of sheets plus a count. totalCount is read separately from nodes, so nodes.size()
   * need not equal it; totalCount 45 alongside 20 nodes is representable.
   */
  public static class DownstreamSheetsConnection {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("totalCount", "totalCount", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("nodes", "nodes", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    /**
     * Primitive int, so once an instance exists the count cannot be null.
     */
    final int totalCount;

    @NotNull
    final List<Node> nodes;

    public DownstreamSheetsConnection(@NotNull String __typename, int totalCount, @NotNull List<Node> nodes) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.totalCount = totalCount;
      this.nodes = Utils.checkNotNull(nodes, "nodes == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    public int totalCount() {
      return this.totalCount;
    }

    @NotNull
    public List<Node> nodes() {
      return this.nodes;
    }

    /**
     * Writes __typename, totalCount and then each node through that node's own marshaller, null
     * entries as null.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], DownstreamSheetsConnection.this.__typename);
          writer.writeInt($responseFields[1], DownstreamSheetsConnection.this.totalCount);
          writer.writeList($responseFields[2], DownstreamSheetsConnection.this.nodes, new ResponseWriter.ListWriter<Node>() {
            @Override
            public void write(List<? extends Node> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Node item : items) {
                listItemWriter.writeObject(item == null ? null : item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      return "DownstreamSheetsConnection{" + "__typename=" + __typename + ", " + "totalCount=" + totalCount + ", " + "nodes=" + nodes + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof DownstreamSheetsConnection)) {
        return false;
      }
      DownstreamSheetsConnection that = (DownstreamSheetsConnection) o;
      // totalCount is boxed for Objects.equals, which then compares it by value.
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.totalCount, that.totalCount)
          && java.util.Objects.equals(this.nodes, that.nodes);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, totalCount, nodes);
    }

    public static final class Mapper implements ResponseFieldMapper<DownstreamSheetsConnection> {
      final Node.Mapper nodeFieldMapper = new Node.Mapper();

      @Override
      public DownstreamSheetsConnection map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // readInt returns an Integer that is unboxed into the int constructor parameter, so a null
        // totalCount in the response throws NullPointerException here.
        final Integer totalCount = reader.readInt($responseFields[1]);
        // As with the top-level list, each node is read as an object through the one shared
        // nodeFieldMapper.
        final List<Node> nodes = reader.readList($responseFields[2], new ResponseReader.ListReader<Node>() {
          @Override
          public Node read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Node>() {
              @Override
              public Node read(ResponseReader reader) {
                return nodeFieldMapper.map(reader);
              }
            });
          }
        });
        return new DownstreamSheetsConnection(__typename, totalCount, nodes);
      }
    }
  }

  public static class Node {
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

    public Node(@NotNull String __typename, @NotNull String id, @NotNull String luid, @Nullable String name) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.luid = Utils.checkNotNull(luid, "luid == null");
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
          writer.writeString($responseFields[0], Node.this.__typename);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], Node.this.id);
          writer.writeString($responseFields[2], Node.this.luid);
          // name is passed to writeString as is, null included.
          writer.writeString($responseFields[3], Node.this.name);
        }
      };
    }

    @Override
    public String toString() {
      return "Node{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "luid=" + luid + ", " + "name=" + name + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Node)) {
        return false;
      }
      Node that = (Node) o;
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
     * Holds no state: reads the four fields by index and leaves it to the Node constructor to
     * reject a missing __typename, id or luid.
     */
    public static final class Mapper implements ResponseFieldMapper<Node> {
      @Override
      public Node map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String luid = reader.readString($responseFields[2]);
        final String name = reader.readString($responseFields[3]);
        return new Node(__typename, id, luid, name);
      }
    }
  }
}
