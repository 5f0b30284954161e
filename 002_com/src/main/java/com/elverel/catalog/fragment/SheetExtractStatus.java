/*
 * Holds one sheetExtractStatus fragment result and converts it to and from an Apollo response: an
 * optional list of datasource fields and an optional list of worksheet fields, each carrying its
 * datasource and extract details from nested fragments. Mapper.map reads the three entries of
 * $responseFields in order; DatasourceField.Mapper turns each datasource field into
 * AsDatasourceField or AsField, WorksheetField.Mapper reads a worksheet field with its Datasource3
 * and its Field list, and Field.Mapper picks AsDatasourceField1 or AsField1. Datasource.Mapper
 * picks among Datasource1, Datasource2 and AsDatasource by testing the EmbeddedDatasource
 * condition and then the PublishedDatasource condition. Each marshaller writes its keys in the
 * order its Mapper reads them.
 */
package com.elverel.catalog.fragment;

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
 * Where the data of a sheet comes from: the datasources of its fields and the extract facts of each.
 */
public class SheetExtractStatus implements GraphqlFragment {
  /**
   * Key order shared by Mapper.map and marshaller(), which both index this array by position. Both
   * lists are declared optional, so a missing datasourceFields or worksheetFields leaves that
   * field null instead of failing, unlike the required fields list inside WorksheetField.
   */
  static final ResponseField[] $responseFields = {
    ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forList("datasourceFields", "datasourceFields", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forList("worksheetFields", "worksheetFields", null, true, Collections.<ResponseField.Condition>emptyList())
  };

  /**
   * Query text for this fragment; it spreads datasourceExtractInfo and remoteFieldExtractStatus,
   * so their definitions have to travel with any operation that uses it. The datasource under
   * datasourceFields is split by EmbeddedDatasource and PublishedDatasource conditions, while
   * under worksheetFields the datasourceExtractInfo spread is unconditional, which is why
   * worksheet fields use the single class Datasource3 instead of the Datasource interface.
   */
  public static final String FRAGMENT_DEFINITION = "fragment sheetExtractStatus on Sheet {\n"
      + "  __typename\n"
      + "  datasourceFields {\n"
      + "    __typename\n"
      + "    datasource {\n"
      + "      __typename\n"
      + "      ... on EmbeddedDatasource {\n"
      + "        ...datasourceExtractInfo\n"
      + "      }\n"
      + "      ... on PublishedDatasource {\n"
      + "        ...datasourceExtractInfo\n"
      + "      }\n"
      + "    }\n"
      + "    ... on DatasourceField {\n"
      + "      ...remoteFieldExtractStatus\n"
      + "    }\n"
      + "  }\n"
      + "  worksheetFields {\n"
      + "    __typename\n"
      + "    datasource {\n"
      + "      __typename\n"
      + "      ...datasourceExtractInfo\n"
      + "    }\n"
      + "    fields {\n"
      + "      __typename\n"
      + "      ... on DatasourceField {\n"
      + "        ...remoteFieldExtractStatus\n"
      + "      }\n"
      + "    }\n"
      + "  }\n"
      + "}";

  @NotNull
  final String __typename;

  /**
   * Null when the response leaves the list out; items inside may also be null and are written back
   * as null entries.
   */
  @Nullable
  final List<DatasourceField> datasourceFields;

  @Nullable
  final List<WorksheetField> worksheetFields;

  /**
   * Only __typename is checked; both lists may be null.
   */
  public SheetExtractStatus(@NotNull String __typename, @Nullable List<DatasourceField> datasourceFields, @Nullable List<WorksheetField> worksheetFields) {
    this.__typename = Utils.checkNotNull(__typename, "__typename == null");
    this.datasourceFields = datasourceFields;
    this.worksheetFields = worksheetFields;
  }

  @NotNull
  public String __typename() {
    return this.__typename;
  }

  @Nullable
  public List<DatasourceField> datasourceFields() {
    return this.datasourceFields;
  }

  @Nullable
  public List<WorksheetField> worksheetFields() {
    return this.worksheetFields;
  }

  /**
   * The returned marshaller reads the fields when marshal runs and writes __typename, then
   * datasourceFields, then worksheetFields.
   */
  @Override
  public ResponseFieldMarshaller marshaller() {
    return new ResponseFieldMarshaller() {
      @Override
      public void marshal(ResponseWriter writer) {
        writer.writeString($responseFields[0], SheetExtractStatus.this.__typename);
        // The list is passed on as it is, null included; each non-null item writes itself, so the
        // output shape follows its class (AsDatasourceField or AsField).
        writer.writeList($responseFields[1], SheetExtractStatus.this.datasourceFields, new ResponseWriter.ListWriter<DatasourceField>() {
          @Override
          public void write(List<? extends DatasourceField> items, ResponseWriter.ListItemWriter listItemWriter) {
            for (DatasourceField item : items) {
              listItemWriter.writeObject(item == null ? null : item.marshaller());
            }
          }
        });
        // Same pattern for worksheet fields; each one writes its datasource and then its nested
        // field list.
        writer.writeList($responseFields[2], SheetExtractStatus.this.worksheetFields, new ResponseWriter.ListWriter<WorksheetField>() {
          @Override
          public void write(List<? extends WorksheetField> items, ResponseWriter.ListItemWriter listItemWriter) {
            for (WorksheetField item : items) {
              listItemWriter.writeObject(item == null ? null : item.marshaller());
            }
          }
        });
      }
    };
  }

  @Override
  public String toString() {
    return "SheetExtractStatus{" + "__typename=" + __typename + ", " + "datasourceFields=" + datasourceFields + ", " + "worksheetFields=" + worksheetFields + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof SheetExtractStatus)) {
      return false;
    }
    SheetExtractStatus that = (SheetExtractStatus) o;
    // Lists compare with List.equals, so order and each item's equals decide the result, and
    // Objects.equals treats two null lists as equal.
    return java.util.Objects.equals(this.__typename, that.__typename)
        && java.util.Objects.equals(this.datasourceFields, that.datasourceFields)
        && java.util.Objects.equals(this.worksheetFields, that.worksheetFields);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares.
    return java.util.Objects.hash(__typename, datasourceFields, worksheetFields);
  }

  /**
   * Each sub-mapper is created once per Mapper and shared by every item of its list.
   */
  public static final class Mapper implements ResponseFieldMapper<SheetExtractStatus> {
    final DatasourceField.Mapper datasourceFieldFieldMapper = new DatasourceField.Mapper();

    final WorksheetField.Mapper worksheetFieldFieldMapper = new WorksheetField.Mapper();

    @Override
    public SheetExtractStatus map(ResponseReader reader) {
      final String __typename = reader.readString($responseFields[0]);
      // Each item is mapped on its own through datasourceFieldFieldMapper; a null list from the
      // reader is kept as null because the constructor allows it.
      final List<DatasourceField> datasourceFields = reader.readList($responseFields[1], new ResponseReader.ListReader<DatasourceField>() {
        @Override
        public DatasourceField read(ResponseReader.ListItemReader listItemReader) {
          return listItemReader.readObject(new ResponseReader.ObjectReader<DatasourceField>() {
            @Override
            public DatasourceField read(ResponseReader reader) {
              return datasourceFieldFieldMapper.map(reader);
            }
          });
        }
      });
      // Worksheet fields go through worksheetFieldFieldMapper, which has no type test of its own.
      final List<WorksheetField> worksheetFields = reader.readList($responseFields[2], new ResponseReader.ListReader<WorksheetField>() {
        @Override
        public WorksheetField read(ResponseReader.ListItemReader listItemReader) {
          return listItemReader.readObject(new ResponseReader.ObjectReader<WorksheetField>() {
            @Override
            public WorksheetField read(ResponseReader reader) {
              return worksheetFieldFieldMapper.map(reader);
            }
          });
        }
      });
      return new SheetExtractStatus(__typename, datasourceFields, worksheetFields);
    }
  }

  /**
   * Shared view of a datasourceFields item. datasource sits on the interface because it is
   * selected outside the DatasourceField inline fragment, so both implementations carry it.
   */
  public interface DatasourceField {
    @NotNull
    String __typename();

    @Nullable
    Datasource datasource();

    ResponseFieldMarshaller marshaller();

    final class Mapper implements ResponseFieldMapper<DatasourceField> {
      /**
       * Type condition on DatasourceField; the reader maps the item with the nested mapper only
       * when its __typename meets the condition.
       */
      static final ResponseField[] $responseFields = {
        ResponseField.forFragment("__typename", "__typename", Arrays.asList(ResponseField.Condition.typeCondition(new String[] {"DatasourceField"})))
      };

      final AsDatasourceField.Mapper asDatasourceFieldFieldMapper = new AsDatasourceField.Mapper();

      final AsField.Mapper asFieldFieldMapper = new AsField.Mapper();

      /**
       * An item with __typename DatasourceField becomes an AsDatasourceField with
       * remoteFieldExtractStatus data; for any other __typename readFragment returns null and
       * AsField reads only __typename and datasource. Both branches read datasource through
       * Datasource.Mapper.
       */
      @Override
      public DatasourceField map(ResponseReader reader) {
        final AsDatasourceField asDatasourceField = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<AsDatasourceField>() {
          @Override
          public AsDatasourceField read(ResponseReader reader) {
            return asDatasourceFieldFieldMapper.map(reader);
          }
        });
        if (asDatasourceField != null) {
          return asDatasourceField;
        }
        return asFieldFieldMapper.map(reader);
      }
    }
  }

  /**
   * Shared view of the datasource of a datasourceFields item; the implementing class records which
   * type condition matched.
   */
  public interface Datasource {
    @NotNull
    String __typename();

    ResponseFieldMarshaller marshaller();

    final class Mapper implements ResponseFieldMapper<Datasource> {
      /**
       * Two fragment entries with one type condition each; map reads index 0 for
       * EmbeddedDatasource and index 1 for PublishedDatasource, so the positions must not change.
       */
      static final ResponseField[] $responseFields = {
        ResponseField.forFragment("__typename", "__typename", Arrays.asList(ResponseField.Condition.typeCondition(new String[] {"EmbeddedDatasource"}))),
        ResponseField.forFragment("__typename", "__typename", Arrays.asList(ResponseField.Condition.typeCondition(new String[] {"PublishedDatasource"})))
      };

      final Datasource1.Mapper datasource1FieldMapper = new Datasource1.Mapper();

      final Datasource2.Mapper datasource2FieldMapper = new Datasource2.Mapper();

      final AsDatasource.Mapper asDatasourceFieldMapper = new AsDatasource.Mapper();

      /**
       * Tests the conditions in order and returns the first match. For a datasource with
       * __typename PublishedDatasource, the first readFragment returns null, the second maps it
       * into a Datasource2 and the last step is skipped; a __typename meeting neither condition
       * becomes an AsDatasource holding only __typename.
       */
      @Override
      public Datasource map(ResponseReader reader) {
        final Datasource1 datasource1 = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<Datasource1>() {
          @Override
          public Datasource1 read(ResponseReader reader) {
            return datasource1FieldMapper.map(reader);
          }
        });
        if (datasource1 != null) {
          return datasource1;
        }
        final Datasource2 datasource2 = reader.readFragment($responseFields[1], new ResponseReader.ObjectReader<Datasource2>() {
          @Override
          public Datasource2 read(ResponseReader reader) {
            return datasource2FieldMapper.map(reader);
          }
        });
        if (datasource2 != null) {
          return datasource2;
        }
        return asDatasourceFieldMapper.map(reader);
      }
    }
  }

  /**
   * Datasource matched by the EmbeddedDatasource condition; fragments holds its
   * datasourceExtractInfo data.
   */
  public static class Datasource1 implements Datasource {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final Fragments fragments;

    /**
     * Both arguments are required; a missing __typename or fragments throws here.
     */
    public Datasource1(@NotNull String __typename, @NotNull Fragments fragments) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.fragments = Utils.checkNotNull(fragments, "fragments == null");
    }

    @Override
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public Fragments fragments() {
      return this.fragments;
    }

    /**
     * Writes __typename, then lets Fragments write the datasourceExtractInfo keys into the same
     * object, in the order Datasource1.Mapper reads them.
     */
    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], Datasource1.this.__typename);
          Datasource1.this.fragments.marshaller().marshal(writer);
        }
      };
    }

    @Override
    public String toString() {
      return "Datasource1{" + "__typename=" + __typename + ", " + "fragments=" + fragments + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      // Checking the concrete class means a Datasource1 never equals a Datasource2, even when
      // __typename and fragments match.
      if (!(o instanceof Datasource1)) {
        return false;
      }
      Datasource1 that = (Datasource1) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.fragments, that.fragments);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, fragments);
    }

    /**
     * Wrapper for the datasourceExtractInfo fragment of a Datasource1; the fragment is required.
     */
    public static class Fragments {
      @NotNull
      final DatasourceExtractInfo datasourceExtractInfo;

      public Fragments(@NotNull DatasourceExtractInfo datasourceExtractInfo) {
        this.datasourceExtractInfo = Utils.checkNotNull(datasourceExtractInfo, "datasourceExtractInfo == null");
      }

      @NotNull
      public DatasourceExtractInfo datasourceExtractInfo() {
        return this.datasourceExtractInfo;
      }

      public ResponseFieldMarshaller marshaller() {
        return new ResponseFieldMarshaller() {
          @Override
          public void marshal(ResponseWriter writer) {
            writer.writeFragment(Fragments.this.datasourceExtractInfo.marshaller());
          }
        };
      }

      @Override
      public String toString() {
        return "Fragments{" + "datasourceExtractInfo=" + datasourceExtractInfo + "}";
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
        return java.util.Objects.equals(this.datasourceExtractInfo, that.datasourceExtractInfo);
      }

      @Override
      public int hashCode() {
        return java.util.Objects.hash(datasourceExtractInfo);
      }

      public static final class Mapper implements ResponseFieldMapper<Fragments> {
        /**
         * No condition here: Datasource.Mapper has already matched EmbeddedDatasource before this
         * mapper is reached.
         */
        static final ResponseField[] $responseFields = {
          ResponseField.forFragment("__typename", "__typename", Collections.<ResponseField.Condition>emptyList())
        };

        final DatasourceExtractInfo.Mapper datasourceExtractInfoFieldMapper = new DatasourceExtractInfo.Mapper();

        @Override
        @NotNull
        public Fragments map(ResponseReader reader) {
          // The fragment result goes straight to the constructor, so a null from the reader fails
          // its not-null check.
          final DatasourceExtractInfo datasourceExtractInfo = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<DatasourceExtractInfo>() {
            @Override
            public DatasourceExtractInfo read(ResponseReader reader) {
              return datasourceExtractInfoFieldMapper.map(reader);
            }
          });
          return new Fragments(datasourceExtractInfo);
        }
      }
    }

    /**
     * Reads __typename and the nested fragment from the same reader, so both describe one response
     * object.
     */
    public static final class Mapper implements ResponseFieldMapper<Datasource1> {
      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public Datasource1 map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Fragments fragments = fragmentsFieldMapper.map(reader);
        return new Datasource1(__typename, fragments);
      }
    }
  }

  /**
   * Datasource matched by the PublishedDatasource condition. It has the same shape as Datasource1,
   * and the class alone tells the two cases apart.
   */
  public static class Datasource2 implements Datasource {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final Fragments fragments;

    public Datasource2(@NotNull String __typename, @NotNull Fragments fragments) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.fragments = Utils.checkNotNull(fragments, "fragments == null");
    }

    @Override
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public Fragments fragments() {
      return this.fragments;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Same order as Datasource2.Mapper: __typename first, then the fragment's keys.
          writer.writeString($responseFields[0], Datasource2.this.__typename);
          Datasource2.this.fragments.marshaller().marshal(writer);
        }
      };
    }

    @Override
    public String toString() {
      return "Datasource2{" + "__typename=" + __typename + ", " + "fragments=" + fragments + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      // Only another Datasource2 can be equal, whatever its contents.
      if (!(o instanceof Datasource2)) {
        return false;
      }
      Datasource2 that = (Datasource2) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.fragments, that.fragments);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, fragments);
    }

    /**
     * Wrapper for the datasourceExtractInfo fragment of a Datasource2; the fragment is required.
     */
    public static class Fragments {
      @NotNull
      final DatasourceExtractInfo datasourceExtractInfo;

      public Fragments(@NotNull DatasourceExtractInfo datasourceExtractInfo) {
        this.datasourceExtractInfo = Utils.checkNotNull(datasourceExtractInfo, "datasourceExtractInfo == null");
      }

      @NotNull
      public DatasourceExtractInfo datasourceExtractInfo() {
        return this.datasourceExtractInfo;
      }

      public ResponseFieldMarshaller marshaller() {
        return new ResponseFieldMarshaller() {
          @Override
          public void marshal(ResponseWriter writer) {
            writer.writeFragment(Fragments.this.datasourceExtractInfo.marshaller());
          }
        };
      }

      @Override
      public String toString() {
        return "Fragments{" + "datasourceExtractInfo=" + datasourceExtractInfo + "}";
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
        return java.util.Objects.equals(this.datasourceExtractInfo, that.datasourceExtractInfo);
      }

      @Override
      public int hashCode() {
        return java.util.Objects.hash(datasourceExtractInfo);
      }

      public static final class Mapper implements ResponseFieldMapper<Fragments> {
        /**
         * No condition here: Datasource.Mapper has already matched PublishedDatasource.
         */
        static final ResponseField[] $responseFields = {
          ResponseField.forFragment("__typename", "__typename", Collections.<ResponseField.Condition>emptyList())
        };

        final DatasourceExtractInfo.Mapper datasourceExtractInfoFieldMapper = new DatasourceExtractInfo.Mapper();

        @Override
        @NotNull
        public Fragments map(ResponseReader reader) {
          final DatasourceExtractInfo datasourceExtractInfo = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<DatasourceExtractInfo>() {
            @Override
            public DatasourceExtractInfo read(ResponseReader reader) {
              return datasourceExtractInfoFieldMapper.map(reader);
            }
          });
          return new Fragments(datasourceExtractInfo);
        }
      }
    }

    /**
     * Reads __typename and the nested fragment from one reader, mirroring Datasource1.Mapper.
     */
    public static final class Mapper implements ResponseFieldMapper<Datasource2> {
      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public Datasource2 map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Fragments fragments = fragmentsFieldMapper.map(reader);
        return new Datasource2(__typename, fragments);
      }
    }
  }

  /**
   * datasourceFields item of type DatasourceField; besides __typename and datasource it carries
   * the remoteFieldExtractStatus fragment in fragments.
   */
  public static class AsDatasourceField implements DatasourceField {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("datasource", "datasource", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final Datasource datasource;

    @NotNull
    final Fragments fragments;

    /**
     * datasource may be null, matching its optional response entry; __typename and fragments are
     * required.
     */
    public AsDatasourceField(@NotNull String __typename, @Nullable Datasource datasource, @NotNull Fragments fragments) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.datasource = datasource;
      this.fragments = Utils.checkNotNull(fragments, "fragments == null");
    }

    @Override
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Override
    @Nullable
    public Datasource datasource() {
      return this.datasource;
    }

    @NotNull
    public Fragments fragments() {
      return this.fragments;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], AsDatasourceField.this.__typename);
          // A null datasource is written as a null object; otherwise the chosen Datasource class
          // marshals itself.
          writer.writeObject($responseFields[1], AsDatasourceField.this.datasource != null ? AsDatasourceField.this.datasource.marshaller() : null);
          // Fragment keys go last, matching AsDatasourceField.Mapper, which reads them after
          // datasource.
          AsDatasourceField.this.fragments.marshaller().marshal(writer);
        }
      };
    }

    @Override
    public String toString() {
      return "AsDatasourceField{" + "__typename=" + __typename + ", " + "datasource=" + datasource + ", " + "fragments=" + fragments + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof AsDatasourceField)) {
        return false;
      }
      AsDatasourceField that = (AsDatasourceField) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.datasource, that.datasource)
          && java.util.Objects.equals(this.fragments, that.fragments);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, datasource, fragments);
    }

    /**
     * Wrapper for the remoteFieldExtractStatus fragment of an AsDatasourceField; the fragment is
     * required.
     */
    public static class Fragments {
      @NotNull
      final RemoteFieldExtractStatus remoteFieldExtractStatus;

      public Fragments(@NotNull RemoteFieldExtractStatus remoteFieldExtractStatus) {
        this.remoteFieldExtractStatus = Utils.checkNotNull(remoteFieldExtractStatus, "remoteFieldExtractStatus == null");
      }

      @NotNull
      public RemoteFieldExtractStatus remoteFieldExtractStatus() {
        return this.remoteFieldExtractStatus;
      }

      public ResponseFieldMarshaller marshaller() {
        return new ResponseFieldMarshaller() {
          @Override
          public void marshal(ResponseWriter writer) {
            writer.writeFragment(Fragments.this.remoteFieldExtractStatus.marshaller());
          }
        };
      }

      @Override
      public String toString() {
        return "Fragments{" + "remoteFieldExtractStatus=" + remoteFieldExtractStatus + "}";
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
        return java.util.Objects.equals(this.remoteFieldExtractStatus, that.remoteFieldExtractStatus);
      }

      @Override
      public int hashCode() {
        return java.util.Objects.hash(remoteFieldExtractStatus);
      }

      public static final class Mapper implements ResponseFieldMapper<Fragments> {
        /**
         * No condition here: DatasourceField.Mapper has already matched DatasourceField.
         */
        static final ResponseField[] $responseFields = {
          ResponseField.forFragment("__typename", "__typename", Collections.<ResponseField.Condition>emptyList())
        };

        final RemoteFieldExtractStatus.Mapper remoteFieldExtractStatusFieldMapper = new RemoteFieldExtractStatus.Mapper();

        @Override
        @NotNull
        public Fragments map(ResponseReader reader) {
          final RemoteFieldExtractStatus remoteFieldExtractStatus = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<RemoteFieldExtractStatus>() {
            @Override
            public RemoteFieldExtractStatus read(ResponseReader reader) {
              return remoteFieldExtractStatusFieldMapper.map(reader);
            }
          });
          return new Fragments(remoteFieldExtractStatus);
        }
      }
    }

    /**
     * datasource goes through the type-testing Datasource.Mapper, and fragments is read afterwards
     * from the same object.
     */
    public static final class Mapper implements ResponseFieldMapper<AsDatasourceField> {
      final Datasource.Mapper datasourceFieldMapper = new Datasource.Mapper();

      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public AsDatasourceField map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // A null datasource from the reader is accepted, since the constructor allows it.
        final Datasource datasource = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<Datasource>() {
          @Override
          public Datasource read(ResponseReader reader) {
            return datasourceFieldMapper.map(reader);
          }
        });
        final Fragments fragments = fragmentsFieldMapper.map(reader);
        return new AsDatasourceField(__typename, datasource, fragments);
      }
    }
  }

  /**
   * worksheetFields item. It has no variants: every item has __typename, an optional Datasource3
   * and a required list of Field entries.
   */
  public static class WorksheetField {
    /**
     * Indices 0 to 2 are used in this order by both the marshaller and the Mapper.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("datasource", "datasource", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("fields", "fields", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final Datasource3 datasource;

    /**
     * Required; a missing list makes the constructor throw, while null items inside are allowed
     * and written back as null.
     */
    @NotNull
    final List<Field> fields;

    public WorksheetField(@NotNull String __typename, @Nullable Datasource3 datasource, @NotNull List<Field> fields) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.datasource = datasource;
      this.fields = Utils.checkNotNull(fields, "fields == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public Datasource3 datasource() {
      return this.datasource;
    }

    @NotNull
    public List<Field> fields() {
      return this.fields;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], WorksheetField.this.__typename);
          // A null datasource is written as null; otherwise Datasource3 writes __typename and its
          // datasourceExtractInfo keys.
          writer.writeObject($responseFields[1], WorksheetField.this.datasource != null ? WorksheetField.this.datasource.marshaller() : null);
          // Each item writes itself, so an AsDatasourceField1 adds its fragment keys and an
          // AsField1 writes only __typename.
          writer.writeList($responseFields[2], WorksheetField.this.fields, new ResponseWriter.ListWriter<Field>() {
            @Override
            public void write(List<? extends Field> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Field item : items) {
                listItemWriter.writeObject(item == null ? null : item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      return "WorksheetField{" + "__typename=" + __typename + ", " + "datasource=" + datasource + ", " + "fields=" + fields + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof WorksheetField)) {
        return false;
      }
      WorksheetField that = (WorksheetField) o;
      // Objects.equals lets two items with null datasource compare equal; fields compares item by
      // item in order.
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.datasource, that.datasource)
          && java.util.Objects.equals(this.fields, that.fields);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, datasource, fields);
    }

    /**
     * Sub-mappers are created once per WorksheetField.Mapper and reused for every worksheet field
     * and every nested item.
     */
    public static final class Mapper implements ResponseFieldMapper<WorksheetField> {
      final Datasource3.Mapper datasource3FieldMapper = new Datasource3.Mapper();

      final Field.Mapper fieldFieldMapper = new Field.Mapper();

      @Override
      public WorksheetField map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Datasource3.Mapper runs with no type test, so every non-null datasource becomes a
        // Datasource3.
        final Datasource3 datasource = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<Datasource3>() {
          @Override
          public Datasource3 read(ResponseReader reader) {
            return datasource3FieldMapper.map(reader);
          }
        });
        // A null list here fails the constructor's not-null check; each item is mapped on its own
        // by fieldFieldMapper.
        final List<Field> fields = reader.readList($responseFields[2], new ResponseReader.ListReader<Field>() {
          @Override
          public Field read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Field>() {
              @Override
              public Field read(ResponseReader reader) {
                return fieldFieldMapper.map(reader);
              }
            });
          }
        });
        return new WorksheetField(__typename, datasource, fields);
      }
    }
  }

  /**
   * Datasource of a worksheet field. Unlike Datasource it has no variants: the
   * datasourceExtractInfo data is read whatever the datasource's __typename is.
   */
  public static class Datasource3 {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final Fragments fragments;

    /**
     * Both arguments are required; a missing __typename or fragments throws here.
     */
    public Datasource3(@NotNull String __typename, @NotNull Fragments fragments) {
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

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // __typename first, then the fragment's keys, matching Datasource3.Mapper.
          writer.writeString($responseFields[0], Datasource3.this.__typename);
          Datasource3.this.fragments.marshaller().marshal(writer);
        }
      };
    }

    @Override
    public String toString() {
      return "Datasource3{" + "__typename=" + __typename + ", " + "fragments=" + fragments + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Datasource3)) {
        return false;
      }
      Datasource3 that = (Datasource3) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.fragments, that.fragments);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, fragments);
    }

    /**
     * Wrapper for the datasourceExtractInfo fragment of a Datasource3; the fragment is required.
     */
    public static class Fragments {
      @NotNull
      final DatasourceExtractInfo datasourceExtractInfo;

      public Fragments(@NotNull DatasourceExtractInfo datasourceExtractInfo) {
        this.datasourceExtractInfo = Utils.checkNotNull(datasourceExtractInfo, "datasourceExtractInfo == null");
      }

      @NotNull
      public DatasourceExtractInfo datasourceExtractInfo() {
        return this.datasourceExtractInfo;
      }

      public ResponseFieldMarshaller marshaller() {
        return new ResponseFieldMarshaller() {
          @Override
          public void marshal(ResponseWriter writer) {
            writer.writeFragment(Fragments.this.datasourceExtractInfo.marshaller());
          }
        };
      }

      @Override
      public String toString() {
        return "Fragments{" + "datasourceExtractInfo=" + datasourceExtractInfo + "}";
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
        return java.util.Objects.equals(this.datasourceExtractInfo, that.datasourceExtractInfo);
      }

      @Override
      public int hashCode() {
        return java.util.Objects.hash(datasourceExtractInfo);
      }

      public static final class Mapper implements ResponseFieldMapper<Fragments> {
        /**
         * No condition, so datasourceExtractInfo is read for every Datasource3 regardless of its
         * __typename.
         */
        static final ResponseField[] $responseFields = {
          ResponseField.forFragment("__typename", "__typename", Collections.<ResponseField.Condition>emptyList())
        };

        final DatasourceExtractInfo.Mapper datasourceExtractInfoFieldMapper = new DatasourceExtractInfo.Mapper();

        @Override
        @NotNull
        public Fragments map(ResponseReader reader) {
          // A null result fails the Fragments constructor's check.
          final DatasourceExtractInfo datasourceExtractInfo = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<DatasourceExtractInfo>() {
            @Override
            public DatasourceExtractInfo read(ResponseReader reader) {
              return datasourceExtractInfoFieldMapper.map(reader);
            }
          });
          return new Fragments(datasourceExtractInfo);
        }
      }
    }

    public static final class Mapper implements ResponseFieldMapper<Datasource3> {
      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public Datasource3 map(ResponseReader reader) {
        // Reads __typename and the nested fragment from the same reader.
        final String __typename = reader.readString($responseFields[0]);
        final Fragments fragments = fragmentsFieldMapper.map(reader);
        return new Datasource3(__typename, fragments);
      }
    }
  }

  /**
   * View of one item in a worksheet field's fields list; its implementations are
   * AsDatasourceField1 and AsField1, separate from the AsDatasourceField and AsField used for
   * datasourceFields.
   */
  public interface Field {
    @NotNull
    String __typename();

    ResponseFieldMarshaller marshaller();

    final class Mapper implements ResponseFieldMapper<Field> {
      /**
       * Type condition on DatasourceField; the reader applies the nested mapper only when the
       * item's __typename meets it.
       */
      static final ResponseField[] $responseFields = {
        ResponseField.forFragment("__typename", "__typename", Arrays.asList(ResponseField.Condition.typeCondition(new String[] {"DatasourceField"})))
      };

      final AsDatasourceField1.Mapper asDatasourceField1FieldMapper = new AsDatasourceField1.Mapper();

      final AsField1.Mapper asField1FieldMapper = new AsField1.Mapper();

      /**
       * Same DatasourceField test as DatasourceField.Mapper: a DatasourceField item becomes
       * AsDatasourceField1 with remoteFieldExtractStatus data, anything else becomes AsField1 with
       * only __typename. Unlike the datasourceFields case, no datasource is read for these items.
       */
      @Override
      public Field map(ResponseReader reader) {
        final AsDatasourceField1 asDatasourceField1 = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<AsDatasourceField1>() {
          @Override
          public AsDatasourceField1 read(ResponseReader reader) {
            return asDatasourceField1FieldMapper.map(reader);
          }
        });
        if (asDatasourceField1 != null) {
          return asDatasourceField1;
        }
        return asField1FieldMapper.map(reader);
      }
    }
  }

  /**
   * Item of type DatasourceField inside a worksheet field; carries the remoteFieldExtractStatus
   * fragment in fragments.
   */
  public static class AsDatasourceField1 implements Field {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final Fragments fragments;

    public AsDatasourceField1(@NotNull String __typename, @NotNull Fragments fragments) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.fragments = Utils.checkNotNull(fragments, "fragments == null");
    }

    @Override
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public Fragments fragments() {
      return this.fragments;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // __typename first, then the fragment's keys, in the order AsDatasourceField1.Mapper
          // reads them.
          writer.writeString($responseFields[0], AsDatasourceField1.this.__typename);
          AsDatasourceField1.this.fragments.marshaller().marshal(writer);
        }
      };
    }

    @Override
    public String toString() {
      return "AsDatasourceField1{" + "__typename=" + __typename + ", " + "fragments=" + fragments + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof AsDatasourceField1)) {
        return false;
      }
      AsDatasourceField1 that = (AsDatasourceField1) o;
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.fragments, that.fragments);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, fragments);
    }

    /**
     * Wrapper for the remoteFieldExtractStatus fragment of an AsDatasourceField1; the fragment is
     * required.
     */
    public static class Fragments {
      @NotNull
      final RemoteFieldExtractStatus remoteFieldExtractStatus;

      public Fragments(@NotNull RemoteFieldExtractStatus remoteFieldExtractStatus) {
        this.remoteFieldExtractStatus = Utils.checkNotNull(remoteFieldExtractStatus, "remoteFieldExtractStatus == null");
      }

      @NotNull
      public RemoteFieldExtractStatus remoteFieldExtractStatus() {
        return this.remoteFieldExtractStatus;
      }

      public ResponseFieldMarshaller marshaller() {
        return new ResponseFieldMarshaller() {
          @Override
          public void marshal(ResponseWriter writer) {
            writer.writeFragment(Fragments.this.remoteFieldExtractStatus.marshaller());
          }
        };
      }

      @Override
      public String toString() {
        return "Fragments{" + "remoteFieldExtractStatus=" + remoteFieldExtractStatus + "}";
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
        return java.util.Objects.equals(this.remoteFieldExtractStatus, that.remoteFieldExtractStatus);
      }

      @Override
      public int hashCode() {
        return java.util.Objects.hash(remoteFieldExtractStatus);
      }

      public static final class Mapper implements ResponseFieldMapper<Fragments> {
        /**
         * No condition here: Field.Mapper has already matched DatasourceField.
         */
        static final ResponseField[] $responseFields = {
          ResponseField.forFragment("__typename", "__typename", Collections.<ResponseField.Condition>emptyList())
        };

        final RemoteFieldExtractStatus.Mapper remoteFieldExtractStatusFieldMapper = new RemoteFieldExtractStatus.Mapper();

        @Override
        @NotNull
        public Fragments map(ResponseReader reader) {
          final RemoteFieldExtractStatus remoteFieldExtractStatus = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<RemoteFieldExtractStatus>() {
            @Override
            public RemoteFieldExtractStatus read(ResponseReader reader) {
              return remoteFieldExtractStatusFieldMapper.map(reader);
            }
          });
          return new Fragments(remoteFieldExtractStatus);
        }
      }
    }

    public static final class Mapper implements ResponseFieldMapper<AsDatasourceField1> {
      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public AsDatasourceField1 map(ResponseReader reader) {
        // Reads __typename and the nested fragment from one reader, so both describe the same
        // item.
        final String __typename = reader.readString($responseFields[0]);
        final Fragments fragments = fragmentsFieldMapper.map(reader);
        return new AsDatasourceField1(__typename, fragments);
      }
    }
  }

  /**
   * Used for datasourceFields items that fail the DatasourceField test. Despite its name it
   * implements DatasourceField, not Field, and it still reads datasource because that key is
   * selected for every item.
   */
  public static class AsField implements DatasourceField {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("datasource", "datasource", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final Datasource datasource;

    public AsField(@NotNull String __typename, @Nullable Datasource datasource) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.datasource = datasource;
    }

    @Override
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Override
    @Nullable
    public Datasource datasource() {
      return this.datasource;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], AsField.this.__typename);
          // A null datasource becomes a null object entry; otherwise the chosen Datasource class
          // writes itself.
          writer.writeObject($responseFields[1], AsField.this.datasource != null ? AsField.this.datasource.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      return "AsField{" + "__typename=" + __typename + ", " + "datasource=" + datasource + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof AsField)) {
        return false;
      }
      AsField that = (AsField) o;
      // Only another SheetExtractStatus.AsField can be equal; an AsField1 never is, even with the
      // same __typename.
      return java.util.Objects.equals(this.__typename, that.__typename)
          && java.util.Objects.equals(this.datasource, that.datasource);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename, datasource);
    }

    public static final class Mapper implements ResponseFieldMapper<AsField> {
      final Datasource.Mapper datasourceFieldMapper = new Datasource.Mapper();

      @Override
      public AsField map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Same type-testing Datasource.Mapper that AsDatasourceField uses, so both item kinds
        // resolve datasources alike.
        final Datasource datasource = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<Datasource>() {
          @Override
          public Datasource read(ResponseReader reader) {
            return datasourceFieldMapper.map(reader);
          }
        });
        return new AsField(__typename, datasource);
      }
    }
  }

  /**
   * Used when a datasource's __typename meets neither the EmbeddedDatasource nor the
   * PublishedDatasource condition; only __typename is kept because nothing else is selected for
   * such types.
   */
  public static class AsDatasource implements Datasource {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    public AsDatasource(@NotNull String __typename) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
    }

    @Override
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], AsDatasource.this.__typename);
        }
      };
    }

    @Override
    public String toString() {
      return "AsDatasource{" + "__typename=" + __typename + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof AsDatasource)) {
        return false;
      }
      AsDatasource that = (AsDatasource) o;
      return java.util.Objects.equals(this.__typename, that.__typename);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename);
    }

    public static final class Mapper implements ResponseFieldMapper<AsDatasource> {
      @Override
      public AsDatasource map(ResponseReader reader) {
        // Reads only __typename; no extract data is available for this case.
        final String __typename = reader.readString($responseFields[0]);
        return new AsDatasource(__typename);
      }
    }
  }

  /**
   * Used for worksheet field items that fail the DatasourceField test; only __typename is kept.
   */
  public static class AsField1 implements Field {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    public AsField1(@NotNull String __typename) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
    }

    @Override
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], AsField1.this.__typename);
        }
      };
    }

    @Override
    public String toString() {
      return "AsField1{" + "__typename=" + __typename + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof AsField1)) {
        return false;
      }
      AsField1 that = (AsField1) o;
      return java.util.Objects.equals(this.__typename, that.__typename);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(__typename);
    }

    public static final class Mapper implements ResponseFieldMapper<AsField1> {
      @Override
      public AsField1 map(ResponseReader reader) {
        // Reads only __typename, the one key selected for non-DatasourceField items.
        final String __typename = reader.readString($responseFields[0]);
        return new AsField1(__typename);
      }
    }
  }
}
