/*
 * Builds a GraphQL query for views whose LUIDs are in a caller-given list, and converts the
 * response into Java objects and back. The constructor wraps the list in Variables, whose
 * marshaller writes it as the $viewLuids argument. The response goes through Data.Mapper to
 * View.Mapper, which picks AsDashboard, AsSheet or AsView for each view by its type name, and from
 * there into Workbook, Sheet and the shared sheetExtractStatus fragment. Each response type's
 * marshaller writes its fields in the same order its mapper reads them, and both index into that
 * type's $responseFields array, so the positions there must stay in step with the query text.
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
import com.elverel.catalog.fragment.SheetExtractStatus;
import com.elverel.catalog.fragment.DatasourceExtractInfo;
import com.elverel.catalog.fragment.RemoteFieldExtractStatus;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Views by LUID with the datasources of their sheets and the extract facts of each.
 */
public final class GetViewExtractStatusByLuidsQuery extends CatalogQuery<GetViewExtractStatusByLuidsQuery.Data, GetViewExtractStatusByLuidsQuery.Variables> implements Query<GetViewExtractStatusByLuidsQuery.Data, GetViewExtractStatusByLuidsQuery.Data, GetViewExtractStatusByLuidsQuery.Variables> {
  /**
   * Fixed identifier returned by operationId(); being a constant, every instance of the query
   * reports the same value whatever its variables.
   */
  public static final String OPERATION_ID = "97866c267a23840be7bd229baf6de86179dc93b6ae54eb74dd11aa8171cb9d3e";

  /**
   * Built once when the class loads. The operation text is joined with three fragment definitions,
   * so the document carries each fragment body alongside the operation, and the whole string is
   * then minified. Both the dashboard sheets selection and the sheet selection spread
   * sheetExtractStatus, which is why Sheet and AsSheet each hold it under their own Fragments.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query GetViewExtractStatusByLuids($viewLuids: [String]!) {\n"
    + "  views(permissionMode: FILTER_RESULTS, filter: {luidWithin: $viewLuids}) {\n"
    + "    __typename\n"
    + "    id\n"
    + "    luid\n"
    + "    workbook {\n"
    + "      __typename\n"
    + "      luid\n"
    + "    }\n"
    + "    ... on Dashboard {\n"
    + "      sheets {\n"
    + "        __typename\n"
    + "        ...sheetExtractStatus\n"
    + "      }\n"
    + "    }\n"
    + "    ... on Sheet {\n"
    + "      ...sheetExtractStatus\n"
    + "    }\n"
    + "  }\n"
    + "}"
    + "\n" + SheetExtractStatus.FRAGMENT_DEFINITION
    + "\n" + DatasourceExtractInfo.FRAGMENT_DEFINITION
    + "\n" + RemoteFieldExtractStatus.FRAGMENT_DEFINITION
  );

  /**
   * Anonymous singleton, so name() returns the same object on each call; the string matches the
   * operation name written in QUERY_DOCUMENT.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "GetViewExtractStatusByLuids";
    }
  };

  /**
   * Created once in the constructor and returned as is by variables(); the query keeps no other
   * per-instance state.
   */
  private final Variables variables;

  /**
   * A null list is rejected up front with the given message. An empty list is accepted and is sent
   * as an empty $viewLuids array. The list is kept by reference, so later changes made by the
   * caller show through variables().
   */
  public GetViewExtractStatusByLuidsQuery(@NotNull List<String> viewLuids) {
    Utils.checkNotNull(viewLuids, "viewLuids == null");
    this.variables = new Variables(viewLuids);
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
   * Carries the single $viewLuids argument in two forms: the raw list for marshaller() and a
   * name-to-value map for valueMap().
   */
  public static final class Variables extends Operation.Variables {
    private final List<String> viewLuids;
    /**
     * Marked transient so Java serialization skips it; the LinkedHashMap keeps insertion order,
     * which here covers just the one key.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(List<String> viewLuids) {
      this.viewLuids = viewLuids;
      this.valueMap.put("viewLuids", viewLuids);
    }

    public List<String> viewLuids() {
      return this.viewLuids;
    }

    /**
     * Returns a read-only view over the same map, so callers cannot add or remove entries, though
     * the list stored under viewLuids is still the caller's own object.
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
          // Writes the list under the name the query declares. Each element becomes one string
          // item in list order, so ["a","b"] goes out as a two-item array.
          writer.writeList("viewLuids", new InputFieldWriter.ListWriter() {
            @Override
            public void write(InputFieldWriter.ListItemWriter listItemWriter) throws IOException {
              for (String item : Variables.this.viewLuids) {
                listItemWriter.writeString(item);
              }
            }
          });
        }
      };
    }
  }

  /**
   * Root of the response; it holds the list read from the top-level views field.
   */
  public static class Data implements Operation.Data {
    /**
     * Describes the views field and its arguments. permissionMode is a literal value, and
     * filter.luidWithin is a reference to the viewLuids variable (kind Variable) rather than a
     * fixed value. The false flag marks the list itself as not optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("views", "views", new UnmodifiableMapBuilder<String, Object>(2).put("permissionMode", "FILTER_RESULTS").put("filter", new UnmodifiableMapBuilder<String, Object>(1).put("luidWithin", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "viewLuids").build()).build()).build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Set once by the constructor, which rejects null; an empty list is accepted.
     */
    @NotNull
    final List<View> views;

    public Data(@NotNull List<View> views) {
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
          // Each element is written as an object by its own marshaller; a null element is written
          // as a null object instead of calling marshaller() on it.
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

    /**
     * Reads the views list and hands each element to one View.Mapper that is reused for every
     * item, so that mapper must keep no per-item state.
     */
    public static final class Mapper implements ResponseFieldMapper<Data> {
      final View.Mapper viewFieldMapper = new View.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // A null list from the reader makes the Data constructor throw, since views is required.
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
        return new Data(views);
      }
    }
  }

  /**
   * Fields shared by dashboards, sheets and any other view type. A caller checks the concrete
   * class (AsDashboard, AsSheet or AsView) to reach the sheets or the extract fragment.
   */
  public interface View {
    @NotNull
    String __typename();

    @NotNull
    String id();

    @NotNull
    String luid();

    /**
     * May be null because every implementing type declares the workbook field optional in its
     * $responseFields.
     */
    @Nullable
    Workbook workbook();

    ResponseFieldMarshaller marshaller();

    /**
     * Chooses the concrete view class by the object's type name, in a fixed order: Dashboard, then
     * Sheet, then a fallback.
     */
    final class Mapper implements ResponseFieldMapper<View> {
      /**
       * Two type-conditioned entries. map() relies on readFragment yielding null when the object's
       * __typename does not match the listed type.
       */
      static final ResponseField[] $responseFields = {
        ResponseField.forFragment("__typename", "__typename", Arrays.asList(ResponseField.Condition.typeCondition(new String[] {"Dashboard"}))),
        ResponseField.forFragment("__typename", "__typename", Arrays.asList(ResponseField.Condition.typeCondition(new String[] {"Sheet"})))
      };

      final AsDashboard.Mapper asDashboardFieldMapper = new AsDashboard.Mapper();

      final AsSheet.Mapper asSheetFieldMapper = new AsSheet.Mapper();

      final AsView.Mapper asViewFieldMapper = new AsView.Mapper();

      /**
       * For __typename "Dashboard", the first read returns an AsDashboard and map() stops there.
       * For "Sheet", the first read is null and the second returns an AsSheet. For any other type
       * name both reads are null, and the fields are read as a plain AsView with no sheets or
       * fragment data.
       */
      @Override
      public View map(ResponseReader reader) {
        final AsDashboard asDashboard = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<AsDashboard>() {
          @Override
          public AsDashboard read(ResponseReader reader) {
            return asDashboardFieldMapper.map(reader);
          }
        });
        // A non-null result means the Dashboard condition matched, so the Sheet read is skipped.
        if (asDashboard != null) {
          return asDashboard;
        }
        final AsSheet asSheet = reader.readFragment($responseFields[1], new ResponseReader.ObjectReader<AsSheet>() {
          @Override
          public AsSheet read(ResponseReader reader) {
            return asSheetFieldMapper.map(reader);
          }
        });
        if (asSheet != null) {
          return asSheet;
        }
        // Fallback for type names that match neither condition; it reads only the four fields
        // shared by all views.
        return asViewFieldMapper.map(reader);
      }
    }
  }

  /**
   * The view's workbook, reduced to its type name and LUID.
   */
  public static class Workbook {
    /**
     * __typename is required (optional flag false) while luid is optional, matching which fields
     * the constructor checks for null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("luid", "luid", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    /**
     * Null when the response holds no LUID for the workbook; equals, hashCode and toString all
     * accept that.
     */
    @Nullable
    final String luid;

    public Workbook(@NotNull String __typename, @Nullable String luid) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.luid = luid;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String luid() {
      return this.luid;
    }

    /**
     * Writes __typename and then luid by index into $responseFields, the same order in which
     * Mapper reads them.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], Workbook.this.__typename);
          writer.writeString($responseFields[1], Workbook.this.luid);
        }
      };
    }

    @Override
    public String toString() {
      return "Workbook{" + "__typename=" + __typename + ", " + "luid=" + luid + "}";
    }

    /**
     * Value equality over both fields; Objects.equals makes two null luids compare equal.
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
          && java.util.Objects.equals(this.luid, that.luid);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, luid);
    }

    /**
     * Reads the fields by their position in $responseFields; a null __typename makes the
     * constructor throw.
     */
    public static final class Mapper implements ResponseFieldMapper<Workbook> {
      @Override
      public Workbook map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String luid = reader.readString($responseFields[1]);
        return new Workbook(__typename, luid);
      }
    }
  }

  /**
   * Variant used when a view's type is Dashboard; it adds the list of sheets on that dashboard.
   */
  public static class AsDashboard implements View {
    /**
     * marshaller() and Mapper both rely on this index order: 0 type name, 1 id as the ID custom
     * type, 2 luid, 3 optional workbook, 4 required sheets.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("luid", "luid", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("workbook", "workbook", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("sheets", "sheets", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String id;

    @NotNull
    final String luid;

    @Nullable
    final Workbook workbook;

    /**
     * Required by the constructor, though an empty list is allowed; marshaller() writes any null
     * element as a null object.
     */
    @NotNull
    final List<Sheet> sheets;

    public AsDashboard(@NotNull String __typename, @NotNull String id, @NotNull String luid, @Nullable Workbook workbook, @NotNull List<Sheet> sheets) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.luid = Utils.checkNotNull(luid, "luid == null");
      this.workbook = workbook;
      this.sheets = Utils.checkNotNull(sheets, "sheets == null");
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
    @NotNull
    public String luid() {
      return this.luid;
    }

    @Override
    @Nullable
    public Workbook workbook() {
      return this.workbook;
    }

    @NotNull
    public List<Sheet> sheets() {
      return this.sheets;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], AsDashboard.this.__typename);
          // The id is written through the ID custom type entry, so the cast to CustomTypeField
          // depends on $responseFields[1] being built with forCustomType.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], AsDashboard.this.id);
          writer.writeString($responseFields[2], AsDashboard.this.luid);
          // A null workbook is written as a null object rather than by calling marshaller() on it.
          writer.writeObject($responseFields[3], AsDashboard.this.workbook != null ? AsDashboard.this.workbook.marshaller() : null);
          writer.writeList($responseFields[4], AsDashboard.this.sheets, new ResponseWriter.ListWriter<Sheet>() {
            @Override
            public void write(List<? extends Sheet> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Sheet item : items) {
                listItemWriter.writeObject(item == null ? null : item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      return "AsDashboard{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "luid=" + luid + ", " + "workbook=" + workbook + ", " + "sheets=" + sheets + "}";
    }

    /**
     * Compares all five fields, including the sheets list, so two dashboards are equal only when
     * their sheet lists are equal element by element under List.equals.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof AsDashboard)) {
        return false;
      }
      AsDashboard that = (AsDashboard) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.id, that.id)
          && java.util.Objects.equals(this.luid, that.luid)
          && java.util.Objects.equals(this.workbook, that.workbook)
          && java.util.Objects.equals(this.sheets, that.sheets);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, id, luid, workbook, sheets);
    }

    /**
     * The field mappers are created once per Mapper and reused for every dashboard and sheet it
     * reads.
     */
    public static final class Mapper implements ResponseFieldMapper<AsDashboard> {
      final Workbook.Mapper workbookFieldMapper = new Workbook.Mapper();

      final Sheet.Mapper sheetFieldMapper = new Sheet.Mapper();

      @Override
      public AsDashboard map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // readCustomType returns Object. The cast requires the value read for the ID type to be a
        // String; otherwise a ClassCastException is thrown here.
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String luid = reader.readString($responseFields[2]);
        final Workbook workbook = reader.readObject($responseFields[3], new ResponseReader.ObjectReader<Workbook>() {
          @Override
          public Workbook read(ResponseReader reader) {
            return workbookFieldMapper.map(reader);
          }
        });
        // Each sheet object is read by the shared Sheet.Mapper, and the constructor then rejects a
        // null list.
        final List<Sheet> sheets = reader.readList($responseFields[4], new ResponseReader.ListReader<Sheet>() {
          @Override
          public Sheet read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Sheet>() {
              @Override
              public Sheet read(ResponseReader reader) {
                return sheetFieldMapper.map(reader);
              }
            });
          }
        });
        return new AsDashboard(__typename, id, luid, workbook, sheets);
      }
    }
  }

  /**
   * One sheet inside a dashboard: its type name plus the fields of the sheetExtractStatus
   * fragment, which are read from and written to the same object rather than a nested one.
   */
  public static class Sheet {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    /**
     * Filled from the same reader that supplied __typename, so the fragment's fields sit beside it
     * in the response.
     */
    @NotNull
    final Fragments fragments;

    public Sheet(@NotNull String __typename, @NotNull Fragments fragments) {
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

    /**
     * Writes __typename first, then lets the fragment add its own fields to the same writer,
     * mirroring how Mapper reads both from one reader.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], Sheet.this.__typename);
          Sheet.this.fragments.marshaller().marshal(writer);
        }
      };
    }

    @Override
    public String toString() {
      return "Sheet{" + "__typename=" + __typename + ", " + "fragments=" + fragments + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Sheet)) {
        return false;
      }
      Sheet that = (Sheet) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.fragments, that.fragments);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, fragments);
    }

    /**
     * Wraps the single sheetExtractStatus fragment so callers reach it through
     * fragments().sheetExtractStatus().
     */
    public static class Fragments {
      @NotNull
      final SheetExtractStatus sheetExtractStatus;

      public Fragments(@NotNull SheetExtractStatus sheetExtractStatus) {
        this.sheetExtractStatus = Utils.checkNotNull(sheetExtractStatus, "sheetExtractStatus == null");
      }

      @NotNull
      public SheetExtractStatus sheetExtractStatus() {
        return this.sheetExtractStatus;
      }

      public ResponseFieldMarshaller marshaller() {
        return new ResponseFieldMarshaller() {
          @Override
          public void marshal(ResponseWriter writer) {
            // writeFragment lets the fragment's marshaller add its fields to the enclosing object
            // instead of opening a nested one.
            writer.writeFragment(Fragments.this.sheetExtractStatus.marshaller());
          }
        };
      }

      @Override
      public String toString() {
        return "Fragments{" + "sheetExtractStatus=" + sheetExtractStatus + "}";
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
        return java.util.Objects.equals(this.sheetExtractStatus, that.sheetExtractStatus);
      }

      @Override
      public int hashCode() {
        return java.util.Objects.hash(sheetExtractStatus);
      }

      public static final class Mapper implements ResponseFieldMapper<Fragments> {
        /**
         * No condition is attached, unlike the entries in View.Mapper, so this read does not
         * depend on the sheet's type name.
         */
        static final ResponseField[] $responseFields = {
          ResponseField.forFragment("__typename", "__typename", Collections.<ResponseField.Condition>emptyList())
        };

        final SheetExtractStatus.Mapper sheetExtractStatusFieldMapper = new SheetExtractStatus.Mapper();

        @Override
        @NotNull
        public Fragments map(ResponseReader reader) {
          final SheetExtractStatus sheetExtractStatus = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<SheetExtractStatus>() {
            @Override
            public SheetExtractStatus read(ResponseReader reader) {
              return sheetExtractStatusFieldMapper.map(reader);
            }
          });
          // If the reader yields null, the Fragments constructor throws, so a sheet without
          // fragment data fails the whole mapping.
          return new Fragments(sheetExtractStatus);
        }
      }
    }

    /**
     * Reads __typename and then passes the same reader to Fragments.Mapper; both read from one
     * object, so no nested field is entered.
     */
    public static final class Mapper implements ResponseFieldMapper<Sheet> {
      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public Sheet map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Fragments fragments = fragmentsFieldMapper.map(reader);
        return new Sheet(__typename, fragments);
      }
    }
  }

  /**
   * Variant used when a view's type is Sheet. It carries the view fields plus the
   * sheetExtractStatus fragment directly, with no sheets list.
   */
  public static class AsSheet implements View {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("luid", "luid", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("workbook", "workbook", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String id;

    @NotNull
    final String luid;

    @Nullable
    final Workbook workbook;

    /**
     * Not listed in $responseFields. It is filled by Fragments.Mapper from the same object and
     * written by its own marshaller after the four listed fields.
     */
    @NotNull
    final Fragments fragments;

    public AsSheet(@NotNull String __typename, @NotNull String id, @NotNull String luid, @Nullable Workbook workbook, @NotNull Fragments fragments) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.luid = Utils.checkNotNull(luid, "luid == null");
      this.workbook = workbook;
      this.fragments = Utils.checkNotNull(fragments, "fragments == null");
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
    @NotNull
    public String luid() {
      return this.luid;
    }

    @Override
    @Nullable
    public Workbook workbook() {
      return this.workbook;
    }

    @NotNull
    public Fragments fragments() {
      return this.fragments;
    }

    /**
     * Writes the four listed fields by index, then appends the fragment's fields to the same
     * object, matching the order in which Mapper reads them.
     */
    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], AsSheet.this.__typename);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], AsSheet.this.id);
          writer.writeString($responseFields[2], AsSheet.this.luid);
          writer.writeObject($responseFields[3], AsSheet.this.workbook != null ? AsSheet.this.workbook.marshaller() : null);
          AsSheet.this.fragments.marshaller().marshal(writer);
        }
      };
    }

    @Override
    public String toString() {
      return "AsSheet{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "luid=" + luid + ", " + "workbook=" + workbook + ", " + "fragments=" + fragments + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof AsSheet)) {
        return false;
      }
      AsSheet that = (AsSheet) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.id, that.id)
          && java.util.Objects.equals(this.luid, that.luid)
          && java.util.Objects.equals(this.workbook, that.workbook)
          && java.util.Objects.equals(this.fragments, that.fragments);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, id, luid, workbook, fragments);
    }

    /**
     * Same shape as Sheet.Fragments but a distinct class, so a Sheet.Fragments and an
     * AsSheet.Fragments never compare equal, even when their fragment data is equal.
     */
    public static class Fragments {
      @NotNull
      final SheetExtractStatus sheetExtractStatus;

      public Fragments(@NotNull SheetExtractStatus sheetExtractStatus) {
        this.sheetExtractStatus = Utils.checkNotNull(sheetExtractStatus, "sheetExtractStatus == null");
      }

      @NotNull
      public SheetExtractStatus sheetExtractStatus() {
        return this.sheetExtractStatus;
      }

      public ResponseFieldMarshaller marshaller() {
        return new ResponseFieldMarshaller() {
          @Override
          public void marshal(ResponseWriter writer) {
            writer.writeFragment(Fragments.this.sheetExtractStatus.marshaller());
          }
        };
      }

      @Override
      public String toString() {
        return "Fragments{" + "sheetExtractStatus=" + sheetExtractStatus + "}";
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
        return java.util.Objects.equals(this.sheetExtractStatus, that.sheetExtractStatus);
      }

      @Override
      public int hashCode() {
        return java.util.Objects.hash(sheetExtractStatus);
      }

      /**
       * Reads the fragment through an unconditioned entry, as Sheet.Fragments.Mapper does; a null
       * result makes the Fragments constructor throw.
       */
      public static final class Mapper implements ResponseFieldMapper<Fragments> {
        static final ResponseField[] $responseFields = {
          ResponseField.forFragment("__typename", "__typename", Collections.<ResponseField.Condition>emptyList())
        };

        final SheetExtractStatus.Mapper sheetExtractStatusFieldMapper = new SheetExtractStatus.Mapper();

        @Override
        @NotNull
        public Fragments map(ResponseReader reader) {
          final SheetExtractStatus sheetExtractStatus = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<SheetExtractStatus>() {
            @Override
            public SheetExtractStatus read(ResponseReader reader) {
              return sheetExtractStatusFieldMapper.map(reader);
            }
          });
          return new Fragments(sheetExtractStatus);
        }
      }
    }

    /**
     * Reads the four view fields by index and then the fragment from the same reader, so the
     * fragment's fields come from the sheet object itself.
     */
    public static final class Mapper implements ResponseFieldMapper<AsSheet> {
      final Workbook.Mapper workbookFieldMapper = new Workbook.Mapper();

      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public AsSheet map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String luid = reader.readString($responseFields[2]);
        final Workbook workbook = reader.readObject($responseFields[3], new ResponseReader.ObjectReader<Workbook>() {
          @Override
          public Workbook read(ResponseReader reader) {
            return workbookFieldMapper.map(reader);
          }
        });
        final Fragments fragments = fragmentsFieldMapper.map(reader);
        return new AsSheet(__typename, id, luid, workbook, fragments);
      }
    }
  }

  /**
   * Fallback variant for views whose type is neither Dashboard nor Sheet; only the shared fields
   * are kept, with no extract data.
   */
  public static class AsView implements View {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("luid", "luid", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("workbook", "workbook", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String id;

    @NotNull
    final String luid;

    @Nullable
    final Workbook workbook;

    public AsView(@NotNull String __typename, @NotNull String id, @NotNull String luid, @Nullable Workbook workbook) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.luid = Utils.checkNotNull(luid, "luid == null");
      this.workbook = workbook;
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
    @NotNull
    public String luid() {
      return this.luid;
    }

    @Override
    @Nullable
    public Workbook workbook() {
      return this.workbook;
    }

    /**
     * Writes the four fields in $responseFields order; this variant has no fragment or list, so
     * nothing further is appended.
     */
    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], AsView.this.__typename);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], AsView.this.id);
          writer.writeString($responseFields[2], AsView.this.luid);
          writer.writeObject($responseFields[3], AsView.this.workbook != null ? AsView.this.workbook.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      return "AsView{" + "__typename=" + __typename + ", " + "id=" + id + ", " + "luid=" + luid + ", " + "workbook=" + workbook + "}";
    }

    /**
     * Equality requires the same class, so an AsView never equals an AsSheet or AsDashboard that
     * carries the same id, luid and workbook.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof AsView)) {
        return false;
      }
      AsView that = (AsView) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.id, that.id)
          && java.util.Objects.equals(this.luid, that.luid)
          && java.util.Objects.equals(this.workbook, that.workbook);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, id, luid, workbook);
    }

    /**
     * A null __typename, id or luid makes the constructor throw, while a null workbook is kept as
     * is.
     */
    public static final class Mapper implements ResponseFieldMapper<AsView> {
      final Workbook.Mapper workbookFieldMapper = new Workbook.Mapper();

      @Override
      public AsView map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String luid = reader.readString($responseFields[2]);
        final Workbook workbook = reader.readObject($responseFields[3], new ResponseReader.ObjectReader<Workbook>() {
          @Override
          public Workbook read(ResponseReader reader) {
            return workbookFieldMapper.map(reader);
          }
        });
        return new AsView(__typename, id, luid, workbook);
      }
    }
  }
}
