/*
 * Holds the result of one GraphQL fragment as an immutable three-level tree.
 * RemoteFieldExtractStatus owns an optional RemoteField, which owns an optional Datasource, which
 * owns a required Fragments wrapper around DatasourceExtractInfo. Each level's Mapper builds it
 * from a ResponseReader, reading fields in the order of its $responseFields and passing nested
 * objects to the child Mapper. Each level's marshaller() writes the same fields back, in the same
 * order, through a ResponseWriter. Every level caches its toString and hashCode in volatile
 * fields, which relies on all of its data fields being final.
 */
package com.elverel.catalog.fragment;

import com.apollographql.apollo.api.GraphqlFragment;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteFieldExtractStatus implements GraphqlFragment {
    /**
     * Field descriptors shared by the mapper and the marshaller. Index 0 is the non-null
     * __typename string and index 1 is the nullable remoteField object. Both sides address them by
     * index, so reordering this array would swap what is read and what is written.
     */
    final static ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
            ResponseField.forObject("remoteField", "remoteField", null, true, Collections.emptyList())};

    /**
     * GraphQL text of this fragment. Its field tree mirrors the nested classes below, and the
     * spread of datasourceExtractInfo is what Datasource.Fragments holds.
     */
    public static final String FRAGMENT_DEFINITION = "fragment remoteFieldExtractStatus on DatasourceField {\n"
            + "  __typename\n"
            + "  remoteField {\n"
            + "    __typename\n"
            + "    datasource {\n"
            + "      __typename\n"
            + "      ... datasourceExtractInfo\n"
            + "    }\n"
            + "  }\n"
            + "}";

    @NotNull
    final String __typename;

    @Nullable
    final RemoteField remoteField;

    /**
     * Built on the first toString call and then reused, since the fields it prints never change.
     */
    private transient volatile String $toString;

    private transient volatile int $hashCode;

    /**
     * Set only after $hashCode has been written. Because both fields are volatile, a thread that
     * sees true also sees the stored hash. Two threads racing on the first call just compute the
     * same value twice.
     */
    private transient volatile boolean $hashCodeMemoized;

    /**
     * __typename is required and checked here, while remoteField may be null, matching its
     * nullable descriptor.
     */
    public RemoteFieldExtractStatus(@NotNull String __typename, @Nullable RemoteField remoteField) {
        this.__typename = Utils.checkNotNull(__typename, "__typename == null");
        this.remoteField = remoteField;
    }

    @NotNull
    public String __typename() {
        return this.__typename;
    }

    @Nullable
    public RemoteField remoteField() {
        return this.remoteField;
    }

    /**
     * Returns a marshaller bound to this instance. It writes __typename first, then remoteField,
     * passing either the child's own marshaller or null when remoteField is absent.
     */
    public ResponseFieldMarshaller marshaller() {
        return new ResponseFieldMarshaller() {
            @Override
            public void marshal(ResponseWriter writer) {
                writer.writeString($responseFields[0], RemoteFieldExtractStatus.this.__typename);
                writer.writeObject($responseFields[1], RemoteFieldExtractStatus.this.remoteField != null ? RemoteFieldExtractStatus.this.remoteField.marshaller() : null);
            }
        };
    }

    @Override
    public String toString() {
        if ($toString == null) {
            $toString = "RemoteFieldExtractStatus{"
                    + "__typename=" + __typename + ", "
                    + "remoteField=" + remoteField
                    + "}";
        }
        return $toString;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RemoteFieldExtractStatus) {
            RemoteFieldExtractStatus that = (RemoteFieldExtractStatus) o;
            // Two null remoteFields count as equal; otherwise the comparison goes to
            // RemoteField.equals, so equality is structural down the whole tree.
            return this.__typename.equals(that.__typename)
                    && (this.remoteField == null ? that.remoteField == null : this.remoteField.equals(that.remoteField));
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (!$hashCodeMemoized) {
            // Mixes the two fields with the multiplier 1000003 and XOR in a fixed order, and int
            // overflow simply wraps. With remoteField null the last XOR adds 0, so h ends as
            // (1000003 ^ typenameHash) * 1000003.
            int h = 1;
            h *= 1000003;
            h ^= __typename.hashCode();
            h *= 1000003;
            h ^= (remoteField == null) ? 0 : remoteField.hashCode();
            $hashCode = h;
            $hashCodeMemoized = true;
        }
        return $hashCode;
    }

    /**
     * Builds the fragment from a reader. One child mapper is created per Mapper instance and
     * reused on every map call.
     */
    public static final class Mapper implements ResponseFieldMapper<RemoteFieldExtractStatus> {
        final RemoteField.Mapper remoteFieldFieldMapper = new RemoteField.Mapper();

        @Override
        public RemoteFieldExtractStatus map(ResponseReader reader) {
            final String __typename = reader.readString($responseFields[0]);
            // The nested object is decoded by the child mapper through this callback. Whatever
            // readObject returns, null included, goes to the constructor, which accepts a null
            // remoteField.
            final RemoteField remoteField = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<RemoteField>() {
                @Override
                public RemoteField read(ResponseReader reader) {
                    return remoteFieldFieldMapper.map(reader);
                }
            });
            return new RemoteFieldExtractStatus(__typename, remoteField);
        }
    }

    /**
     * Middle level of the tree: a remote field with a typename and an optional datasource, read
     * and written the same way as the outer class.
     */
    public static class RemoteField {
        /**
         * Index 0 is the typename and index 1 the datasource object; map and marshal use them in
         * that order.
         */
        final static ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
                ResponseField.forObject("datasource", "datasource", null, true, Collections.emptyList())};

        @NotNull
        final String __typename;

        @Nullable
        final Datasource datasource;

        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        public RemoteField(@NotNull String __typename, @Nullable Datasource datasource) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.datasource = datasource;
        }

        @NotNull
        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public Datasource datasource() {
            return this.datasource;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], RemoteField.this.__typename);
                    // A null datasource is written as a null object; otherwise the child's
                    // marshaller fills it in.
                    writer.writeObject($responseFields[1], RemoteField.this.datasource != null ? RemoteField.this.datasource.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "RemoteField{"
                        + "__typename=" + __typename + ", "
                        + "datasource=" + datasource
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof RemoteField) {
                RemoteField that = (RemoteField) o;
                return this.__typename.equals(that.__typename)
                        && (this.datasource == null ? that.datasource == null : this.datasource.equals(that.datasource));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                // Same mixing as the outer class, with the datasource hash (or 0 when absent) as
                // the second term.
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (datasource == null) ? 0 : datasource.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<RemoteField> {
            final Datasource.Mapper datasourceFieldMapper = new Datasource.Mapper();

            @Override
            public RemoteField map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                final Datasource datasource = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<Datasource>() {
                    @Override
                    public Datasource read(ResponseReader reader) {
                        return datasourceFieldMapper.map(reader);
                    }
                });
                return new RemoteField(__typename, datasource);
            }
        }
    }

    /**
     * Innermost object. Besides its typename it has no fields of its own, only the fragments
     * spread into it, so all its other data comes from DatasourceExtractInfo.
     */
    public static class Datasource {
        /**
         * Only index 0 is read or written by this class's mapper and marshaller.
         */
        final static ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
                ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList())};

        @NotNull
        final String __typename;

        @NotNull
        private final Fragments fragments;

        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        /**
         * Both arguments are required; unlike the levels above, this level has no nullable child.
         */
        public Datasource(@NotNull String __typename, @NotNull Fragments fragments) {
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
                    writer.writeString($responseFields[0], Datasource.this.__typename);
                    // The fragments marshaller gets the same writer, not a nested one, so the
                    // fragment's fields go into the datasource object itself, next to __typename.
                    Datasource.this.fragments.marshaller().marshal(writer);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Datasource{"
                        + "__typename=" + __typename + ", "
                        + "fragments=" + fragments
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof Datasource) {
                Datasource that = (Datasource) o;
                return this.__typename.equals(that.__typename)
                        && this.fragments.equals(that.fragments);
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
                h ^= fragments.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        /**
         * Groups the fragments spread into the datasource; here that is only
         * DatasourceExtractInfo, which must be present.
         */
        public static class Fragments {
            @NotNull
            final DatasourceExtractInfo datasourceExtractInfo;

            private transient volatile String $toString;

            private transient volatile int $hashCode;

            private transient volatile boolean $hashCodeMemoized;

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
                        // Delegates the actual field writing to the fragment's own marshaller
                        // through writeFragment.
                        writer.writeFragment(Fragments.this.datasourceExtractInfo.marshaller());
                    }
                };
            }

            @Override
            public String toString() {
                if ($toString == null) {
                    $toString = "Fragments{"
                            + "datasourceExtractInfo=" + datasourceExtractInfo
                            + "}";
                }
                return $toString;
            }

            @Override
            public boolean equals(Object o) {
                if (o == this) {
                    return true;
                }
                if (o instanceof Fragments) {
                    Fragments that = (Fragments) o;
                    return this.datasourceExtractInfo.equals(that.datasourceExtractInfo);
                }
                return false;
            }

            @Override
            public int hashCode() {
                if (!$hashCodeMemoized) {
                    // A single-term hash: (1 * 1000003) ^ the fragment's hash.
                    int h = 1;
                    h *= 1000003;
                    h ^= datasourceExtractInfo.hashCode();
                    $hashCode = h;
                    $hashCodeMemoized = true;
                }
                return $hashCode;
            }

            /**
             * Reads the spread fragment from the datasource object's own reader. This descriptor
             * array belongs to this Mapper and, inside it, shadows Datasource.$responseFields.
             */
            public static final class Mapper implements ResponseFieldMapper<Fragments> {
                static final ResponseField[] $responseFields = {
                        ResponseField.forFragment("__typename", "__typename", Collections.emptyList())};

                final DatasourceExtractInfo.Mapper datasourceExtractInfoFieldMapper = new DatasourceExtractInfo.Mapper();

                @Override
                @NotNull
                public Fragments map(ResponseReader reader) {
                    // The callback hands the reader to the DatasourceExtractInfo mapper, and the
                    // Fragments constructor then rejects a null result.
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

        public static final class Mapper implements ResponseFieldMapper<Datasource> {
            final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

            @Override
            public Datasource map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                // No readObject wraps this call, because the spread fields sit on the datasource
                // object itself. The same reader therefore goes straight to the fragments mapper
                // after the typename has been read.
                final Fragments fragments = fragmentsFieldMapper.map(reader);
                return new Datasource(__typename, fragments);
            }
        }
    }
}
