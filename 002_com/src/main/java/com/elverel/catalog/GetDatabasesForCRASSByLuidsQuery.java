/*
 * Apollo query that asks the metadata API's databasesConnection, with permissionMode
 * FILTER_RESULTS, for the databases whose luid is in a given list, limited by first. It reads back
 * each node's __typename, id, luid and nullable name. Variables holds the two inputs both as
 * fields and as a name-keyed map, and writes them into the request. A reply is read from
 * Data.Mapper to DatabasesConnection.Mapper to Node.Mapper, each reading its fields through its
 * own class's $responseFields table. The marshallers write the same fields back in the same order.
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
 * databasesConnection of the metadata API, as the content search reads them.
 */
public final class GetDatabasesForCRASSByLuidsQuery extends CatalogQuery<GetDatabasesForCRASSByLuidsQuery.Data, GetDatabasesForCRASSByLuidsQuery.Variables> implements Query<GetDatabasesForCRASSByLuidsQuery.Data, GetDatabasesForCRASSByLuidsQuery.Data, GetDatabasesForCRASSByLuidsQuery.Variables> {
  /**
   * Returned by operationId. The request body carries it as the persisted query hash only when
   * automatic persisted queries are on, which CatalogQuery's default body leaves off.
   */
  public static final String OPERATION_ID = "1b28b641bda22f5f26f7279a3c3273f5c8bce46e9b0e5dc2bc7e8679c235c091";

  /**
   * Minified once when the class loads. The variable names $databaseLuids and $first must match
   * the names written by Variables.marshaller and the keys of its value map.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query GetDatabasesForCRASSByLuids($databaseLuids: [String]!, $first: Int!) {\n"
    + "  databasesConnection(permissionMode: FILTER_RESULTS, filter: {luidWithin: $databaseLuids}, first: $first) {\n"
    + "    __typename\n"
    + "    nodes {\n"
    + "      __typename\n"
    + "      id\n"
    + "      luid\n"
    + "      name\n"
    + "    }\n"
    + "  }\n"
    + "}"
  );

  /**
   * The operation name, which matches the name given in the query document.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "GetDatabasesForCRASSByLuids";
    }
  };

  private final Variables variables;

  /**
   * A null list fails here at once, while first is passed on exactly as given.
   */
  public GetDatabasesForCRASSByLuidsQuery(@NotNull List<String> databaseLuids, int first) {
    Utils.checkNotNull(databaseLuids, "databaseLuids == null");
    this.variables = new Variables(databaseLuids, first);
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
   * The request's inputs, held both as typed fields and in valueMap under the names the document
   * uses.
   */
  public static final class Variables extends Operation.Variables {
    private final List<String> databaseLuids;
    private final int first;
    /**
     * A LinkedHashMap keeps insertion order, so databaseLuids comes before first.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(List<String> databaseLuids, int first) {
      // The caller's list is stored by reference and not copied, so later changes to it show up in
      // the variables.
      this.databaseLuids = databaseLuids;
      this.valueMap.put("databaseLuids", databaseLuids);
      this.first = first;
      this.valueMap.put("first", first);
    }

    public List<String> databaseLuids() {
      return this.databaseLuids;
    }

    public int first() {
      return this.first;
    }

    @Override
    public Map<String, Object> valueMap() {
      // A read-only view of the map, although the list inside it is still the caller's own list.
      return Collections.unmodifiableMap(this.valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeList("databaseLuids", new InputFieldWriter.ListWriter() {
            @Override
            public void write(InputFieldWriter.ListItemWriter listItemWriter) throws IOException {
              // Writes each luid as one string item of the list. A null list never reaches this
              // point, because the query's constructor rejects it.
              for (String item : Variables.this.databaseLuids) {
                listItemWriter.writeString(item);
              }
            }
          });
          // Boxed, because writeInt takes an Integer.
          writer.writeInt("first", Integer.valueOf(Variables.this.first));
        }
      };
    }
  }

  /**
   * Root of the reply, holding its single field, databasesConnection.
   */
  public static class Data implements Operation.Data {
    /**
     * Describes how databasesConnection is requested. permissionMode is the literal
     * FILTER_RESULTS, while luidWithin and first are references by name to the variables. The
     * false argument marks the field as not optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("databasesConnection", "databasesConnection", new UnmodifiableMapBuilder<String, Object>(3).put("permissionMode", "FILTER_RESULTS").put("filter", new UnmodifiableMapBuilder<String, Object>(1).put("luidWithin", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "databaseLuids").build()).build()).put("first", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "first").build()).build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final DatabasesConnection databasesConnection;

    public Data(@NotNull DatabasesConnection databasesConnection) {
      // The field is declared non-null, so a reply without it makes this constructor throw.
      this.databasesConnection = Utils.checkNotNull(databasesConnection, "databasesConnection == null");
    }

    @NotNull
    public DatabasesConnection databasesConnection() {
      return this.databasesConnection;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeObject($responseFields[0], Data.this.databasesConnection != null ? Data.this.databasesConnection.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      return "Data{databasesConnection=" + databasesConnection + "}";
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      final DatabasesConnection.Mapper databasesConnectionFieldMapper = new DatabasesConnection.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // Reads the object at $responseFields[0] and hands its reader to the nested mapper, which
        // builds the DatabasesConnection.
        final DatabasesConnection databasesConnection = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<DatabasesConnection>() {
          @Override
          public DatabasesConnection read(ResponseReader reader) {
            return databasesConnectionFieldMapper.map(reader);
          }
        });
        return new Data(databasesConnection);
      }
    }
  }

  /**
   * The connection object, holding its __typename and the list of matching database nodes.
   */
  public static class DatabasesConnection {
    /**
     * Index 0 is __typename and index 1 is nodes, and the mapper and marshaller rely on this
     * order. Neither field is optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("nodes", "nodes", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final List<Node> nodes;

    public DatabasesConnection(@NotNull String __typename, @NotNull List<Node> nodes) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      // The list itself must not be null, but single entries may be, and the marshaller writes
      // those as null objects.
      this.nodes = Utils.checkNotNull(nodes, "nodes == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public List<Node> nodes() {
      return this.nodes;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], DatabasesConnection.this.__typename);
          writer.writeList($responseFields[1], DatabasesConnection.this.nodes, new ResponseWriter.ListWriter<Node>() {
            @Override
            public void write(List<? extends Node> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Node item : items) {
                // A null node is written as a null object rather than skipped, so positions in the
                // list are kept.
                listItemWriter.writeObject(item == null ? null : item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      return "DatabasesConnection{" + "__typename=" + __typename + ", " + "nodes=" + nodes + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof DatabasesConnection)) {
        return false;
      }
      DatabasesConnection that = (DatabasesConnection) o;
      // Value equality over both fields, and hashCode is built from the same fields so the two
      // agree.
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.nodes, that.nodes);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, nodes);
    }

    public static final class Mapper implements ResponseFieldMapper<DatabasesConnection> {
      final Node.Mapper nodeFieldMapper = new Node.Mapper();

      @Override
      public DatabasesConnection map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Each list item is read as an object and mapped by the one Node.Mapper this mapper holds.
        // None of the mappers keeps state between reads.
        final List<Node> nodes = reader.readList($responseFields[1], new ResponseReader.ListReader<Node>() {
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
        return new DatabasesConnection(__typename, nodes);
      }
    }
  }

  /**
   * One database in the reply, identified by its id and luid, with an optional name.
   */
  public static class Node {
    /**
     * The index order is __typename, id, luid, name. id uses the custom ID scalar, and name is the
     * only optional field.
     */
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
      // name is left unchecked because its field is optional, so it may be null.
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
          // The cast is needed because writeCustom takes a CustomTypeField. It holds because
          // $responseFields[1] is built by forCustomType.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], Node.this.id);
          writer.writeString($responseFields[2], Node.this.luid);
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

    public static final class Mapper implements ResponseFieldMapper<Node> {
      @Override
      public Node map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // readCustomType returns Object, so the value is cast to String. A value of any other type
        // would throw ClassCastException here.
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String luid = reader.readString($responseFields[2]);
        final String name = reader.readString($responseFields[3]);
        // A missing __typename, id or luid makes the Node constructor throw, while a missing name
        // is kept as null.
        return new Node(__typename, id, luid, name);
      }
    }
  }
}
