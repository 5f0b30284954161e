/*
 * Defines a GraphQL query that takes a view LUID, asks for the matching views and the active
 * upstream data quality warnings on each, and maps the JSON reply into immutable Java objects. The
 * constructor stores the LUID in Variables, which supplies it both as a value map and as a
 * marshalled input field. Parsing runs top down: Data.Mapper reads the views list, View.Mapper
 * reads each view and its warnings, UpstreamDataQualityWarning.Mapper reads each warning, and
 * Asset.Mapper picks one of three concrete asset classes. Each class keeps a static
 * $responseFields array that its mapper and its marshaller both index into, so the read path and
 * the write path stay aligned.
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
 * The active data quality warnings upstream of a view.
 */
public final class GetViewUpstreamWarningsQuery extends CatalogQuery<GetViewUpstreamWarningsQuery.Data, GetViewUpstreamWarningsQuery.Variables> implements Query<GetViewUpstreamWarningsQuery.Data, GetViewUpstreamWarningsQuery.Data, GetViewUpstreamWarningsQuery.Variables> {
  /**
   * Returned unchanged by operationId(). It is a fixed literal identifier for this operation and
   * is not computed from QUERY_DOCUMENT at runtime.
   */
  public static final String OPERATION_ID = "d019660abb4964dddeed6011f62a61fb886da658e175b761dd710b6fe612b5be";

  /**
   * Minified once, when the class loads. The selection set here must stay in step with the
   * $responseFields arrays below, because the mappers read only the fields declared in those
   * arrays.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query GetViewUpstreamWarnings($viewLuid: String!) {\n"
    + "  views(permissionMode: FILTER_RESULTS, filter: {luid: $viewLuid}) {\n"
    + "    __typename\n"
    + "    id\n"
    + "    luid\n"
    + "    name\n"
    + "    upstreamDataQualityWarnings(filter: {isActive: true}) {\n"
    + "      __typename\n"
    + "      id\n"
    + "      isSevere\n"
    + "      warningType\n"
    + "      message\n"
    + "      asset {\n"
    + "        __typename\n"
    + "        id\n"
    + "        name\n"
    + "        ... on Flow {\n"
    + "          vizportalUrlId\n"
    + "        }\n"
    + "        ... on PublishedDatasource {\n"
    + "          vizportalUrlId\n"
    + "        }\n"
    + "      }\n"
    + "    }\n"
    + "  }\n"
    + "}"
  );

  /**
   * A shared anonymous constant whose name() matches the operation name written in QUERY_DOCUMENT.
   * The name() method below returns this same instance every time.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "GetViewUpstreamWarnings";
    }
  };

  /**
   * Set once in the constructor and holding the only per-instance state, so each query object is
   * fixed to one view LUID.
   */
  private final Variables variables;

  /**
   * Rejects a null LUID up front with Utils.checkNotNull, which throws NullPointerException with
   * the given message, so Variables never holds null. An empty string is not checked and is passed
   * through as is.
   */
  public GetViewUpstreamWarningsQuery(@NotNull String viewLuid) {
    Utils.checkNotNull(viewLuid, "viewLuid == null");
    this.variables = new Variables(viewLuid);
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
    // Builds a new Data.Mapper on every call. That mapper creates its own View.Mapper and the
    // nested mappers below it, so no mapper instance is shared between calls to this method.
    return new Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Holds the single viewLuid variable in two forms: a field used by the typed getter and the
   * marshaller, and an insertion-ordered map returned by valueMap().
   */
  public static final class Variables extends Operation.Variables {
    private final String viewLuid;
    /**
     * Filled only in the constructor. The transient modifier keeps the map out of Java
     * serialization of this object.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(String viewLuid) {
      this.viewLuid = viewLuid;
      this.valueMap.put("viewLuid", viewLuid);
    }

    public String viewLuid() {
      return this.viewLuid;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view of the backing map, so callers cannot add or change variables
      // through it.
      return Collections.unmodifiableMap(this.valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Writes viewLuid as a string input. The key must match the $viewLuid variable declared in
      // QUERY_DOCUMENT.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("viewLuid", Variables.this.viewLuid);
        }
      };
    }
  }

  /**
   * The top-level result, holding the list under the views field. The list itself is required to
   * be non-null; its length depends on what the server returns for the LUID filter.
   */
  public static class Data implements Operation.Data {
    /**
     * The argument map mirrors views(permissionMode: FILTER_RESULTS, filter: {luid: $viewLuid}).
     * The nested map with kind Variable and variableName viewLuid marks luid as a reference to the
     * query variable rather than a literal string. The false flag makes the field non-optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("views", "views", new UnmodifiableMapBuilder<String, Object>(2).put("permissionMode", "FILTER_RESULTS").put("filter", new UnmodifiableMapBuilder<String, Object>(1).put("luid", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "viewLuid").build()).build()).build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final List<View> views;

    public Data(@NotNull List<View> views) {
      // Throws NullPointerException when the mapper or a caller passes a null list.
      this.views = Utils.checkNotNull(views, "views == null");
    }

    @NotNull
    public List<View> views() {
      return this.views;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes entries in list order. A null entry is written as a null object rather than
          // skipped, so positions match what was read.
          writer.writeList($responseFields[0], Data.this.views, new ResponseWriter.ListWriter<View>() {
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
      return "Data{views=" + views + "}";
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per Data.Mapper and reused for every view in the list. The mapper keeps no
       * per-read state.
       */
      final View.Mapper viewFieldMapper = new View.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // readList calls the ListReader once per element. Each element is read as a nested object
        // and handed to viewFieldMapper.
        final List<View> views = reader.readList($responseFields[0], new ResponseReader.ListReader<View>() {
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
        // If readList yields null, the Data constructor throws, so a missing views list surfaces
        // here as NullPointerException.
        return new Data(views);
      }
    }
  }

  /**
   * One view from the result, together with its own active warnings. Its equality covers every
   * field, including the warnings list.
   */
  public static class View {
    /**
     * Mapper.map and the marshaller both use this index order: 0 __typename, 1 id, 2 luid, 3 name,
     * 4 upstreamDataQualityWarnings. Only name is optional. The warnings field carries the
     * isActive: true filter argument from the query.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("luid", "luid", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("upstreamDataQualityWarnings", "upstreamDataQualityWarnings", new UnmodifiableMapBuilder<String, Object>(1).put("filter", new UnmodifiableMapBuilder<String, Object>(1).put("isActive", Boolean.valueOf(true)).build()).build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String id;

    @NotNull
    final String luid;

    /**
     * Nullable because the query marks name optional. toString prints the text null when it is
     * absent.
     */
    @Nullable
    final String name;

    @NotNull
    final List<UpstreamDataQualityWarning> upstreamDataQualityWarnings;

    /**
     * Required fields are checked for null here, so a reply missing __typename, id, luid or the
     * warnings list fails inside View.Mapper instead of producing a half-filled object. Only name
     * may be null.
     */
    public View(@NotNull String __typename, @NotNull String id, @NotNull String luid, @Nullable String name, @NotNull List<UpstreamDataQualityWarning> upstreamDataQualityWarnings) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.luid = Utils.checkNotNull(luid, "luid == null");
      this.name = name;
      this.upstreamDataQualityWarnings = Utils.checkNotNull(upstreamDataQualityWarnings, "upstreamDataQualityWarnings == null");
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

    @NotNull
    public List<UpstreamDataQualityWarning> upstreamDataQualityWarnings() {
      return this.upstreamDataQualityWarnings;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], View.this.__typename);
          // Writes id through the CustomType.ID mapping, with a cast to CustomTypeField that
          // matches how the mapper reads it.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], View.this.id);
          writer.writeString($responseFields[2], View.this.luid);
          writer.writeString($responseFields[3], View.this.name);
          // Same pattern as the views list: each warning is written in order, and a null entry is
          // written as a null object.
          writer.writeList($responseFields[4], View.this.upstreamDataQualityWarnings, new ResponseWriter.ListWriter<UpstreamDataQualityWarning>() {
            @Override
            public void write(List<? extends UpstreamDataQualityWarning> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (UpstreamDataQualityWarning item : items) {
                listItemWriter.writeObject(item == null ? null : item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      return "View{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "luid=" + luid + ", " + "name=" + name + ", " + "upstreamDataQualityWarnings=" + upstreamDataQualityWarnings + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof View)) {
        return false;
      }
      View that = (View) o;
      // Uses Objects.equals so the nullable name compares safely. The warnings list compares
      // element by element through List.equals.
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.id, that.id)
          && java.util.Objects.equals(this.luid, that.luid)
          && java.util.Objects.equals(this.name, that.name)
          && java.util.Objects.equals(this.upstreamDataQualityWarnings, that.upstreamDataQualityWarnings);
    }

    @Override
    public int hashCode() {
      // Hashes the same five fields that equals compares, so equal views produce equal hash codes.
      return java.util.Objects.hash(__typename, id, luid, name, upstreamDataQualityWarnings);
    }

    public static final class Mapper implements ResponseFieldMapper<View> {
      /**
       * Shared across every view this mapper reads. It is safe to reuse because the warning mapper
       * keeps only a final child mapper and no per-read state.
       */
      final UpstreamDataQualityWarning.Mapper upstreamDataQualityWarningFieldMapper = new UpstreamDataQualityWarning.Mapper();

      @Override
      public View map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // id is a custom scalar. readCustomType returns Object, and the cast to String depends on
        // the CustomType.ID mapping producing a String.
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String luid = reader.readString($responseFields[2]);
        final String name = reader.readString($responseFields[3]);
        // Reads each warning element as an object and delegates it to the shared warning mapper.
        // All five fields are read in $responseFields order before the constructor checks nulls.
        final List<UpstreamDataQualityWarning> upstreamDataQualityWarnings = reader.readList($responseFields[4], new ResponseReader.ListReader<UpstreamDataQualityWarning>() {
          @Override
          public UpstreamDataQualityWarning read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<UpstreamDataQualityWarning>() {
              @Override
              public UpstreamDataQualityWarning read(ResponseReader reader) {
                return upstreamDataQualityWarningFieldMapper.map(reader);
              }
            });
          }
        });
        return new View(__typename, id, luid, name, upstreamDataQualityWarnings);
      }
    }
  }

  /**
   * One active warning on something upstream of the view. Its asset is optional and, when present,
   * is one of the three Asset implementations.
   */
  public static class UpstreamDataQualityWarning {
    /**
     * Indexes: 0 __typename, 1 id, 2 isSevere, 3 warningType, 4 message, 5 asset. message and
     * asset are optional; the other four must be present.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("isSevere", "isSevere", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("warningType", "warningType", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("message", "message", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("asset", "asset", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String id;

    /**
     * A primitive, so it is never null. equals and hashCode box it for Objects.equals and
     * Objects.hash.
     */
    final boolean isSevere;

    @NotNull
    final String warningType;

    @Nullable
    final String message;

    @Nullable
    final Asset asset;

    public UpstreamDataQualityWarning(@NotNull String __typename, @NotNull String id, boolean isSevere, @NotNull String warningType, @Nullable String message, @Nullable Asset asset) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.isSevere = isSevere;
      this.warningType = Utils.checkNotNull(warningType, "warningType == null");
      this.message = message;
      this.asset = asset;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String id() {
      return this.id;
    }

    public boolean isSevere() {
      return this.isSevere;
    }

    @NotNull
    public String warningType() {
      return this.warningType;
    }

    @Nullable
    public String message() {
      return this.message;
    }

    @Nullable
    public Asset asset() {
      return this.asset;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], UpstreamDataQualityWarning.this.__typename);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], UpstreamDataQualityWarning.this.id);
          writer.writeBoolean($responseFields[2], UpstreamDataQualityWarning.this.isSevere);
          writer.writeString($responseFields[3], UpstreamDataQualityWarning.this.warningType);
          writer.writeString($responseFields[4], UpstreamDataQualityWarning.this.message);
          // A null asset is written as a null object. Otherwise the asset's own marshaller writes
          // whichever fields its concrete class has.
          writer.writeObject($responseFields[5], UpstreamDataQualityWarning.this.asset != null ? UpstreamDataQualityWarning.this.asset.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      return "UpstreamDataQualityWarning{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "isSevere=" + isSevere + ", " + "warningType=" + warningType + ", " + "message=" + message + ", " + "asset=" + asset + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof UpstreamDataQualityWarning)) {
        return false;
      }
      UpstreamDataQualityWarning that = (UpstreamDataQualityWarning) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.id, that.id)
          && java.util.Objects.equals(this.isSevere, that.isSevere)
          && java.util.Objects.equals(this.warningType, that.warningType)
          && java.util.Objects.equals(this.message, that.message)
          && java.util.Objects.equals(this.asset, that.asset);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, id, isSevere, warningType, message, asset);
    }

    public static final class Mapper implements ResponseFieldMapper<UpstreamDataQualityWarning> {
      final Asset.Mapper assetFieldMapper = new Asset.Mapper();

      @Override
      public UpstreamDataQualityWarning map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        // Read as a Boolean and unboxed when passed to the constructor. The field is declared
        // non-optional, and a null value would raise NullPointerException at that unboxing.
        final Boolean isSevere = reader.readBoolean($responseFields[2]);
        final String warningType = reader.readString($responseFields[3]);
        final String message = reader.readString($responseFields[4]);
        // Because asset is nullable, a null here passes straight through. A present object goes to
        // Asset.Mapper, which chooses the concrete class.
        final Asset asset = reader.readObject($responseFields[5], new ResponseReader.ObjectReader<Asset>() {
          @Override
          public Asset read(ResponseReader reader) {
            return assetFieldMapper.map(reader);
          }
        });
        return new UpstreamDataQualityWarning(__typename, id, isSevere, warningType, message, asset);
      }
    }
  }

  /**
   * The common view of the three asset shapes. A caller that needs vizportalUrlId must check for
   * AsFlow or AsPublishedDatasource, because AsWarnable does not carry it.
   */
  public interface Asset {
    @NotNull
    String __typename();

    @NotNull
    String id();

    @Nullable
    String name();

    ResponseFieldMarshaller marshaller();

    final class Mapper implements ResponseFieldMapper<Asset> {
      /**
       * Both entries target __typename with a type condition, one for Flow and one for
       * PublishedDatasource. readFragment uses that condition to decide whether to read the
       * current object as that fragment.
       */
      static final ResponseField[] $responseFields = {
        ResponseField.forFragment("__typename", "__typename", Arrays.asList(ResponseField.Condition.typeCondition(new String[] {"Flow"}))),
        ResponseField.forFragment("__typename", "__typename", Arrays.asList(ResponseField.Condition.typeCondition(new String[] {"PublishedDatasource"})))
      };

      final AsFlow.Mapper asFlowFieldMapper = new AsFlow.Mapper();

      final AsPublishedDatasource.Mapper asPublishedDatasourceFieldMapper = new AsPublishedDatasource.Mapper();

      final AsWarnable.Mapper asWarnableFieldMapper = new AsWarnable.Mapper();

      /**
       * Tries Flow first, then PublishedDatasource, and returns the first non-null result. For
       * example, an asset whose __typename is PublishedDatasource gets null from the first
       * readFragment and an AsPublishedDatasource from the second. Any other type name falls
       * through both checks to AsWarnable.
       */
      @Override
      public Asset map(ResponseReader reader) {
        final AsFlow asFlow = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<AsFlow>() {
          @Override
          public AsFlow read(ResponseReader reader) {
            return asFlowFieldMapper.map(reader);
          }
        });
        if (asFlow != null) {
          return asFlow;
        }
        final AsPublishedDatasource asPublishedDatasource = reader.readFragment($responseFields[1], new ResponseReader.ObjectReader<AsPublishedDatasource>() {
          @Override
          public AsPublishedDatasource read(ResponseReader reader) {
            return asPublishedDatasourceFieldMapper.map(reader);
          }
        });
        if (asPublishedDatasource != null) {
          return asPublishedDatasource;
        }
        // The fallback for types outside the two fragments. It reads only __typename, id and name,
        // so no vizportalUrlId is kept.
        return asWarnableFieldMapper.map(reader);
      }
    }
  }

  /**
   * The asset returned when the fragment condition matches Flow. It adds the optional
   * vizportalUrlId to the three shared fields.
   */
  public static class AsFlow implements Asset {
    /**
     * The same leading three fields as AsWarnable, then vizportalUrlId at index 3. The mapper and
     * the marshaller both depend on this order.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("vizportalUrlId", "vizportalUrlId", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String id;

    @Nullable
    final String name;

    @Nullable
    final String vizportalUrlId;

    public AsFlow(@NotNull String __typename, @NotNull String id, @Nullable String name, @Nullable String vizportalUrlId) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.name = name;
      this.vizportalUrlId = vizportalUrlId;
    }

    @Override
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Override
    @NotNull
    public String id() {
      return this.id;
    }

    @Override
    @Nullable
    public String name() {
      return this.name;
    }

    @Nullable
    public String vizportalUrlId() {
      return this.vizportalUrlId;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], AsFlow.this.__typename);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], AsFlow.this.id);
          writer.writeString($responseFields[2], AsFlow.this.name);
          writer.writeString($responseFields[3], AsFlow.this.vizportalUrlId);
        }
      };
    }

    @Override
    public String toString() {
      return "AsFlow{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "name=" + name + ", " + "vizportalUrlId=" + vizportalUrlId + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof AsFlow)) {
        return false;
      }
      AsFlow that = (AsFlow) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.id, that.id)
          && java.util.Objects.equals(this.name, that.name)
          && java.util.Objects.equals(this.vizportalUrlId, that.vizportalUrlId);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, id, name, vizportalUrlId);
    }

    /**
     * Reads the four fields in order. The constructor checks only __typename and id, so a missing
     * name or vizportalUrlId simply stays null.
     */
    public static final class Mapper implements ResponseFieldMapper<AsFlow> {
      @Override
      public AsFlow map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String name = reader.readString($responseFields[2]);
        final String vizportalUrlId = reader.readString($responseFields[3]);
        return new AsFlow(__typename, id, name, vizportalUrlId);
      }
    }
  }

  /**
   * The asset returned for a PublishedDatasource match. It has the same shape as AsFlow but is a
   * separate class, and each equals checks its own type, so an AsFlow and an AsPublishedDatasource
   * with identical values are never equal.
   */
  public static class AsPublishedDatasource implements Asset {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("vizportalUrlId", "vizportalUrlId", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String id;

    @Nullable
    final String name;

    @Nullable
    final String vizportalUrlId;

    public AsPublishedDatasource(@NotNull String __typename, @NotNull String id, @Nullable String name, @Nullable String vizportalUrlId) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.name = name;
      this.vizportalUrlId = vizportalUrlId;
    }

    @Override
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Override
    @NotNull
    public String id() {
      return this.id;
    }

    @Override
    @Nullable
    public String name() {
      return this.name;
    }

    @Nullable
    public String vizportalUrlId() {
      return this.vizportalUrlId;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], AsPublishedDatasource.this.__typename);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], AsPublishedDatasource.this.id);
          writer.writeString($responseFields[2], AsPublishedDatasource.this.name);
          writer.writeString($responseFields[3], AsPublishedDatasource.this.vizportalUrlId);
        }
      };
    }

    @Override
    public String toString() {
      return "AsPublishedDatasource{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "name=" + name + ", " + "vizportalUrlId=" + vizportalUrlId + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof AsPublishedDatasource)) {
        return false;
      }
      AsPublishedDatasource that = (AsPublishedDatasource) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.id, that.id)
          && java.util.Objects.equals(this.name, that.name)
          && java.util.Objects.equals(this.vizportalUrlId, that.vizportalUrlId);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, id, name, vizportalUrlId);
    }

    /**
     * Same read order as AsFlow.Mapper. Asset.Mapper reaches this one only after the Flow check
     * has come back null.
     */
    public static final class Mapper implements ResponseFieldMapper<AsPublishedDatasource> {
      @Override
      public AsPublishedDatasource map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String name = reader.readString($responseFields[2]);
        final String vizportalUrlId = reader.readString($responseFields[3]);
        return new AsPublishedDatasource(__typename, id, name, vizportalUrlId);
      }
    }
  }

  /**
   * The catch-all asset for any type name matched by neither the Flow nor the PublishedDatasource
   * fragment. It carries only the fields every asset in the query selects.
   */
  public static class AsWarnable implements Asset {
    /**
     * Has three entries only, with name at index 2, so this array is not interchangeable with the
     * four-entry arrays of the other two asset classes.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String id;

    @Nullable
    final String name;

    /**
     * __typename and id are required, matching the non-optional flags at indexes 0 and 1; name may
     * be null.
     */
    public AsWarnable(@NotNull String __typename, @NotNull String id, @Nullable String name) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.name = name;
    }

    @Override
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Override
    @NotNull
    public String id() {
      return this.id;
    }

    @Override
    @Nullable
    public String name() {
      return this.name;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], AsWarnable.this.__typename);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], AsWarnable.this.id);
          writer.writeString($responseFields[2], AsWarnable.this.name);
        }
      };
    }

    @Override
    public String toString() {
      return "AsWarnable{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "name=" + name + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof AsWarnable)) {
        return false;
      }
      AsWarnable that = (AsWarnable) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.id, that.id)
          && java.util.Objects.equals(this.name, that.name);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, id, name);
    }

    /**
     * Asset.Mapper calls this last, so it runs on any asset whose type condition matched neither
     * fragment.
     */
    public static final class Mapper implements ResponseFieldMapper<AsWarnable> {
      @Override
      public AsWarnable map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String name = reader.readString($responseFields[2]);
        return new AsWarnable(__typename, id, name);
      }
    }
  }
}
