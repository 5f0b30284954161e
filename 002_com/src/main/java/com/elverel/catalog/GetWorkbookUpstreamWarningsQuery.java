/*
 * Builds a GraphQL query that fetches the workbooks matching one LUID, together with their active
 * upstream data quality warnings, and maps the response into value objects with final fields. A
 * caller creates the query through the constructor or the Builder, and the Variables object
 * supplies the LUID both as a map and through a marshaller. parse hands the response to
 * SimpleOperationResponseParser along with this operation. The mapper returned by
 * responseFieldMapper then walks Data to Workbook to UpstreamDataQualityWarning to Asset, and
 * Asset picks AsFlow, AsPublishedDatasource or AsWarnable from the object's __typename. Each value
 * class reads and writes its fields by index into its own $responseFields array and caches its
 * toString and hashCode after the first call.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.BufferedSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GetWorkbookUpstreamWarningsQuery extends CatalogQuery<GetWorkbookUpstreamWarningsQuery.Data, GetWorkbookUpstreamWarningsQuery.Variables> implements Query<GetWorkbookUpstreamWarningsQuery.Data, GetWorkbookUpstreamWarningsQuery.Data, GetWorkbookUpstreamWarningsQuery.Variables> {
    /**
     * Returned unchanged by operationId(). It is a literal, so nothing at runtime derives it from
     * QUERY_DOCUMENT or keeps the two in step.
     */
    public static final String OPERATION_ID = "0608ab990f624c58a56093b3ec9dab2ca08c0f1de027392eede8875cd47aaecd";

    /**
     * Minified once, when the class loads. The selections here must stay in line with the
     * $responseFields arrays below, because each mapper reads only the fields its array names.
     * $workbookLuid is a non-null String, which matches writeString in Variables.marshaller.
     * vizportalUrlId on an asset is requested only inside the Flow and PublishedDatasource inline
     * fragments, so only AsFlow and AsPublishedDatasource carry it.
     */
    public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
            "query GetWorkbookUpstreamWarnings($workbookLuid: String!) {\n"
                    + "  workbooks(permissionMode: FILTER_RESULTS, filter: {luid: $workbookLuid}) {\n"
                    + "    __typename\n"
                    + "    id\n"
                    + "    luid\n"
                    + "    vizportalUrlId\n"
                    + "    upstreamDataQualityWarnings(filter: {isActive: true}) {\n"
                    + "      __typename\n"
                    + "      id\n"
                    + "      isSevere\n"
                    + "      warningType\n"
                    + "      message\n"
                    + "      asset {\n"
                    + "        id\n"
                    + "        __typename\n"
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
     * A single shared anonymous instance, so name() returns the same object on every call.
     */
    public static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "GetWorkbookUpstreamWarnings";
        }
    };

    /**
     * Assigned once in the constructor and never replaced; it holds the operation's only input.
     */
    private final GetWorkbookUpstreamWarningsQuery.Variables variables;

    /**
     * A null LUID fails here with the message "workbookLuid == null", before any Variables object
     * exists. Builder.build runs the same check before delegating to this constructor.
     */
    public GetWorkbookUpstreamWarningsQuery(@NotNull String workbookLuid) {
        Utils.checkNotNull(workbookLuid, "workbookLuid == null");
        variables = new GetWorkbookUpstreamWarningsQuery.Variables(workbookLuid);
    }

    @Override
    public String operationId() {
        return OPERATION_ID;
    }

    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * Data is both the raw and the wrapped type in the Query type parameters, so the parsed data
     * is passed through as is.
     */
    @Override
    public GetWorkbookUpstreamWarningsQuery.Data wrapData(GetWorkbookUpstreamWarningsQuery.Data data) {
        return data;
    }

    @Override
    public GetWorkbookUpstreamWarningsQuery.Variables variables() {
        return variables;
    }

    /**
     * Returns a fresh Data.Mapper on each call. Every mapper creates its child mappers in field
     * initializers, so the whole mapper tree down to the As* mappers is rebuilt per call.
     */
    @Override
    public ResponseFieldMapper<GetWorkbookUpstreamWarningsQuery.Data> responseFieldMapper() {
        return new GetWorkbookUpstreamWarningsQuery.Data.Mapper();
    }

    /**
     * Builder is an alternative to the constructor for callers who prefer setting the LUID by
     * name.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public OperationName name() {
        return OPERATION_NAME;
    }

    /**
     * Parsing is delegated entirely to SimpleOperationResponseParser. It is passed this operation
     * so it can use the mapper tree from responseFieldMapper and the given scalar adapters.
     */
    @NotNull
    @Override
    public Response<GetWorkbookUpstreamWarningsQuery.Data> parse(@NotNull BufferedSource source,
                                                                 @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
        return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
    }

    /**
     * Convenience overload that uses ScalarTypeAdapters.DEFAULT, so no custom scalar adapters take
     * part in reading the ID custom type fields.
     */
    @NotNull
    @Override
    public Response<GetWorkbookUpstreamWarningsQuery.Data> parse(@NotNull BufferedSource source) throws IOException {
        return parse(source, ScalarTypeAdapters.DEFAULT);
    }

    /**
     * Polymorphic asset attached to a warning. It declares only the members that AsFlow,
     * AsPublishedDatasource and AsWarnable have in common, so a caller must check the concrete
     * class to reach vizportalUrlId.
     */
    public interface Asset {
        /**
         * The ID of the asset
         */
        @NotNull
        String id();

        @NotNull
        String __typename();

        /**
         * The name of the asset
         */
        @Nullable
        String name();

        /**
         * Each implementation writes its own field set, which has three or four fields depending
         * on the concrete class.
         */
        ResponseFieldMarshaller marshaller();

        final class Mapper implements ResponseFieldMapper<Asset> {
            /**
             * Both entries are fragment fields keyed on __typename and differ only in their type
             * condition. Index 0 matches Flow and index 1 matches PublishedDatasource, and map()
             * uses them in exactly that order.
             */
            static final ResponseField[] $responseFields = {
                    ResponseField.forFragment("__typename", "__typename", Arrays.asList(ResponseField.Condition.typeCondition(new String[]{"Flow"}))),
                    ResponseField.forFragment("__typename", "__typename", Arrays.asList(ResponseField.Condition.typeCondition(new String[]{"PublishedDatasource"})))
            };

            /**
             * Created once per Asset.Mapper and reused for every asset that passes the Flow
             * condition.
             */
            final AsFlow.Mapper asFlowFieldMapper = new AsFlow.Mapper();

            final AsPublishedDatasource.Mapper asPublishedDatasourceFieldMapper = new AsPublishedDatasource.Mapper();

            /**
             * Fallback mapper, reached only after both fragment conditions have produced null.
             */
            final AsWarnable.Mapper asWarnableFieldMapper = new AsWarnable.Mapper();

            /**
             * Picks the concrete class by trying the conditions in a fixed order: Flow first, then
             * PublishedDatasource, and otherwise AsWarnable.
             */
            @Override
            public Asset map(ResponseReader reader) {
                // The fragment reader is expected to yield a non-null AsFlow only when the
                // object's __typename satisfies the Flow condition. The null check below relies on
                // this to move on to the next candidate.
                GetWorkbookUpstreamWarningsQuery.AsFlow asFlow = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<AsFlow>() {
                    @Override
                    public AsFlow read(ResponseReader reader) {
                        return asFlowFieldMapper.map(reader);
                    }
                });
                // For example, an asset whose __typename is "Flow" returns here as an AsFlow, and
                // the datasource condition is never tried.
                if (asFlow != null) {
                    return asFlow;
                }
                // Tried only after the Flow fragment gave null, using the second descriptor whose
                // condition is PublishedDatasource.
                GetWorkbookUpstreamWarningsQuery.AsPublishedDatasource asPublishedDatasource = reader.readFragment($responseFields[1], new ResponseReader.ObjectReader<AsPublishedDatasource>() {
                    @Override
                    public AsPublishedDatasource read(ResponseReader reader) {
                        return asPublishedDatasourceFieldMapper.map(reader);
                    }
                });
                if (asPublishedDatasource != null) {
                    return asPublishedDatasource;
                }
                // Any other __typename ends here and yields an AsWarnable with only id, __typename
                // and name. For example, a typename that is neither Flow nor PublishedDatasource
                // produces an asset with no vizportalUrlId.
                return asWarnableFieldMapper.map(reader);
            }
        }
    }

    /**
     * workbookLuid starts as null and has to be set before build() is called, or build throws
     * through checkNotNull.
     */
    public static final class Builder {
        @NotNull
        private String workbookLuid;

        /**
         * Package-private, so code outside this package gets a Builder only through the builder()
         * method.
         */
        Builder() {
        }

        /**
         * LUID (locally unique identifier)
         */
        public Builder workbookLuid(@NotNull String workbookLuid) {
            // Stores the value without any check, so a null is accepted here and rejected only
            // when build() runs. Returns this so calls can be chained.
            this.workbookLuid = workbookLuid;
            return this;
        }

        /**
         * Checks for null and then hands the value to the public constructor, which checks it a
         * second time.
         */
        public GetWorkbookUpstreamWarningsQuery build() {
            Utils.checkNotNull(workbookLuid, "workbookLuid == null");
            return new GetWorkbookUpstreamWarningsQuery(workbookLuid);
        }
    }

    /**
     * Keeps the LUID in two forms, both set in the constructor and never changed: a typed field
     * read by marshaller() and an ordered map returned by valueMap().
     */
    public static final class Variables extends Operation.Variables {
        @NotNull
        private final String workbookLuid;

        /**
         * Keyed by the GraphQL variable name. The key "workbookLuid" must match $workbookLuid in
         * the document and the variableName entry in Data.$responseFields, otherwise the filter
         * argument has no value to refer to.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        /**
         * Package-private, so outside code reaches Variables only through the query's constructor
         * or Builder. The map entry is added here, once.
         */
        Variables(@NotNull String workbookLuid) {
            this.workbookLuid = workbookLuid;
            this.valueMap.put("workbookLuid", workbookLuid);
        }

        @NotNull
        public String workbookLuid() {
            return workbookLuid;
        }

        @Override
        public Map<String, Object> valueMap() {
            // Returns a read-only view, so callers cannot add or remove entries. The view still
            // reflects the internal map.
            return Collections.unmodifiableMap(valueMap);
        }

        @Override
        public InputFieldMarshaller marshaller() {
            // A new marshaller is made per call. It writes the LUID as a string under the same
            // name used as the map key.
            return new InputFieldMarshaller() {
                @Override
                public void marshal(InputFieldWriter writer) throws IOException {
                    writer.writeString("workbookLuid", workbookLuid);
                }
            };
        }
    }

    /**
     * Represents the raw query response data as a Java object.
     */
    public static class Data implements Operation.Data {
        /**
         * A single non-nullable list field whose argument map mirrors the query. permissionMode is
         * a literal, while filter.luid is a variable reference described by kind "Variable" and
         * variableName "workbookLuid", which names the key in Variables.valueMap.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forList("workbooks", "workbooks", new UnmodifiableMapBuilder<String, Object>(2)
                        .put("permissionMode", "FILTER_RESULTS")
                        .put("filter", new UnmodifiableMapBuilder<String, Object>(1)
                                .put("luid", new UnmodifiableMapBuilder<String, Object>(2)
                                        .put("kind", "Variable")
                                        .put("variableName", "workbookLuid")
                                        .build())
                                .build())
                        .build(), false, Collections.emptyList())
        };

        /**
         * Get a list of workbooks
         */
        @NotNull
        final List<Workbook> workbooks;

        /**
         * Built on the first toString call. It is volatile so a string written by one thread is
         * seen by others, and racing threads may each build it, producing equal strings.
         */
        private transient volatile String $toString;

        /**
         * Holds the computed hash. It is only meaningful once $hashCodeMemoized is true.
         */
        private transient volatile int $hashCode;

        /**
         * Kept apart from $hashCode because 0 is a valid hash. Without this flag, a hash that
         * happened to be 0 would be recomputed on every call.
         */
        private transient volatile boolean $hashCodeMemoized;

        /**
         * The list is stored as given, not copied. A null list throws with the message "workbooks
         * == null".
         */
        public Data(@NotNull List<Workbook> workbooks) {
            this.workbooks = Utils.checkNotNull(workbooks, "workbooks == null");
        }

        /**
         * Get a list of workbooks
         */
        @NotNull
        public List<Workbook> workbooks() {
            return this.workbooks;
        }

        /**
         * Writes workbooks back through the same field descriptor the mapper reads from. Each item
         * writes itself through its own Workbook.marshaller.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeList($responseFields[0], workbooks, new ResponseWriter.ListWriter() {
                        @Override
                        public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                            // The ListWriter callback receives a raw List. The cast holds because
                            // the only list passed in is workbooks.
                            for (final Object item : items) {
                                listItemWriter.writeObject(((Workbook) item).marshaller());
                            }
                        }
                    });
                }
            };
        }

        @Override
        public String toString() {
            // The fields are final, so the string is built once and never goes stale.
            if ($toString == null) {
                $toString = "Data{"
                        + "workbooks=" + workbooks
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            // Identity short-cut. For any other Data, equality depends only on the workbooks list.
            if (o == this) {
                return true;
            }
            if (o instanceof Data) {
                Data that = (Data) o;
                // List equality compares the elements pairwise with Workbook.equals, so the order
                // of workbooks matters.
                return this.workbooks.equals(that.workbooks);
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                // Starts at 1, multiplies by 1000003, then XORs in each field's hash. For example,
                // an empty workbooks list hashes to 1, so h becomes 1000003 ^ 1 = 1000002.
                int h = 1;
                h *= 1000003;
                h ^= workbooks.hashCode();
                // The hash is stored before the flag is set. A thread that sees the volatile flag
                // as true therefore also sees the finished value.
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            final Workbook.Mapper workbookFieldMapper = new Workbook.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                // Reads each element through the shared workbookFieldMapper. The list keeps the
                // element order of the response.
                final List<Workbook> workbooks = reader.readList($responseFields[0], new ResponseReader.ListReader<Workbook>() {
                    @Override
                    public Workbook read(ResponseReader.ListItemReader listItemReader) {
                        return listItemReader.readObject(new ResponseReader.ObjectReader<Workbook>() {
                            @Override
                            public Workbook read(ResponseReader reader) {
                                return workbookFieldMapper.map(reader);
                            }
                        });
                    }
                });
                return new Data(workbooks);
            }
        }
    }

    public static class Workbook {
        /**
         * The indexes 0 to 4 are used by both Mapper and marshaller, so reordering this array
         * changes what each index reads and writes. id is declared as CustomType.ID but is held as
         * a String. The warnings argument map carries isActive as the string "true", mirroring the
         * literal in the query.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
                ResponseField.forString("luid", "luid", null, false, Collections.emptyList()),
                ResponseField.forString("vizportalUrlId", "vizportalUrlId", null, false, Collections.emptyList()),
                ResponseField.forList("upstreamDataQualityWarnings", "upstreamDataQualityWarnings", new UnmodifiableMapBuilder<String, Object>(1)
                        .put("filter", new UnmodifiableMapBuilder<String, Object>(1)
                                .put("isActive", "true")
                                .build())
                        .build(), false, Collections.emptyList())
        };

        @NotNull
        final String __typename;

        @NotNull
        final String id;

        @NotNull
        final String luid;

        @NotNull
        final String vizportalUrlId;

        @NotNull
        final List<UpstreamDataQualityWarning> upstreamDataQualityWarnings;

        /**
         * Same lazy caching scheme as in Data; the string is built once, on the first toString
         * call.
         */
        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        /**
         * All five values are required. Any null argument makes construction throw with a message
         * naming that field, and the warnings list is stored without copying.
         */
        public Workbook(@NotNull String __typename, @NotNull String id, @NotNull String luid,
                        @NotNull String vizportalUrlId,
                        @NotNull List<UpstreamDataQualityWarning> upstreamDataQualityWarnings) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.id = Utils.checkNotNull(id, "id == null");
            this.luid = Utils.checkNotNull(luid, "luid == null");
            this.vizportalUrlId = Utils.checkNotNull(vizportalUrlId, "vizportalUrlId == null");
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

        /**
         * LUID (locally unique identifier)
         */
        @NotNull
        public String luid() {
            return this.luid;
        }

        @NotNull
        public String vizportalUrlId() {
            return this.vizportalUrlId;
        }

        /**
         * Active upstream data quality warnings
         */
        @NotNull
        public List<UpstreamDataQualityWarning> upstreamDataQualityWarnings() {
            return this.upstreamDataQualityWarnings;
        }

        /**
         * Writes the fields in $responseFields order. Each warning in the list is written through
         * its own marshaller.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    // The cast is needed because writeCustom takes a CustomTypeField, which is the
                    // subtype forCustomType created at index 1.
                    writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], id);
                    writer.writeString($responseFields[2], luid);
                    writer.writeString($responseFields[3], vizportalUrlId);
                    writer.writeList($responseFields[4], upstreamDataQualityWarnings, new ResponseWriter.ListWriter() {
                        @Override
                        public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                            for (final Object item : items) {
                                listItemWriter.writeObject(((UpstreamDataQualityWarning) item).marshaller());
                            }
                        }
                    });
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Workbook{"
                        + "__typename=" + __typename + ", "
                        + "id=" + id + ", "
                        + "luid=" + luid + ", "
                        + "vizportalUrlId=" + vizportalUrlId + ", "
                        + "upstreamDataQualityWarnings=" + upstreamDataQualityWarnings
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof Workbook) {
                Workbook that = (Workbook) o;
                // Compares all five fields. The warnings list is compared element by element and
                // in order.
                return this.__typename.equals(that.__typename)
                        && this.id.equals(that.id)
                        && this.luid.equals(that.luid)
                        && this.vizportalUrlId.equals(that.vizportalUrlId)
                        && this.upstreamDataQualityWarnings.equals(that.upstreamDataQualityWarnings);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Same scheme as Data, with one multiply and XOR round per field in declaration order.
            // Reordering the rounds changes the hash value but leaves equality unchanged.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= id.hashCode();
                h *= 1000003;
                h ^= luid.hashCode();
                h *= 1000003;
                h ^= vizportalUrlId.hashCode();
                h *= 1000003;
                h ^= upstreamDataQualityWarnings.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Workbook> {
            final UpstreamDataQualityWarning.Mapper upstreamDataQualityWarningFieldMapper = new UpstreamDataQualityWarning.Mapper();

            @Override
            public Workbook map(ResponseReader reader) {
                // Reads in array order. Index 1 goes through readCustomType with the ID custom
                // type and is taken as a String.
                final String __typename = reader.readString($responseFields[0]);
                final String id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
                final String luid = reader.readString($responseFields[2]);
                final String vizportalUrlId = reader.readString($responseFields[3]);
                // Each warning object is read through the shared
                // upstreamDataQualityWarningFieldMapper, which is created once per
                // Workbook.Mapper.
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
                return new Workbook(__typename, id, luid, vizportalUrlId, upstreamDataQualityWarnings);
            }
        }
    }

    public static class UpstreamDataQualityWarning {
        /**
         * message and asset are marked nullable by the true flag, and the other four fields are
         * required. Index 2 is read and written as a boolean, and index 5 is the polymorphic asset
         * object.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
                ResponseField.forBoolean("isSevere", "isSevere", null, false, Collections.emptyList()),
                ResponseField.forString("warningType", "warningType", null, false, Collections.emptyList()),
                ResponseField.forString("message", "message", null, true, Collections.emptyList()),
                ResponseField.forObject("asset", "asset", null, true, Collections.emptyList())
        };

        @NotNull
        final String __typename;

        @NotNull
        final String id;

        /**
         * A primitive boolean, so the constructor needs no null check for it.
         */
        final boolean isSevere;

        @NotNull
        final String warningType;

        /**
         * Human readable message of the warning
         */
        @Nullable
        final String message;

        /**
         * The asset the warning is about
         */
        @Nullable
        final Asset asset;

        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        /**
         * message and asset may be null and are stored without any check. The other reference
         * fields throw on null.
         */
        public UpstreamDataQualityWarning(@NotNull String __typename, @NotNull String id, boolean isSevere,
                                          @NotNull String warningType, @Nullable String message, @Nullable Asset asset) {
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

        /**
         * Whether or not the data quality warning is severe
         */
        public boolean isSevere() {
            return this.isSevere;
        }

        @NotNull
        public String warningType() {
            return this.warningType;
        }

        /**
         * Human readable message of the warning
         */
        @Nullable
        public String message() {
            return this.message;
        }

        /**
         * The asset the warning is about
         */
        @Nullable
        public Asset asset() {
            return this.asset;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], id);
                    writer.writeBoolean($responseFields[2], isSevere);
                    writer.writeString($responseFields[3], warningType);
                    writer.writeString($responseFields[4], message);
                    // A null asset is written as a null object instead of calling a marshaller on
                    // it. A non-null asset writes the fields of its concrete class.
                    writer.writeObject($responseFields[5], asset != null ? asset.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "UpstreamDataQualityWarning{"
                        + "__typename=" + __typename + ", "
                        + "id=" + id + ", "
                        + "isSevere=" + isSevere + ", "
                        + "warningType=" + warningType + ", "
                        + "message=" + message + ", "
                        + "asset=" + asset
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof UpstreamDataQualityWarning) {
                UpstreamDataQualityWarning that = (UpstreamDataQualityWarning) o;
                // message and asset are compared in a null-safe way, so two warnings that both
                // lack a message can still be equal. asset equality follows the concrete class's
                // equals.
                return this.__typename.equals(that.__typename)
                        && this.id.equals(that.id)
                        && this.isSevere == that.isSevere
                        && this.warningType.equals(that.warningType)
                        && (this.message == null ? that.message == null : this.message.equals(that.message))
                        && (this.asset == null ? that.asset == null : this.asset.equals(that.asset));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= id.hashCode();
                h *= 1000003;
                // Boxes the flag so its hash can be used: Boolean.hashCode gives 1231 for true and
                // 1237 for false.
                h ^= Boolean.valueOf(isSevere).hashCode();
                h *= 1000003;
                h ^= warningType.hashCode();
                h *= 1000003;
                // A missing message or asset contributes 0 to the XOR, so the round still runs its
                // multiply.
                h ^= (message == null) ? 0 : message.hashCode();
                h *= 1000003;
                h ^= (asset == null) ? 0 : asset.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<UpstreamDataQualityWarning> {
            final Asset.Mapper assetFieldMapper = new Asset.Mapper();

            @Override
            public UpstreamDataQualityWarning map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                final String id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
                // The value from readBoolean is unboxed into the primitive local.
                final boolean isSevere = reader.readBoolean($responseFields[2]);
                final String warningType = reader.readString($responseFields[3]);
                final String message = reader.readString($responseFields[4]);
                // Delegates the asset object to the shared assetFieldMapper, which picks the
                // concrete Asset class from __typename.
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
     * Concrete Asset chosen when __typename satisfies the Flow condition. Its fields follow the
     * asset selection order of the query, with vizportalUrlId coming from the Flow inline
     * fragment.
     */
    public static class AsFlow implements Asset {
        static final ResponseField[] $responseFields = {
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
                ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
                ResponseField.forString("name", "name", null, true, Collections.emptyList()),
                ResponseField.forString("vizportalUrlId", "vizportalUrlId", null, false, Collections.emptyList())
        };

        /**
         * The ID of the asset
         */
        @NotNull
        final String id;

        @NotNull
        final String __typename;

        /**
         * The name of the flow
         */
        @Nullable
        final String name;

        @NotNull
        final String vizportalUrlId;

        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        /**
         * Only name may be null. id, __typename and vizportalUrlId throw with their field name
         * when null.
         */
        public AsFlow(@NotNull String id, @NotNull String __typename, @Nullable String name, @NotNull String vizportalUrlId) {
            this.id = Utils.checkNotNull(id, "id == null");
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.name = name;
            this.vizportalUrlId = Utils.checkNotNull(vizportalUrlId, "vizportalUrlId == null");
        }

        /**
         * The ID of the asset
         */
        @NotNull
        public String id() {
            return this.id;
        }

        @NotNull
        public String __typename() {
            return this.__typename;
        }

        /**
         * The name of the flow
         */
        @Nullable
        public String name() {
            return this.name;
        }

        @NotNull
        public String vizportalUrlId() {
            return this.vizportalUrlId;
        }

        /**
         * Writes the four fields in array order. name is written even when it is null.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeCustom((ResponseField.CustomTypeField) $responseFields[0], id);
                    writer.writeString($responseFields[1], __typename);
                    writer.writeString($responseFields[2], name);
                    writer.writeString($responseFields[3], vizportalUrlId);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "AsFlow{"
                        + "id=" + id + ", "
                        + "__typename=" + __typename + ", "
                        + "name=" + name + ", "
                        + "vizportalUrlId=" + vizportalUrlId
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof AsFlow) {
                AsFlow that = (AsFlow) o;
                // The instanceof check means an AsFlow never equals an AsPublishedDatasource or an
                // AsWarnable, even with identical field values.
                return this.id.equals(that.id)
                        && this.__typename.equals(that.__typename)
                        && (this.name == null ? that.name == null : this.name.equals(that.name))
                        && this.vizportalUrlId.equals(that.vizportalUrlId);
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= id.hashCode();
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (name == null) ? 0 : name.hashCode();
                h *= 1000003;
                h ^= vizportalUrlId.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        /**
         * Reached only through Asset.Mapper after the Flow fragment condition matched. It reads
         * the four fields by index.
         */
        public static final class Mapper implements ResponseFieldMapper<AsFlow> {
            @Override
            public AsFlow map(ResponseReader reader) {
                final String id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[0]);
                final String __typename = reader.readString($responseFields[1]);
                final String name = reader.readString($responseFields[2]);
                final String vizportalUrlId = reader.readString($responseFields[3]);
                return new AsFlow(id, __typename, name, vizportalUrlId);
            }
        }
    }

    /**
     * Has the same shape as AsFlow but is a separate class, so callers can branch on the asset
     * kind. Asset.Mapper selects it for the PublishedDatasource type condition.
     */
    public static class AsPublishedDatasource implements Asset {
        static final ResponseField[] $responseFields = {
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
                ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
                ResponseField.forString("name", "name", null, true, Collections.emptyList()),
                ResponseField.forString("vizportalUrlId", "vizportalUrlId", null, false, Collections.emptyList())
        };

        /**
         * The ID of the asset
         */
        @NotNull
        final String id;

        @NotNull
        final String __typename;

        /**
         * The name of the published datasource
         */
        @Nullable
        final String name;

        @NotNull
        final String vizportalUrlId;

        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        /**
         * Same null rules as AsFlow: name is optional and the other three fields are required.
         */
        public AsPublishedDatasource(@NotNull String id, @NotNull String __typename, @Nullable String name,
                                     @NotNull String vizportalUrlId) {
            this.id = Utils.checkNotNull(id, "id == null");
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.name = name;
            this.vizportalUrlId = Utils.checkNotNull(vizportalUrlId, "vizportalUrlId == null");
        }

        /**
         * The ID of the asset
         */
        @NotNull
        public String id() {
            return this.id;
        }

        @NotNull
        public String __typename() {
            return this.__typename;
        }

        /**
         * The name of the published datasource
         */
        @Nullable
        public String name() {
            return this.name;
        }

        @NotNull
        public String vizportalUrlId() {
            return this.vizportalUrlId;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeCustom((ResponseField.CustomTypeField) $responseFields[0], id);
                    writer.writeString($responseFields[1], __typename);
                    writer.writeString($responseFields[2], name);
                    writer.writeString($responseFields[3], vizportalUrlId);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "AsPublishedDatasource{"
                        + "id=" + id + ", "
                        + "__typename=" + __typename + ", "
                        + "name=" + name + ", "
                        + "vizportalUrlId=" + vizportalUrlId
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            // The instanceof check keeps instances of this class apart from AsFlow objects that
            // hold the same values.
            if (o instanceof AsPublishedDatasource) {
                AsPublishedDatasource that = (AsPublishedDatasource) o;
                return this.id.equals(that.id)
                        && this.__typename.equals(that.__typename)
                        && (this.name == null ? that.name == null : this.name.equals(that.name))
                        && this.vizportalUrlId.equals(that.vizportalUrlId);
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= id.hashCode();
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (name == null) ? 0 : name.hashCode();
                h *= 1000003;
                h ^= vizportalUrlId.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        /**
         * Invoked through the fragment at index 1 of Asset.Mapper's $responseFields, and only
         * after the Flow fragment returned null.
         */
        public static final class Mapper implements ResponseFieldMapper<AsPublishedDatasource> {
            @Override
            public AsPublishedDatasource map(ResponseReader reader) {
                final String id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[0]);
                final String __typename = reader.readString($responseFields[1]);
                final String name = reader.readString($responseFields[2]);
                final String vizportalUrlId = reader.readString($responseFields[3]);
                return new AsPublishedDatasource(id, __typename, name, vizportalUrlId);
            }
        }
    }

    /**
     * The fallback asset for any __typename that matches neither fragment condition. It has only
     * the three common fields, so it carries no vizportalUrlId.
     */
    public static class AsWarnable implements Asset {
        static final ResponseField[] $responseFields = {
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
                ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
                ResponseField.forString("name", "name", null, true, Collections.emptyList())
        };

        /**
         * The ID of the asset
         */
        @NotNull
        final String id;

        @NotNull
        final String __typename;

        /**
         * The name of the asset
         */
        @Nullable
        final String name;

        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        /**
         * name may be null, while id and __typename throw when null.
         */
        public AsWarnable(@NotNull String id, @NotNull String __typename, @Nullable String name) {
            this.id = Utils.checkNotNull(id, "id == null");
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.name = name;
        }

        /**
         * The ID of the asset
         */
        @NotNull
        public String id() {
            return this.id;
        }

        @NotNull
        public String __typename() {
            return this.__typename;
        }

        /**
         * The name of the asset
         */
        @Nullable
        public String name() {
            return this.name;
        }

        /**
         * Writes just three fields, so an AsWarnable written back has no vizportalUrlId entry.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeCustom((ResponseField.CustomTypeField) $responseFields[0], id);
                    writer.writeString($responseFields[1], __typename);
                    writer.writeString($responseFields[2], name);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "AsWarnable{"
                        + "id=" + id + ", "
                        + "__typename=" + __typename + ", "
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
            // Equality covers the same three fields that make up the hash, so equal objects hash
            // the same.
            if (o instanceof AsWarnable) {
                AsWarnable that = (AsWarnable) o;
                return this.id.equals(that.id)
                        && this.__typename.equals(that.__typename)
                        && (this.name == null ? that.name == null : this.name.equals(that.name));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Three rounds. When name is null the last XOR adds 0, so h ends as the result of the
            // third multiply.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= id.hashCode();
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (name == null) ? 0 : name.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        /**
         * Runs as the final step of Asset.Mapper.map, with no type condition of its own, whenever
         * both fragment reads gave null.
         */
        public static final class Mapper implements ResponseFieldMapper<AsWarnable> {
            @Override
            public AsWarnable map(ResponseReader reader) {
                final String id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[0]);
                final String __typename = reader.readString($responseFields[1]);
                final String name = reader.readString($responseFields[2]);
                return new AsWarnable(id, __typename, name);
            }
        }
    }
}
