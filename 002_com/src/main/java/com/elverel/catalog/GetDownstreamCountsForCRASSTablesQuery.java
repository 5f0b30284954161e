/*
 * Describes one GraphQL query that takes a list of table luid strings and a count. For each
 * matching table it returns the id, the luid, and the totals of downstream datasources and
 * downstream workbooks. The constructor checks the list for null, Variables keeps it, and the
 * variables marshaller writes it out element by element at send time. The reply is decoded by a
 * chain of mappers: Data.Mapper calls DatabaseTablesConnection.Mapper, which calls Node.Mapper for
 * each list element. Node.Mapper in turn calls the two count mappers. Both count objects are
 * optional on each node, so readers must null-check them before reading totalCount. Unlike the
 * databases query, this one has no offset variable and no top-level totalCount.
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
 * databaseTablesConnection of the metadata API, as the content search reads them.
 */
public final class GetDownstreamCountsForCRASSTablesQuery extends CatalogQuery<GetDownstreamCountsForCRASSTablesQuery.Data, GetDownstreamCountsForCRASSTablesQuery.Variables> implements Query<GetDownstreamCountsForCRASSTablesQuery.Data, GetDownstreamCountsForCRASSTablesQuery.Data, GetDownstreamCountsForCRASSTablesQuery.Variables> {
  /**
   * Returned by operationId(). It is a fixed string, so editing QUERY_DOCUMENT leaves it
   * unchanged.
   */
  public static final String OPERATION_ID = "d84da8fba1b96177ae0769ec64de4b0270b7a76647f3130882bcbac7efe53a70";

  /**
   * The filter object nests the tableLuids variable under luidWithin, which restricts results to
   * tables whose luid is in that list; first limits how many tables come back. For each table, the
   * query selects only totalCount from the two downstream connections, never their items, so each
   * Node carries counts alone.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query GetDownstreamCountsForCRASSTablesQuery($tableLuids: [String]!, $first: Int!) {\n"
    + "  databaseTablesConnection(permissionMode: FILTER_RESULTS, filter: {luidWithin: $tableLuids}, first: $first) {\n"
    + "    __typename\n"
    + "    nodes {\n"
    + "      __typename\n"
    + "      id\n"
    + "      downstreamDatasourcesConnection {\n"
    + "        __typename\n"
    + "        totalCount\n"
    + "      }\n"
    + "      downstreamWorkbooksConnection {\n"
    + "        __typename\n"
    + "        totalCount\n"
    + "      }\n"
    + "      luid\n"
    + "    }\n"
    + "  }\n"
    + "}"
  );

  /**
   * A single shared instance whose name matches the operation name in QUERY_DOCUMENT.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "GetDownstreamCountsForCRASSTablesQuery";
    }
  };

  private final Variables variables;

  /**
   * A null tableLuids throws a NullPointerException here. An empty list is accepted and is sent as
   * an empty array. first is not checked. The list is not copied, so changing it after
   * construction changes what the variables marshaller sends later, and also what valueMap()
   * shows.
   */
  public GetDownstreamCountsForCRASSTablesQuery(@NotNull List<String> tableLuids, int first) {
    Utils.checkNotNull(tableLuids, "tableLuids == null");
    this.variables = new Variables(tableLuids, first);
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
   * Creates a fresh Data.Mapper on each call. The mappers keep no per-response state, only their
   * nested mappers.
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
   * Holds the list reference and the int, plus a boxed map view of both. The map is transient, so
   * Java serialization leaves it out.
   */
  public static final class Variables extends Operation.Variables {
    private final List<String> tableLuids;
    private final int first;
    /**
     * Insertion order puts tableLuids before first, the same order as the variables in
     * QUERY_DOCUMENT.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    /**
     * Stores the caller's list reference in both the field and valueMap, so the two views share
     * one list.
     */
    Variables(List<String> tableLuids, int first) {
      this.tableLuids = tableLuids;
      this.valueMap.put("tableLuids", tableLuids);
      this.first = first;
      this.valueMap.put("first", first);
    }

    public List<String> tableLuids() {
      return this.tableLuids;
    }

    public int first() {
      return this.first;
    }

    /**
     * Returns a read-only view. The list inside it is still the caller's own list.
     */
    @Override
    public Map<String, Object> valueMap() {
      return Collections.unmodifiableMap(this.valueMap);
    }

    /**
     * Writes tableLuids as a list of strings, then first as an int. For example, the list [a, b]
     * with first 2 produces tableLuids: [a, b] and first: 2.
     */
    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeList("tableLuids", new InputFieldWriter.ListWriter() {
            @Override
            public void write(InputFieldWriter.ListItemWriter listItemWriter) throws IOException {
              // Walks the stored list when marshalling runs, not when the query is built, so the
              // contents sent are those the list holds at that moment. A list changed concurrently
              // during this loop can throw ConcurrentModificationException, depending on the list
              // type.
              for (String item : Variables.this.tableLuids) {
                listItemWriter.writeString(item);
              }
            }
          });
          writer.writeInt("first", Integer.valueOf(Variables.this.first));
        }
      };
    }
  }

  /**
   * Root of the result: the single databaseTablesConnection. It does not override equals or
   * hashCode, so two Data objects are equal only when they are the same instance.
   */
  public static class Data implements Operation.Data {
    /**
     * The only root field, with three arguments: a fixed permissionMode; a filter map whose
     * luidWithin entry is a Variable reference to tableLuids; and first, also as a Variable
     * reference. The nested maps mirror the argument structure in QUERY_DOCUMENT and must change
     * together with it. The false flag marks the field as non-optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("databaseTablesConnection", "databaseTablesConnection", new UnmodifiableMapBuilder<String, Object>(3).put("permissionMode", "FILTER_RESULTS").put("filter", new UnmodifiableMapBuilder<String, Object>(1).put("luidWithin", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "tableLuids").build()).build()).put("first", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "first").build()).build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final DatabaseTablesConnection databaseTablesConnection;

    /**
     * A null connection in the reply makes mapping fail with a NullPointerException; it does not
     * produce an empty result.
     */
    public Data(@NotNull DatabaseTablesConnection databaseTablesConnection) {
      this.databaseTablesConnection = Utils.checkNotNull(databaseTablesConnection, "databaseTablesConnection == null");
    }

    @NotNull
    public DatabaseTablesConnection databaseTablesConnection() {
      return this.databaseTablesConnection;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeObject($responseFields[0], Data.this.databaseTablesConnection != null ? Data.this.databaseTablesConnection.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      return "Data{databaseTablesConnection=" + databaseTablesConnection + "}";
    }

    /**
     * Holds one DatabaseTablesConnection.Mapper that is reused for every map call.
     */
    public static final class Mapper implements ResponseFieldMapper<Data> {
      final DatabaseTablesConnection.Mapper databaseTablesConnectionFieldMapper = new DatabaseTablesConnection.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The callback receives a reader scoped to the nested object and delegates to the
        // connection mapper.
        final DatabaseTablesConnection databaseTablesConnection = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<DatabaseTablesConnection>() {
          @Override
          public DatabaseTablesConnection read(ResponseReader reader) {
            return databaseTablesConnectionFieldMapper.map(reader);
          }
        });
        return new Data(databaseTablesConnection);
      }
    }
  }

  /**
   * The matched tables. It carries only __typename and nodes, with no count of the total matches.
   */
  public static class DatabaseTablesConnection {
    /**
     * Slot 0 is __typename and slot 1 is nodes. Both are non-optional, and marshaller() and
     * Mapper.map() rely on these indices.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("nodes", "nodes", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final List<Node> nodes;

    /**
     * Both fields are null-checked. An empty nodes list is allowed and simply means that no table
     * matched.
     */
    public DatabaseTablesConnection(@NotNull String __typename, @NotNull List<Node> nodes) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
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
          writer.writeString($responseFields[0], DatabaseTablesConnection.this.__typename);
          // Each node is written through its own marshaller. A null element is written as a JSON
          // null rather than skipped, so the list keeps its length and positions.
          writer.writeList($responseFields[1], DatabaseTablesConnection.this.nodes, new ResponseWriter.ListWriter<Node>() {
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
      return "DatabaseTablesConnection{" + "__typename=" + __typename + ", " + "nodes=" + nodes + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof DatabaseTablesConnection)) {
        return false;
      }
      DatabaseTablesConnection that = (DatabaseTablesConnection) o;
      // The nodes lists are compared element by element through List.equals and Node.equals, which
      // includes the nested count objects.
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.nodes, that.nodes);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, nodes);
    }

    public static final class Mapper implements ResponseFieldMapper<DatabaseTablesConnection> {
      final Node.Mapper nodeFieldMapper = new Node.Mapper();

      @Override
      public DatabaseTablesConnection map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Each list element is read as a nested object by the shared Node.Mapper, and the reply's
        // order is kept.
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
        return new DatabaseTablesConnection(__typename, nodes);
      }
    }
  }

  /**
   * One table: its identity fields plus two optional objects that each hold a downstream count.
   */
  public static class Node {
    /**
     * Slots 2 and 3 are objects marked optional (true), so a table may come back without either
     * count. luid sits in slot 4, after the two connections, and both marshaller() and
     * Mapper.map() use that index.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("downstreamDatasourcesConnection", "downstreamDatasourcesConnection", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("downstreamWorkbooksConnection", "downstreamWorkbooksConnection", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("luid", "luid", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String id;

    @Nullable
    final DownstreamDatasourcesConnection downstreamDatasourcesConnection;

    @Nullable
    final DownstreamWorkbooksConnection downstreamWorkbooksConnection;

    @NotNull
    final String luid;

    /**
     * __typename, id and luid are null-checked. The two connections are stored as given, so either
     * may be null.
     */
    public Node(@NotNull String __typename, @NotNull String id, @Nullable DownstreamDatasourcesConnection downstreamDatasourcesConnection, @Nullable DownstreamWorkbooksConnection downstreamWorkbooksConnection, @NotNull String luid) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.downstreamDatasourcesConnection = downstreamDatasourcesConnection;
      this.downstreamWorkbooksConnection = downstreamWorkbooksConnection;
      this.luid = Utils.checkNotNull(luid, "luid == null");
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
    public DownstreamDatasourcesConnection downstreamDatasourcesConnection() {
      return this.downstreamDatasourcesConnection;
    }

    @Nullable
    public DownstreamWorkbooksConnection downstreamWorkbooksConnection() {
      return this.downstreamWorkbooksConnection;
    }

    @NotNull
    public String luid() {
      return this.luid;
    }

    /**
     * Writes the fields in slot order. A missing connection is written as a null object, so a
     * reply written and read back keeps its nulls.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], Node.this.__typename);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], Node.this.id);
          writer.writeObject($responseFields[2], Node.this.downstreamDatasourcesConnection != null ? Node.this.downstreamDatasourcesConnection.marshaller() : null);
          writer.writeObject($responseFields[3], Node.this.downstreamWorkbooksConnection != null ? Node.this.downstreamWorkbooksConnection.marshaller() : null);
          writer.writeString($responseFields[4], Node.this.luid);
        }
      };
    }

    @Override
    public String toString() {
      return "Node{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "downstreamDatasourcesConnection=" + downstreamDatasourcesConnection + ", " + "downstreamWorkbooksConnection=" + downstreamWorkbooksConnection + ", " + "luid=" + luid + "}";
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
      // Objects.equals treats two null connections as equal. So tables that both lack, for
      // example, a workbooks connection can still compare equal.
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.id, that.id)
          && java.util.Objects.equals(this.downstreamDatasourcesConnection, that.downstreamDatasourcesConnection)
          && java.util.Objects.equals(this.downstreamWorkbooksConnection, that.downstreamWorkbooksConnection)
          && java.util.Objects.equals(this.luid, that.luid);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, id, downstreamDatasourcesConnection, downstreamWorkbooksConnection, luid);
    }

    /**
     * Holds one mapper for each optional connection; both are reused across the nodes of a reply.
     */
    public static final class Mapper implements ResponseFieldMapper<Node> {
      final DownstreamDatasourcesConnection.Mapper downstreamDatasourcesConnectionFieldMapper = new DownstreamDatasourcesConnection.Mapper();

      final DownstreamWorkbooksConnection.Mapper downstreamWorkbooksConnectionFieldMapper = new DownstreamWorkbooksConnection.Mapper();

      @Override
      public Node map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // The value comes from the adapter registered for CustomType.ID. The cast throws
        // ClassCastException if that adapter yields something other than a String.
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        // When the reply holds null for this optional field, the result is null, and the
        // constructor accepts it unchanged.
        final DownstreamDatasourcesConnection downstreamDatasourcesConnection = reader.readObject($responseFields[2], new ResponseReader.ObjectReader<DownstreamDatasourcesConnection>() {
          @Override
          public DownstreamDatasourcesConnection read(ResponseReader reader) {
            return downstreamDatasourcesConnectionFieldMapper.map(reader);
          }
        });
        final DownstreamWorkbooksConnection downstreamWorkbooksConnection = reader.readObject($responseFields[3], new ResponseReader.ObjectReader<DownstreamWorkbooksConnection>() {
          @Override
          public DownstreamWorkbooksConnection read(ResponseReader reader) {
            return downstreamWorkbooksConnectionFieldMapper.map(reader);
          }
        });
        // luid is read last, from slot 4, after both nested objects.
        final String luid = reader.readString($responseFields[4]);
        return new Node(__typename, id, downstreamDatasourcesConnection, downstreamWorkbooksConnection, luid);
      }
    }
  }

  /**
   * Holds only the count of downstream datasources for one table. For example, a table that feeds
   * three datasources reads as totalCount 3.
   */
  public static class DownstreamDatasourcesConnection {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("totalCount", "totalCount", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    /**
     * A primitive int, so it can never be null once constructed; a missing value fails earlier, in
     * Mapper.map.
     */
    final int totalCount;

    public DownstreamDatasourcesConnection(@NotNull String __typename, int totalCount) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.totalCount = totalCount;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    public int totalCount() {
      return this.totalCount;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], DownstreamDatasourcesConnection.this.__typename);
          writer.writeInt($responseFields[1], DownstreamDatasourcesConnection.this.totalCount);
        }
      };
    }

    @Override
    public String toString() {
      return "DownstreamDatasourcesConnection{" + "__typename=" + __typename + ", " + "totalCount=" + totalCount + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof DownstreamDatasourcesConnection)) {
        return false;
      }
      DownstreamDatasourcesConnection that = (DownstreamDatasourcesConnection) o;
      // totalCount is boxed for Objects.equals and compared by value.
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.totalCount, that.totalCount);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, totalCount);
    }

    public static final class Mapper implements ResponseFieldMapper<DownstreamDatasourcesConnection> {
      @Override
      public DownstreamDatasourcesConnection map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Read as an Integer and unboxed into the int constructor parameter, so a null count
        // throws a NullPointerException.
        final Integer totalCount = reader.readInt($responseFields[1]);
        return new DownstreamDatasourcesConnection(__typename, totalCount);
      }
    }
  }

  /**
   * The workbook counterpart of DownstreamDatasourcesConnection, with the same two fields and the
   * same rules. For example, two workbooks downstream reads as totalCount 2.
   */
  public static class DownstreamWorkbooksConnection {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("totalCount", "totalCount", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    /**
     * A primitive int, never null after construction.
     */
    final int totalCount;

    public DownstreamWorkbooksConnection(@NotNull String __typename, int totalCount) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.totalCount = totalCount;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    public int totalCount() {
      return this.totalCount;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], DownstreamWorkbooksConnection.this.__typename);
          writer.writeInt($responseFields[1], DownstreamWorkbooksConnection.this.totalCount);
        }
      };
    }

    @Override
    public String toString() {
      return "DownstreamWorkbooksConnection{" + "__typename=" + __typename + ", " + "totalCount=" + totalCount + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof DownstreamWorkbooksConnection)) {
        return false;
      }
      DownstreamWorkbooksConnection that = (DownstreamWorkbooksConnection) o;
      // Equal when both the typename and the count match. Two nodes with equal workbook counts
      // therefore compare equal on this part.
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.totalCount, that.totalCount);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, totalCount);
    }

    public static final class Mapper implements ResponseFieldMapper<DownstreamWorkbooksConnection> {
      @Override
      public DownstreamWorkbooksConnection map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Unboxed into the int constructor parameter, so a null count in the reply throws a
        // NullPointerException.
        final Integer totalCount = reader.readInt($responseFields[1]);
        return new DownstreamWorkbooksConnection(__typename, totalCount);
      }
    }
  }
}
