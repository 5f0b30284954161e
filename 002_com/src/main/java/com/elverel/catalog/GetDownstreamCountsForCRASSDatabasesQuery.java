/*
 * Defines a GraphQL query, sent through the Apollo client library, that asks the catalog for
 * databases whose luid is in a given list and, for each one, the total counts of its downstream
 * datasources and workbooks. A caller builds the operation with a list of luids and a page size,
 * either through the constructor or through Builder. Variables holds those values and writes them
 * as request variables. When a response arrives, parse hands the bytes to Apollo's parser, which
 * walks Data.Mapper, then DatabasesConnection.Mapper, then Node.Mapper and the two count mappers,
 * building a tree of objects with final fields. Each value class also has a marshaller that writes
 * it back in the same field order, and caches its toString and hashCode after first use.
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
import com.elverel.catalog.type.CustomType;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.BufferedSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The query operation itself. It pairs a fixed query text with one Variables instance and supplies
 * the mapper that turns a response into Data. Data is both the raw and the wrapped result type, so
 * wrapData returns its argument unchanged.
 */
public final class GetDownstreamCountsForCRASSDatabasesQuery extends CatalogQuery<GetDownstreamCountsForCRASSDatabasesQuery.Data, GetDownstreamCountsForCRASSDatabasesQuery.Variables> implements Query<GetDownstreamCountsForCRASSDatabasesQuery.Data, GetDownstreamCountsForCRASSDatabasesQuery.Data, GetDownstreamCountsForCRASSDatabasesQuery.Variables> {
  /**
   * operationId returns the same literal as a separate copy, so the two must be changed together.
   */
  public static final String OPERATION_ID = "6958b859ccc3bbad722b72d592b83c4af5a23a82db8e941ba6f19cfad5d20c4b";
  
  /**
   * Minified once at class load. Its field names, arguments and nesting must match the
   * $responseFields arrays below, because the mappers read the response by those descriptors and
   * not by this text. permissionMode is a fixed enum literal; only databaseLuids and first are
   * variables.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify("query GetDownstreamCountsForCRASSDatabasesQuery($databaseLuids: [String]!, $first: Int!) {\n  databasesConnection(permissionMode: FILTER_RESULTS, filter: {luidWithin: $databaseLuids}, first: $first) {\n    __typename\n    nodes {\n      __typename\n      id\n      downstreamDatasourcesConnection {\n        __typename\n        totalCount\n      }\n      downstreamWorkbooksConnection {\n        __typename\n        totalCount\n      }\n      luid\n    }\n  }\n}");
  
  /**
   * One shared name object returned by name(); its string matches the operation name in
   * QUERY_DOCUMENT.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    public String name() {
      return "GetDownstreamCountsForCRASSDatabasesQuery";
    }
  };
  
  /**
   * Fixed at construction and has no setter, so a different luid list or page size needs a new
   * query object.
   */
  private final Variables variables;
  
  /**
   * Rejects a null list at once, before Variables stores it. The list is stored by reference, not
   * copied, and first is not range-checked here.
   */
  public GetDownstreamCountsForCRASSDatabasesQuery(@NotNull List<String> databaseLuids, int first) {
    Utils.checkNotNull(databaseLuids, "databaseLuids == null");
    this.variables = new Variables(databaseLuids, first);
  }
  
  public String operationId() {
    return "6958b859ccc3bbad722b72d592b83c4af5a23a82db8e941ba6f19cfad5d20c4b";
  }
  
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }
  
  public Data wrapData(Data data) {
    return data;
  }
  
  public Variables variables() {
    return this.variables;
  }
  
  /**
   * A new Data.Mapper is created on every call. Each one builds its own chain of child mappers,
   * which it then reuses for every nested object it reads.
   */
  public ResponseFieldMapper<Data> responseFieldMapper() {
    return new Data.Mapper();
  }
  
  public static Builder builder() {
    return new Builder();
  }
  
  public OperationName name() {
    return OPERATION_NAME;
  }
  
  /**
   * Reads a complete response from source using this operation's mapper and the given scalar
   * adapters, which decide how the custom ID scalar in Node is converted.
   */
  @NotNull
  public Response<Data> parse(@NotNull BufferedSource source, @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return SimpleOperationResponseParser.<Data, Data>parse(source, this, scalarTypeAdapters);
  }
  
  /**
   * Convenience form that passes ScalarTypeAdapters.DEFAULT, so only the default adapters convert
   * the ID scalar.
   */
  @NotNull
  public Response<Data> parse(@NotNull BufferedSource source) throws IOException {
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }
  
  /**
   * Fluent alternative to the constructor. The setters may be called in any order and more than
   * once; the last value wins.
   */
  public static final class Builder {
    @NotNull
    private List<String> databaseLuids;
    
    /**
     * Not checked by build. If first(...) is never called it stays at the int default of 0 and is
     * sent as first: 0.
     */
    private int first;
    
    Builder() {}
    
    public Builder databaseLuids(@NotNull List<String> databaseLuids) {
      this.databaseLuids = databaseLuids;
      return this;
    }
    
    public Builder first(int first) {
      this.first = first;
      return this;
    }
    
    /**
     * Only databaseLuids is validated, so a Builder that never received a list fails here rather
     * than when the query is sent.
     */
    public GetDownstreamCountsForCRASSDatabasesQuery build() {
      Utils.checkNotNull(this.databaseLuids, "databaseLuids == null");
      return new GetDownstreamCountsForCRASSDatabasesQuery(this.databaseLuids, this.first);
    }
  }
  
  /**
   * Request variables for the query. The two fields feed valueMap, for lookup by name, and
   * marshaller, for writing the variables object.
   */
  public static final class Variables extends Operation.Variables {
    @NotNull
    private final List<String> databaseLuids;
    
    private final int first;
    
    /**
     * A LinkedHashMap, so iteration follows insertion order and yields databaseLuids before first.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
    
    /**
     * Package-private, so outside code gets Variables only through the query's constructor or
     * Builder. first is boxed with Integer.valueOf because the map holds objects.
     */
    Variables(@NotNull List<String> databaseLuids, int first) {
      this.databaseLuids = databaseLuids;
      this.first = first;
      this.valueMap.put("databaseLuids", databaseLuids);
      this.valueMap.put("first", Integer.valueOf(first));
    }
    
    @NotNull
    public List<String> databaseLuids() {
      return this.databaseLuids;
    }
    
    public int first() {
      return this.first;
    }
    
    /**
     * Returns a read-only view, not a copy. Callers cannot add keys, but the luid list inside is
     * the same object this instance holds.
     */
    public Map<String, Object> valueMap() {
      return Collections.unmodifiableMap(this.valueMap);
    }
    
    /**
     * Writes databaseLuids and then first, each under the name the query text declares with $. A
     * fresh marshaller is made per call and reads the fields only when marshal runs.
     */
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
          public void marshal(InputFieldWriter writer) throws IOException {
            writer.writeList("databaseLuids", new InputFieldWriter.ListWriter() {
                  public void write(InputFieldWriter.ListItemWriter listItemWriter) throws IOException {
                    // Items are written one by one in the list's iteration order; an empty list
                    // produces an array with no items.
                    for (String $item : GetDownstreamCountsForCRASSDatabasesQuery.Variables.this.databaseLuids) {
                      listItemWriter.writeString($item);
                    } 
                  }
                });
            writer.writeInt("first", Integer.valueOf(GetDownstreamCountsForCRASSDatabasesQuery.Variables.this.first));
          }
        };
    }
  }
  
  /**
   * Root of the response, holding the single databasesConnection object. Instances come from
   * Data.Mapper or from callers directly, and they compare by value.
   */
  public static class Data implements Operation.Data {
    /**
     * One descriptor for the root field. Its argument map mirrors the query text: permissionMode
     * is the literal FILTER_RESULTS, while filter.luidWithin and first are maps with kind Variable
     * and a variableName, which tell the library to take those values from Variables. The false
     * flag marks the field as non-optional.
     */
    static final ResponseField[] $responseFields = new ResponseField[] { ResponseField.forObject("databasesConnection", "databasesConnection", new UnmodifiableMapBuilder<String, Object>(3)
          .put("permissionMode", "FILTER_RESULTS")
          .put("filter", new UnmodifiableMapBuilder<>(1)
            .put("luidWithin", new UnmodifiableMapBuilder<>(2)
              .put("kind", "Variable")
              .put("variableName", "databaseLuids")
              .build())
            .build())
          .put("first", new UnmodifiableMapBuilder<>(2)
            .put("kind", "Variable")
            .put("variableName", "first")
            .build())
          .build(), false, Collections.<ResponseField.Condition>emptyList()) };
    
    @NotNull
    final DatabasesConnection databasesConnection;
    
    /**
     * Cached result of toString. volatile lets other threads see the cached string; if two threads
     * race, both build the same text and one write replaces the other.
     */
    private transient volatile String $toString;
    
    private transient volatile int $hashCode;
    
    /**
     * Written only after $hashCode, so a reader that sees true also sees the stored hash. Until
     * then, hashCode recomputes.
     */
    private transient volatile boolean $hashCodeMemoized;
    
    public Data(@NotNull DatabasesConnection databasesConnection) {
      this.databasesConnection = (DatabasesConnection)Utils.checkNotNull(databasesConnection, "databasesConnection == null");
    }
    
    @NotNull
    public DatabasesConnection databasesConnection() {
      return this.databasesConnection;
    }
    
    /**
     * Writes the root field using the nested connection's own marshaller, so writing recurses
     * through the same classes the mapper builds.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
          public void marshal(ResponseWriter writer) {
            writer.writeObject(GetDownstreamCountsForCRASSDatabasesQuery.Data.$responseFields[0], GetDownstreamCountsForCRASSDatabasesQuery.Data.this.databasesConnection.marshaller());
          }
        };
    }
    
    /**
     * Built on the first call and never refreshed, so it shows the fields as they were then. The
     * nested connection's text comes from its own cached toString.
     */
    public String toString() {
      if (this.$toString == null)
        this.$toString = "Data{databasesConnection=" + this.databasesConnection + "}"; 
      return this.$toString;
    }
    
    public boolean equals(Object o) {
      if (o == this)
        return true; 
      if (o instanceof Data) {
        Data that = (Data)o;
        return this.databasesConnection.equals(that.databasesConnection);
      } 
      return false;
    }
    
    /**
     * The hash starts at 1 and is multiplied by 1000003 before the field's hash is folded in with
     * XOR. With one field, a nested hash of 0 gives 1000003. The result is stored and reused on
     * later calls.
     */
    public int hashCode() {
      if (!this.$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.databasesConnection.hashCode();
        this.$hashCode = h;
        this.$hashCodeMemoized = true;
      } 
      return this.$hashCode;
    }
    
    /**
     * Holds one DatabasesConnection.Mapper for its lifetime and uses it once per response, for the
     * single root object.
     */
    public static final class Mapper implements ResponseFieldMapper<Data> {
      final GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection.Mapper databasesConnectionFieldMapper = new GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection.Mapper();
      
      /**
       * readObject gives the nested mapper a reader positioned inside databasesConnection. The
       * result goes to the Data constructor, which rejects null.
       */
      public GetDownstreamCountsForCRASSDatabasesQuery.Data map(ResponseReader reader) {
        GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection databasesConnection = (GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection)reader.readObject(GetDownstreamCountsForCRASSDatabasesQuery.Data.$responseFields[0], new ResponseReader.ObjectReader<GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection>() {
              public GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection read(ResponseReader reader) {
                return GetDownstreamCountsForCRASSDatabasesQuery.Data.Mapper.this.databasesConnectionFieldMapper.map(reader);
              }
            });
        return new GetDownstreamCountsForCRASSDatabasesQuery.Data(databasesConnection);
      }
    }
  }
  
  /**
   * The connection that wraps the matched databases. It carries the GraphQL __typename and a list
   * with one Node per returned database.
   */
  public static class DatabasesConnection {
    /**
     * Field descriptors indexed by position: 0 is __typename and 1 is nodes. The marshaller and
     * the mapper use these indexes, so reordering the array means updating both.
     */
    static final ResponseField[] $responseFields = new ResponseField[] { 
        ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()), ResponseField.forList("nodes", "nodes", null, false, Collections.<ResponseField.Condition>emptyList()) };
    
    @NotNull
    final String __typename;
    
    @NotNull
    final List<Node> nodes;
    
    private transient volatile String $toString;
    
    private transient volatile int $hashCode;
    
    private transient volatile boolean $hashCodeMemoized;
    
    /**
     * Both arguments are required, so a response where either is null fails here instead of
     * producing a partial object. An empty nodes list is accepted.
     */
    public DatabasesConnection(@NotNull String __typename, @NotNull List<Node> nodes) {
      this.__typename = (String)Utils.checkNotNull(__typename, "__typename == null");
      this.nodes = (List<Node>)Utils.checkNotNull(nodes, "nodes == null");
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
          public void marshal(ResponseWriter writer) {
            writer.writeString(GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection.$responseFields[0], GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection.this.__typename);
            // The nodes list is written as an array, and each element goes through that Node's
            // marshaller.
            writer.writeList(GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection.$responseFields[1], GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection.this.nodes, new ResponseWriter.ListWriter() {
                  public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                    // Items arrive untyped, so each is cast back to Node; the list must hold only
                    // Node values.
                    for (Object item : items)
                      listItemWriter.writeObject(((GetDownstreamCountsForCRASSDatabasesQuery.Node)item).marshaller()); 
                  }
                });
          }
        };
    }
    
    public String toString() {
      if (this.$toString == null)
        this.$toString = "DatabasesConnection{__typename=" + this.__typename + ", " + "nodes=" + this.nodes + "}"; 
      return this.$toString;
    }
    
    /**
     * Two connections are equal when their __typename and node lists are equal. List equality
     * compares nodes pairwise in order, so the same nodes in a different order are not equal.
     */
    public boolean equals(Object o) {
      if (o == this)
        return true; 
      if (o instanceof DatabasesConnection) {
        DatabasesConnection that = (DatabasesConnection)o;
        return (this.__typename.equals(that.__typename) && this.nodes
          .equals(that.nodes));
      } 
      return false;
    }
    
    /**
     * Same mixing as in Data, over two fields in order. After the first multiply h is 1000003; the
     * second multiply overflows int and wraps, because 1000003 squared is above Integer.MAX_VALUE.
     * Changing the field order changes the result.
     */
    public int hashCode() {
      if (!this.$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.nodes.hashCode();
        this.$hashCode = h;
        this.$hashCodeMemoized = true;
      } 
      return this.$hashCode;
    }
    
    /**
     * One Node.Mapper is created with this mapper and reused for every element of every nodes list
     * it reads.
     */
    public static final class Mapper implements ResponseFieldMapper<DatabasesConnection> {
      final GetDownstreamCountsForCRASSDatabasesQuery.Node.Mapper nodeFieldMapper = new GetDownstreamCountsForCRASSDatabasesQuery.Node.Mapper();
      
      /**
       * Reads __typename and then the list, in the same order as $responseFields.
       */
      public GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection map(ResponseReader reader) {
        String __typename = reader.readString(GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection.$responseFields[0]);
        // The list reader runs once per array element. Each element is an object, so readObject
        // opens it and the shared Node.Mapper builds the Node.
        List<GetDownstreamCountsForCRASSDatabasesQuery.Node> nodes = reader.readList(GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection.$responseFields[1], new ResponseReader.ListReader<GetDownstreamCountsForCRASSDatabasesQuery.Node>() {
              public GetDownstreamCountsForCRASSDatabasesQuery.Node read(ResponseReader.ListItemReader listItemReader) {
                return (GetDownstreamCountsForCRASSDatabasesQuery.Node)listItemReader.readObject(new ResponseReader.ObjectReader<GetDownstreamCountsForCRASSDatabasesQuery.Node>() {
                      public GetDownstreamCountsForCRASSDatabasesQuery.Node read(ResponseReader reader) {
                        return GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection.Mapper.this.nodeFieldMapper.map(reader);
                      }
                    });
              }
            });
        return new GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection(__typename, nodes);
      }
    }
  }
  
  /**
   * One database in the result: its type name, its ID-scalar id, its luid, and two optional
   * connections whose totalCount gives the number of downstream datasources and workbooks.
   */
  public static class Node {
    /**
     * Five descriptors, in the order the mapper reads and the marshaller writes them. id uses
     * CustomType.ID, so it goes through the scalar adapters. The two connection objects have the
     * optional flag set to true; the other three are required.
     */
    static final ResponseField[] $responseFields = new ResponseField[] { 
        ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()), ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()), ResponseField.forObject("downstreamDatasourcesConnection", "downstreamDatasourcesConnection", null, true, Collections.<ResponseField.Condition>emptyList()), ResponseField.forObject("downstreamWorkbooksConnection", "downstreamWorkbooksConnection", null, true, Collections.<ResponseField.Condition>emptyList()), ResponseField.forString("luid", "luid", null, false, Collections.<ResponseField.Condition>emptyList()) };
    
    @NotNull
    final String __typename;
    
    @NotNull
    final String id;
    
    /**
     * Null when the response holds null for this field, so callers must check it before reading
     * totalCount; the same holds for downstreamWorkbooksConnection.
     */
    @Nullable
    final DownstreamDatasourcesConnection downstreamDatasourcesConnection;
    
    @Nullable
    final DownstreamWorkbooksConnection downstreamWorkbooksConnection;
    
    @NotNull
    final String luid;
    
    private transient volatile String $toString;
    
    private transient volatile int $hashCode;
    
    private transient volatile boolean $hashCodeMemoized;
    
    /**
     * __typename, id and luid are checked for null. The two connections are stored as given, null
     * included.
     */
    public Node(@NotNull String __typename, @NotNull String id, @Nullable DownstreamDatasourcesConnection downstreamDatasourcesConnection, @Nullable DownstreamWorkbooksConnection downstreamWorkbooksConnection, @NotNull String luid) {
      this.__typename = (String)Utils.checkNotNull(__typename, "__typename == null");
      this.id = (String)Utils.checkNotNull(id, "id == null");
      this.downstreamDatasourcesConnection = downstreamDatasourcesConnection;
      this.downstreamWorkbooksConnection = downstreamWorkbooksConnection;
      this.luid = (String)Utils.checkNotNull(luid, "luid == null");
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
    
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
          public void marshal(ResponseWriter writer) {
            writer.writeString(GetDownstreamCountsForCRASSDatabasesQuery.Node.$responseFields[0], GetDownstreamCountsForCRASSDatabasesQuery.Node.this.__typename);
            writer.writeCustom((ResponseField.CustomTypeField)GetDownstreamCountsForCRASSDatabasesQuery.Node.$responseFields[1], GetDownstreamCountsForCRASSDatabasesQuery.Node.this.id);
            // When a connection is null, null is passed in place of its marshaller.
            writer.writeObject(GetDownstreamCountsForCRASSDatabasesQuery.Node.$responseFields[2], (GetDownstreamCountsForCRASSDatabasesQuery.Node.this.downstreamDatasourcesConnection != null) ? GetDownstreamCountsForCRASSDatabasesQuery.Node.this.downstreamDatasourcesConnection.marshaller() : null);
            writer.writeObject(GetDownstreamCountsForCRASSDatabasesQuery.Node.$responseFields[3], (GetDownstreamCountsForCRASSDatabasesQuery.Node.this.downstreamWorkbooksConnection != null) ? GetDownstreamCountsForCRASSDatabasesQuery.Node.this.downstreamWorkbooksConnection.marshaller() : null);
            writer.writeString(GetDownstreamCountsForCRASSDatabasesQuery.Node.$responseFields[4], GetDownstreamCountsForCRASSDatabasesQuery.Node.this.luid);
          }
        };
    }
    
    public String toString() {
      if (this.$toString == null)
        this
          .$toString = "Node{__typename=" + this.__typename + ", " + "id=" + this.id + ", " + "downstreamDatasourcesConnection=" + this.downstreamDatasourcesConnection + ", " + "downstreamWorkbooksConnection=" + this.downstreamWorkbooksConnection + ", " + "luid=" + this.luid + "}"; 
      return this.$toString;
    }
    
    /**
     * Compares all five fields. A null connection equals only another null connection; a non-null
     * one uses its own equals.
     */
    public boolean equals(Object o) {
      if (o == this)
        return true; 
      if (o instanceof Node) {
        Node that = (Node)o;
        return (this.__typename.equals(that.__typename) && this.id
          .equals(that.id) && ((this.downstreamDatasourcesConnection == null) ? ((that.downstreamDatasourcesConnection == null)) : this.downstreamDatasourcesConnection
          
          .equals(that.downstreamDatasourcesConnection)) && ((this.downstreamWorkbooksConnection == null) ? ((that.downstreamWorkbooksConnection == null)) : this.downstreamWorkbooksConnection
          
          .equals(that.downstreamWorkbooksConnection)) && this.luid
          .equals(that.luid));
      } 
      return false;
    }
    
    public int hashCode() {
      if (!this.$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.id.hashCode();
        h *= 1000003;
        // A null connection adds 0 to the XOR, so it hashes the same as a connection whose own
        // hash is 0.
        h ^= (this.downstreamDatasourcesConnection == null) ? 0 : this.downstreamDatasourcesConnection.hashCode();
        h *= 1000003;
        h ^= (this.downstreamWorkbooksConnection == null) ? 0 : this.downstreamWorkbooksConnection.hashCode();
        h *= 1000003;
        h ^= this.luid.hashCode();
        this.$hashCode = h;
        this.$hashCodeMemoized = true;
      } 
      return this.$hashCode;
    }
    
    /**
     * Keeps one mapper for each optional connection type, shared by every Node this mapper reads.
     */
    public static final class Mapper implements ResponseFieldMapper<Node> {
      final GetDownstreamCountsForCRASSDatabasesQuery.DownstreamDatasourcesConnection.Mapper downstreamDatasourcesConnectionFieldMapper = new GetDownstreamCountsForCRASSDatabasesQuery.DownstreamDatasourcesConnection.Mapper();
      
      final GetDownstreamCountsForCRASSDatabasesQuery.DownstreamWorkbooksConnection.Mapper downstreamWorkbooksConnectionFieldMapper = new GetDownstreamCountsForCRASSDatabasesQuery.DownstreamWorkbooksConnection.Mapper();
      
      /**
       * Reads the five fields in descriptor order and passes them to the constructor, which
       * rejects a null __typename, id or luid.
       */
      public GetDownstreamCountsForCRASSDatabasesQuery.Node map(ResponseReader reader) {
        String __typename = reader.readString(GetDownstreamCountsForCRASSDatabasesQuery.Node.$responseFields[0]);
        // The cast to String assumes that the adapter used for CustomType.ID yields a String
        // value.
        String id = reader.<String>readCustomType((ResponseField.CustomTypeField)GetDownstreamCountsForCRASSDatabasesQuery.Node.$responseFields[1]);
        // The nested mapper runs only when the field holds an object; for a null value, readObject
        // returns null without calling it.
        GetDownstreamCountsForCRASSDatabasesQuery.DownstreamDatasourcesConnection downstreamDatasourcesConnection = (GetDownstreamCountsForCRASSDatabasesQuery.DownstreamDatasourcesConnection)reader.readObject(GetDownstreamCountsForCRASSDatabasesQuery.Node.$responseFields[2], new ResponseReader.ObjectReader<GetDownstreamCountsForCRASSDatabasesQuery.DownstreamDatasourcesConnection>() {
              public GetDownstreamCountsForCRASSDatabasesQuery.DownstreamDatasourcesConnection read(ResponseReader reader) {
                return GetDownstreamCountsForCRASSDatabasesQuery.Node.Mapper.this.downstreamDatasourcesConnectionFieldMapper.map(reader);
              }
            });
        GetDownstreamCountsForCRASSDatabasesQuery.DownstreamWorkbooksConnection downstreamWorkbooksConnection = (GetDownstreamCountsForCRASSDatabasesQuery.DownstreamWorkbooksConnection)reader.readObject(GetDownstreamCountsForCRASSDatabasesQuery.Node.$responseFields[3], new ResponseReader.ObjectReader<GetDownstreamCountsForCRASSDatabasesQuery.DownstreamWorkbooksConnection>() {
              public GetDownstreamCountsForCRASSDatabasesQuery.DownstreamWorkbooksConnection read(ResponseReader reader) {
                return GetDownstreamCountsForCRASSDatabasesQuery.Node.Mapper.this.downstreamWorkbooksConnectionFieldMapper.map(reader);
              }
            });
        String luid = reader.readString(GetDownstreamCountsForCRASSDatabasesQuery.Node.$responseFields[4]);
        return new GetDownstreamCountsForCRASSDatabasesQuery.Node(__typename, id, downstreamDatasourcesConnection, downstreamWorkbooksConnection, luid);
      }
    }
  }
  
  /**
   * Holds the number of downstream datasources for one database as totalCount, together with the
   * type name.
   */
  public static class DownstreamDatasourcesConnection {
    /**
     * Index 0 is __typename and index 1 is totalCount; both are marked required.
     */
    static final ResponseField[] $responseFields = new ResponseField[] { 
        ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()), ResponseField.forInt("totalCount", "totalCount", null, false, Collections.<ResponseField.Condition>emptyList()) };
    
    @NotNull
    final String __typename;
    
    /**
     * A primitive int, so it cannot be null once the object exists; the mapper unboxes the value
     * it reads.
     */
    final int totalCount;
    
    private transient volatile String $toString;
    
    private transient volatile int $hashCode;
    
    private transient volatile boolean $hashCodeMemoized;
    
    public DownstreamDatasourcesConnection(@NotNull String __typename, int totalCount) {
      this.__typename = (String)Utils.checkNotNull(__typename, "__typename == null");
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
          public void marshal(ResponseWriter writer) {
            writer.writeString(GetDownstreamCountsForCRASSDatabasesQuery.DownstreamDatasourcesConnection.$responseFields[0], GetDownstreamCountsForCRASSDatabasesQuery.DownstreamDatasourcesConnection.this.__typename);
            // totalCount is boxed because the writer takes an Integer.
            writer.writeInt(GetDownstreamCountsForCRASSDatabasesQuery.DownstreamDatasourcesConnection.$responseFields[1], Integer.valueOf(GetDownstreamCountsForCRASSDatabasesQuery.DownstreamDatasourcesConnection.this.totalCount));
          }
        };
    }
    
    public String toString() {
      if (this.$toString == null)
        this
          .$toString = "DownstreamDatasourcesConnection{__typename=" + this.__typename + ", " + "totalCount=" + this.totalCount + "}"; 
      return this.$toString;
    }
    
    public boolean equals(Object o) {
      if (o == this)
        return true; 
      if (o instanceof DownstreamDatasourcesConnection) {
        DownstreamDatasourcesConnection that = (DownstreamDatasourcesConnection)o;
        return (this.__typename.equals(that.__typename) && this.totalCount == that.totalCount);
      } 
      return false;
    }
    
    /**
     * Mixes in __typename's hash and then totalCount itself, since an int needs no hashCode call.
     */
    public int hashCode() {
      if (!this.$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.totalCount;
        this.$hashCode = h;
        this.$hashCodeMemoized = true;
      } 
      return this.$hashCode;
    }
    
    /**
     * Has no child mappers because both fields are scalars.
     */
    public static final class Mapper implements ResponseFieldMapper<DownstreamDatasourcesConnection> {
      public GetDownstreamCountsForCRASSDatabasesQuery.DownstreamDatasourcesConnection map(ResponseReader reader) {
        String __typename = reader.readString(GetDownstreamCountsForCRASSDatabasesQuery.DownstreamDatasourcesConnection.$responseFields[0]);
        // intValue() unboxes the Integer that was read, so the value must be present; the
        // descriptor marks totalCount as required.
        int totalCount = reader.readInt(GetDownstreamCountsForCRASSDatabasesQuery.DownstreamDatasourcesConnection.$responseFields[1]).intValue();
        return new GetDownstreamCountsForCRASSDatabasesQuery.DownstreamDatasourcesConnection(__typename, totalCount);
      }
    }
  }
  
  /**
   * Same shape as DownstreamDatasourcesConnection but counts downstream workbooks. The two classes
   * are distinct types, so a Node cannot mix them up.
   */
  public static class DownstreamWorkbooksConnection {
    static final ResponseField[] $responseFields = new ResponseField[] { 
        ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()), ResponseField.forInt("totalCount", "totalCount", null, false, Collections.<ResponseField.Condition>emptyList()) };
    
    @NotNull
    final String __typename;
    
    final int totalCount;
    
    private transient volatile String $toString;
    
    private transient volatile int $hashCode;
    
    private transient volatile boolean $hashCodeMemoized;
    
    public DownstreamWorkbooksConnection(@NotNull String __typename, int totalCount) {
      this.__typename = (String)Utils.checkNotNull(__typename, "__typename == null");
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
          public void marshal(ResponseWriter writer) {
            writer.writeString(GetDownstreamCountsForCRASSDatabasesQuery.DownstreamWorkbooksConnection.$responseFields[0], GetDownstreamCountsForCRASSDatabasesQuery.DownstreamWorkbooksConnection.this.__typename);
            writer.writeInt(GetDownstreamCountsForCRASSDatabasesQuery.DownstreamWorkbooksConnection.$responseFields[1], Integer.valueOf(GetDownstreamCountsForCRASSDatabasesQuery.DownstreamWorkbooksConnection.this.totalCount));
          }
        };
    }
    
    public String toString() {
      if (this.$toString == null)
        this
          .$toString = "DownstreamWorkbooksConnection{__typename=" + this.__typename + ", " + "totalCount=" + this.totalCount + "}"; 
      return this.$toString;
    }
    
    public boolean equals(Object o) {
      if (o == this)
        return true; 
      if (o instanceof DownstreamWorkbooksConnection) {
        DownstreamWorkbooksConnection that = (DownstreamWorkbooksConnection)o;
        return (this.__typename.equals(that.__typename) && this.totalCount == that.totalCount);
      } 
      return false;
    }
    
    /**
     * Mixing is the same as in DownstreamDatasourcesConnection, so equal field values in the two
     * classes give equal hashes. equals still tells them apart through its instanceof check.
     */
    public int hashCode() {
      if (!this.$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.totalCount;
        this.$hashCode = h;
        this.$hashCodeMemoized = true;
      } 
      return this.$hashCode;
    }
    
    public static final class Mapper implements ResponseFieldMapper<DownstreamWorkbooksConnection> {
      public GetDownstreamCountsForCRASSDatabasesQuery.DownstreamWorkbooksConnection map(ResponseReader reader) {
        String __typename = reader.readString(GetDownstreamCountsForCRASSDatabasesQuery.DownstreamWorkbooksConnection.$responseFields[0]);
        // Reads in descriptor order. As in the datasource mapper, the count is unboxed and so must
        // be present.
        int totalCount = reader.readInt(GetDownstreamCountsForCRASSDatabasesQuery.DownstreamWorkbooksConnection.$responseFields[1]).intValue();
        return new GetDownstreamCountsForCRASSDatabasesQuery.DownstreamWorkbooksConnection(__typename, totalCount);
      }
    }
  }
}
