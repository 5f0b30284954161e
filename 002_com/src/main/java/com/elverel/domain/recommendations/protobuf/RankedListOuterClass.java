package com.elverel.domain.recommendations.protobuf;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class RankedListOuterClass {
    private static final com.google.protobuf.Descriptors.Descriptor internal_static_com_elverel_domain_recommendations_protobuf_RankedList_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_com_elverel_domain_recommendations_protobuf_RankedList_fieldAccessorTable;
    private static final com.google.protobuf.Descriptors.Descriptor internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_fieldAccessorTable;
    private static final com.google.protobuf.Descriptors.Descriptor internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_DetailsEntry_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_DetailsEntry_fieldAccessorTable;
    private static com.google.protobuf.Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = { "\n\u0010RankedList.proto\u00123com.tableausoftware.domain.recommendations.protobuf\"\u007f\n\nRankedList\u0012U\n\franked_items\u0018\u0001 \u0003(\u000b2?.com.tableausoftware.domain.recommendations.protobuf.RankedItem\u0012\f\n\u0004uuid\u0018\u0002 \u0001(\t\u0012\f\n\u0004type\u0018\u0003 \u0001(\t\"\u00c3\u0001\n\nRankedItem\u0012]\n\u0007details\u0018\u0001 \u0003(\u000b2L.com.tableausoftware.domain.recommendations.protobuf.RankedItem.DetailsEntry\u0012\f\n\u0004name\u0018\u0002 \u0001(\t\u0012\f\n\u0004rank\u0018\u0003 \u0001(\t\u0012\n\n\u0002id\u0018\u0004 \u0001(\t\u001a.\n\fDetailsEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001B\u0003\u0088\u0001\u0001b\u0006proto3" };
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
        internal_static_com_elverel_domain_recommendations_protobuf_RankedList_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
        internal_static_com_elverel_domain_recommendations_protobuf_RankedList_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_com_elverel_domain_recommendations_protobuf_RankedList_descriptor, new String[] { "RankedItems", "Uuid", "Type" });
        internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(1);
        internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_descriptor, new String[] { "Details", "Name", "Rank", "Id" });
        internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_DetailsEntry_descriptor = (Descriptors.Descriptor) internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_descriptor.getNestedTypes().get(0);
        internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_DetailsEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_DetailsEntry_descriptor, new String[] { "Key", "Value" });
    }

    private RankedListOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public interface RankedItemOrBuilder extends MessageOrBuilder {
        int getDetailsCount();

        boolean containsDetails(String key);

        @Deprecated
        Map<String, String> getDetails();

        Map<String, String> getDetailsMap();

        String getDetailsOrDefault(String key, String defaultValue);

        String getDetailsOrThrow(String key);

        String getName();

        ByteString getNameBytes();

        String getRank();

        ByteString getRankBytes();

        String getId();

        ByteString getIdBytes();
    }

    public interface RankedListOrBuilder extends MessageOrBuilder {
        List<RankedItem> getRankedItemsList();

        RankedItem getRankedItems(int index);

        int getRankedItemsCount();

        List<? extends RankedItemOrBuilder> getRankedItemsOrBuilderList();

        RankedItemOrBuilder getRankedItemsOrBuilder(int index);

        String getUuid();

        ByteString getUuidBytes();

        String getType();

        ByteString getTypeBytes();
    }

    public static final class RankedList extends GeneratedMessageV3 implements RankedListOrBuilder {
        public static final int RANKED_ITEMS_FIELD_NUMBER = 1;
        public static final int UUID_FIELD_NUMBER = 2;
        public static final int TYPE_FIELD_NUMBER = 3;
        private static final long serialVersionUID = 0L;
        private static final RankedList DEFAULT_INSTANCE = new RankedList();
        private static final Parser<RankedList> PARSER = new AbstractParser<RankedList>() {
            public RankedList parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new RankedList(input, extensionRegistry);
            }
        };
        private int bitField0_;
        private List<RankedItem> rankedItems_;
        private volatile Object uuid_;
        private volatile Object type_;
        private byte memoizedIsInitialized = -1;

        private RankedList(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private RankedList() {
            this.rankedItems_ = Collections.emptyList();
            this.uuid_ = "";
            this.type_ = "";
        }

        public static RankedList getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<RankedList> parser() {
            return PARSER;
        }

        public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
            return internal_static_com_elverel_domain_recommendations_protobuf_RankedList_descriptor;
        }

        public static RankedList parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (RankedList) PARSER.parseFrom(data);
        }

        public static RankedList parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RankedList) PARSER.parseFrom(data, extensionRegistry);
        }

        public static RankedList parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (RankedList) PARSER.parseFrom(data);
        }

        public static RankedList parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RankedList) PARSER.parseFrom(data, extensionRegistry);
        }

        public static RankedList parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (RankedList) PARSER.parseFrom(data);
        }

        public static RankedList parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RankedList) PARSER.parseFrom(data, extensionRegistry);
        }

        public static RankedList parseFrom(InputStream input) throws IOException {
            return (RankedList) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static RankedList parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RankedList) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static RankedList parseDelimitedFrom(InputStream input) throws IOException {
            return (RankedList) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static RankedList parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RankedList) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static RankedList parseFrom(CodedInputStream input) throws IOException {
            return (RankedList) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static RankedList parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RankedList) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static RankedList.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static RankedList.Builder newBuilder(RankedList prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private RankedList(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while (!done) {
                    int tag = input.readTag();
                    String s;
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            if ((mutable_bitField0_ & 1) != 1) {
                                this.rankedItems_ = new ArrayList();
                                mutable_bitField0_ |= 1;
                            }

                            this.rankedItems_.add(input.readMessage(RankedListOuterClass.RankedItem.parser(), extensionRegistry));
                            break;
                        case 18:
                            s = input.readStringRequireUtf8();
                            this.uuid_ = s;
                            break;
                        case 26:
                            s = input.readStringRequireUtf8();
                            this.type_ = s;
                            break;
                        default:
                            if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                if ((mutable_bitField0_ & 1) == 1) {
                    this.rankedItems_ = Collections.unmodifiableList(this.rankedItems_);
                }

                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_com_elverel_domain_recommendations_protobuf_RankedList_fieldAccessorTable.ensureFieldAccessorsInitialized(RankedListOuterClass.RankedList.class, RankedListOuterClass.RankedList.Builder.class);
        }

        public List<RankedItem> getRankedItemsList() {
            return this.rankedItems_;
        }

        public List<? extends RankedListOuterClass.RankedItemOrBuilder> getRankedItemsOrBuilderList() {
            return this.rankedItems_;
        }

        public int getRankedItemsCount() {
            return this.rankedItems_.size();
        }

        public RankedItem getRankedItems(int index) {
            return (RankedItem) this.rankedItems_.get(index);
        }

        public RankedListOuterClass.RankedItemOrBuilder getRankedItemsOrBuilder(int index) {
            return (RankedListOuterClass.RankedItemOrBuilder) this.rankedItems_.get(index);
        }

        public String getUuid() {
            Object ref = this.uuid_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.uuid_ = s;
                return s;
            }
        }

        public ByteString getUuidBytes() {
            Object ref = this.uuid_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.uuid_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public String getType() {
            Object ref = this.type_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.type_ = s;
                return s;
            }
        }

        public ByteString getTypeBytes() {
            Object ref = this.type_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.type_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            for (int i = 0; i < this.rankedItems_.size(); ++i) {
                output.writeMessage(1, this.rankedItems_.get(i));
            }

            if (!this.getUuidBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, this.uuid_);
            }

            if (!this.getTypeBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, this.type_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;

                for (int i = 0; i < this.rankedItems_.size(); ++i) {
                    size += CodedOutputStream.computeMessageSize(1, this.rankedItems_.get(i));
                }

                if (!this.getUuidBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(2, this.uuid_);
                }

                if (!this.getTypeBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(3, this.type_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof RankedList)) {
                return super.equals(obj);
            } else {
                RankedList other = (RankedList) obj;
                boolean result = true;
                result = result && this.getRankedItemsList().equals(other.getRankedItemsList());
                result = result && this.getUuid().equals(other.getUuid());
                result = result && this.getType().equals(other.getType());
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                if (this.getRankedItemsCount() > 0) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getRankedItemsList().hashCode();
                }

                hash = 37 * hash + 2;
                hash = 53 * hash + this.getUuid().hashCode();
                hash = 37 * hash + 3;
                hash = 53 * hash + this.getType().hashCode();
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public RankedList.Builder newBuilderForType() {
            return newBuilder();
        }

        public RankedList.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new RankedList.Builder() : (new RankedList.Builder()).mergeFrom(this);
        }

        protected RankedList.Builder newBuilderForType(BuilderParent parent) {
            RankedList.Builder builder = new RankedList.Builder(parent);
            return builder;
        }

        public RankedList getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public Parser<RankedList> getParserForType() {
            return PARSER;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<RankedList.Builder> implements RankedListOuterClass.RankedListOrBuilder {
            private int bitField0_;
            private List<RankedItem> rankedItems_;
            private RepeatedFieldBuilderV3<RankedItem, RankedItem.Builder, RankedListOuterClass.RankedItemOrBuilder> rankedItemsBuilder_;
            private Object uuid_;
            private Object type_;

            private Builder() {
                this.rankedItems_ = Collections.emptyList();
                this.uuid_ = "";
                this.type_ = "";
                this.maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                this.rankedItems_ = Collections.emptyList();
                this.uuid_ = "";
                this.type_ = "";
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (RankedList.alwaysUseFieldBuilders) {
                    this.getRankedItemsFieldBuilder();
                }

            }

            public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
                return internal_static_com_elverel_domain_recommendations_protobuf_RankedList_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_com_elverel_domain_recommendations_protobuf_RankedList_fieldAccessorTable.ensureFieldAccessorsInitialized(RankedListOuterClass.RankedList.class, RankedListOuterClass.RankedList.Builder.class);
            }

            public RankedList.Builder clear() {
                super.clear();
                if (this.rankedItemsBuilder_ == null) {
                    this.rankedItems_ = Collections.emptyList();
                    this.bitField0_ &= -2;
                } else {
                    this.rankedItemsBuilder_.clear();
                }

                this.uuid_ = "";
                this.type_ = "";
                return this;
            }

            public com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
                return internal_static_com_elverel_domain_recommendations_protobuf_RankedList_descriptor;
            }

            public RankedList getDefaultInstanceForType() {
                return RankedList.getDefaultInstance();
            }

            public RankedList build() {
                RankedList result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public RankedList buildPartial() {
                RankedList result = new RankedList(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if (this.rankedItemsBuilder_ == null) {
                    if ((this.bitField0_ & 1) == 1) {
                        this.rankedItems_ = Collections.unmodifiableList(this.rankedItems_);
                        this.bitField0_ &= -2;
                    }

                    result.rankedItems_ = this.rankedItems_;
                } else {
                    result.rankedItems_ = this.rankedItemsBuilder_.build();
                }

                result.uuid_ = this.uuid_;
                result.type_ = this.type_;
                result.bitField0_ = to_bitField0_;
                this.onBuilt();
                return result;
            }

            public RankedList.Builder clone() {
                return (RankedList.Builder) super.clone();
            }

            public RankedList.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (RankedList.Builder) super.setField(field, value);
            }

            public RankedList.Builder clearField(Descriptors.FieldDescriptor field) {
                return (RankedList.Builder) super.clearField(field);
            }

            public RankedList.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (RankedList.Builder) super.clearOneof(oneof);
            }

            public RankedList.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (RankedList.Builder) super.setRepeatedField(field, index, value);
            }

            public RankedList.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (RankedList.Builder) super.addRepeatedField(field, value);
            }

            public RankedList.Builder mergeFrom(Message other) {
                if (other instanceof RankedList) {
                    return this.mergeFrom((RankedList) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public RankedList.Builder mergeFrom(RankedList other) {
                if (other == RankedList.getDefaultInstance()) {
                    return this;
                } else {
                    if (this.rankedItemsBuilder_ == null) {
                        if (!other.rankedItems_.isEmpty()) {
                            if (this.rankedItems_.isEmpty()) {
                                this.rankedItems_ = other.rankedItems_;
                                this.bitField0_ &= -2;
                            } else {
                                this.ensureRankedItemsIsMutable();
                                this.rankedItems_.addAll(other.rankedItems_);
                            }

                            this.onChanged();
                        }
                    } else if (!other.rankedItems_.isEmpty()) {
                        if (this.rankedItemsBuilder_.isEmpty()) {
                            this.rankedItemsBuilder_.dispose();
                            this.rankedItemsBuilder_ = null;
                            this.rankedItems_ = other.rankedItems_;
                            this.bitField0_ &= -2;
                            this.rankedItemsBuilder_ = RankedList.alwaysUseFieldBuilders ? this.getRankedItemsFieldBuilder() : null;
                        } else {
                            this.rankedItemsBuilder_.addAllMessages(other.rankedItems_);
                        }
                    }

                    if (!other.getUuid().isEmpty()) {
                        this.uuid_ = other.uuid_;
                        this.onChanged();
                    }

                    if (!other.getType().isEmpty()) {
                        this.type_ = other.type_;
                        this.onChanged();
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public RankedList.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                RankedList parsedMessage = null;

                try {
                    parsedMessage = (RankedList) RankedList.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (RankedList) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            private void ensureRankedItemsIsMutable() {
                if ((this.bitField0_ & 1) != 1) {
                    this.rankedItems_ = new ArrayList(this.rankedItems_);
                    this.bitField0_ |= 1;
                }

            }

            public List<RankedItem> getRankedItemsList() {
                return this.rankedItemsBuilder_ == null ? Collections.unmodifiableList(this.rankedItems_) : this.rankedItemsBuilder_.getMessageList();
            }

            public int getRankedItemsCount() {
                return this.rankedItemsBuilder_ == null ? this.rankedItems_.size() : this.rankedItemsBuilder_.getCount();
            }

            public RankedItem getRankedItems(int index) {
                return this.rankedItemsBuilder_ == null ? (RankedItem) this.rankedItems_.get(index) : (RankedItem) this.rankedItemsBuilder_.getMessage(index);
            }

            public RankedList.Builder setRankedItems(int index, RankedItem value) {
                if (this.rankedItemsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureRankedItemsIsMutable();
                    this.rankedItems_.set(index, value);
                    this.onChanged();
                } else {
                    this.rankedItemsBuilder_.setMessage(index, value);
                }

                return this;
            }

            public RankedList.Builder setRankedItems(int index, RankedItem.Builder builderForValue) {
                if (this.rankedItemsBuilder_ == null) {
                    this.ensureRankedItemsIsMutable();
                    this.rankedItems_.set(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.rankedItemsBuilder_.setMessage(index, builderForValue.build());
                }

                return this;
            }

            public RankedList.Builder addRankedItems(RankedItem value) {
                if (this.rankedItemsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureRankedItemsIsMutable();
                    this.rankedItems_.add(value);
                    this.onChanged();
                } else {
                    this.rankedItemsBuilder_.addMessage(value);
                }

                return this;
            }

            public RankedList.Builder addRankedItems(int index, RankedItem value) {
                if (this.rankedItemsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureRankedItemsIsMutable();
                    this.rankedItems_.add(index, value);
                    this.onChanged();
                } else {
                    this.rankedItemsBuilder_.addMessage(index, value);
                }

                return this;
            }

            public RankedList.Builder addRankedItems(RankedItem.Builder builderForValue) {
                if (this.rankedItemsBuilder_ == null) {
                    this.ensureRankedItemsIsMutable();
                    this.rankedItems_.add(builderForValue.build());
                    this.onChanged();
                } else {
                    this.rankedItemsBuilder_.addMessage(builderForValue.build());
                }

                return this;
            }

            public RankedList.Builder addRankedItems(int index, RankedItem.Builder builderForValue) {
                if (this.rankedItemsBuilder_ == null) {
                    this.ensureRankedItemsIsMutable();
                    this.rankedItems_.add(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.rankedItemsBuilder_.addMessage(index, builderForValue.build());
                }

                return this;
            }

            public RankedList.Builder addAllRankedItems(Iterable<? extends RankedItem> values) {
                if (this.rankedItemsBuilder_ == null) {
                    this.ensureRankedItemsIsMutable();
                    AbstractMessageLite.Builder.addAll(values, this.rankedItems_);
                    this.onChanged();
                } else {
                    this.rankedItemsBuilder_.addAllMessages(values);
                }

                return this;
            }

            public RankedList.Builder clearRankedItems() {
                if (this.rankedItemsBuilder_ == null) {
                    this.rankedItems_ = Collections.emptyList();
                    this.bitField0_ &= -2;
                    this.onChanged();
                } else {
                    this.rankedItemsBuilder_.clear();
                }

                return this;
            }

            public RankedList.Builder removeRankedItems(int index) {
                if (this.rankedItemsBuilder_ == null) {
                    this.ensureRankedItemsIsMutable();
                    this.rankedItems_.remove(index);
                    this.onChanged();
                } else {
                    this.rankedItemsBuilder_.remove(index);
                }

                return this;
            }

            public RankedItem.Builder getRankedItemsBuilder(int index) {
                return (RankedItem.Builder) this.getRankedItemsFieldBuilder().getBuilder(index);
            }

            public RankedListOuterClass.RankedItemOrBuilder getRankedItemsOrBuilder(int index) {
                return this.rankedItemsBuilder_ == null ? (RankedListOuterClass.RankedItemOrBuilder) this.rankedItems_.get(index) : (RankedListOuterClass.RankedItemOrBuilder) this.rankedItemsBuilder_.getMessageOrBuilder(index);
            }

            public List<? extends RankedListOuterClass.RankedItemOrBuilder> getRankedItemsOrBuilderList() {
                return this.rankedItemsBuilder_ != null ? this.rankedItemsBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.rankedItems_);
            }

            public RankedItem.Builder addRankedItemsBuilder() {
                return (RankedItem.Builder) this.getRankedItemsFieldBuilder().addBuilder(RankedItem.getDefaultInstance());
            }

            public RankedItem.Builder addRankedItemsBuilder(int index) {
                return (RankedItem.Builder) this.getRankedItemsFieldBuilder().addBuilder(index, RankedItem.getDefaultInstance());
            }

            public List<RankedItem.Builder> getRankedItemsBuilderList() {
                return this.getRankedItemsFieldBuilder().getBuilderList();
            }

            private RepeatedFieldBuilderV3<RankedItem, RankedItem.Builder, RankedListOuterClass.RankedItemOrBuilder> getRankedItemsFieldBuilder() {
                if (this.rankedItemsBuilder_ == null) {
                    this.rankedItemsBuilder_ = new RepeatedFieldBuilderV3(this.rankedItems_, (this.bitField0_ & 1) == 1, this.getParentForChildren(), this.isClean());
                    this.rankedItems_ = null;
                }

                return this.rankedItemsBuilder_;
            }

            public String getUuid() {
                Object ref = this.uuid_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.uuid_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getUuidBytes() {
                Object ref = this.uuid_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.uuid_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public RankedList.Builder setUuid(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.uuid_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public RankedList.Builder clearUuid() {
                this.uuid_ = RankedList.getDefaultInstance().getUuid();
                this.onChanged();
                return this;
            }

            public RankedList.Builder setUuidBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    RankedList.checkByteStringIsUtf8(value);
                    this.uuid_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public String getType() {
                Object ref = this.type_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.type_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getTypeBytes() {
                Object ref = this.type_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.type_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public RankedList.Builder setType(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.type_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public RankedList.Builder clearType() {
                this.type_ = RankedList.getDefaultInstance().getType();
                this.onChanged();
                return this;
            }

            public RankedList.Builder setTypeBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    RankedList.checkByteStringIsUtf8(value);
                    this.type_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public final RankedList.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (RankedList.Builder) super.setUnknownFieldsProto3(unknownFields);
            }

            public final RankedList.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (RankedList.Builder) super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public static final class RankedItem extends GeneratedMessageV3 implements RankedItemOrBuilder {
        public static final int DETAILS_FIELD_NUMBER = 1;
        public static final int NAME_FIELD_NUMBER = 2;
        public static final int RANK_FIELD_NUMBER = 3;
        public static final int ID_FIELD_NUMBER = 4;
        private static final long serialVersionUID = 0L;
        private static final RankedItem DEFAULT_INSTANCE = new RankedItem();
        private static final Parser<RankedItem> PARSER = new AbstractParser<RankedItem>() {
            public RankedItem parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new RankedItem(input, extensionRegistry);
            }
        };
        private int bitField0_;
        private MapField<String, String> details_;
        private volatile Object name_;
        private volatile Object rank_;
        private volatile Object id_;
        private byte memoizedIsInitialized = -1;

        private RankedItem(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private RankedItem() {
            this.name_ = "";
            this.rank_ = "";
            this.id_ = "";
        }

        public static RankedItem getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<RankedItem> parser() {
            return PARSER;
        }

        public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
            return internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_descriptor;
        }

        public static RankedItem parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (RankedItem) PARSER.parseFrom(data);
        }

        public static RankedItem parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RankedItem) PARSER.parseFrom(data, extensionRegistry);
        }

        public static RankedItem parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (RankedItem) PARSER.parseFrom(data);
        }

        public static RankedItem parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RankedItem) PARSER.parseFrom(data, extensionRegistry);
        }

        public static RankedItem parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (RankedItem) PARSER.parseFrom(data);
        }

        public static RankedItem parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RankedItem) PARSER.parseFrom(data, extensionRegistry);
        }

        public static RankedItem parseFrom(InputStream input) throws IOException {
            return (RankedItem) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static RankedItem parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RankedItem) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static RankedItem parseDelimitedFrom(InputStream input) throws IOException {
            return (RankedItem) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static RankedItem parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RankedItem) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static RankedItem parseFrom(CodedInputStream input) throws IOException {
            return (RankedItem) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static RankedItem parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RankedItem) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static RankedItem.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static RankedItem.Builder newBuilder(RankedItem prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private RankedItem(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while (!done) {
                    int tag = input.readTag();
                    MapEntry<String, String> details__;
                    String s;
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            if ((mutable_bitField0_ & 1) != 1) {
                                this.details_ = MapField.newMapField(RankedListOuterClass.RankedItem.DetailsDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 1;
                            }

                            details__ = (MapEntry) input.readMessage(RankedListOuterClass.RankedItem.DetailsDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                            this.details_.getMutableMap().put(details__.getKey(), details__.getValue());
                            break;
                        case 18:
                            s = input.readStringRequireUtf8();
                            this.name_ = s;
                            break;
                        case 26:
                            s = input.readStringRequireUtf8();
                            this.rank_ = s;
                            break;
                        case 34:
                            s = input.readStringRequireUtf8();
                            this.id_ = s;
                            break;
                        default:
                            if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        protected MapField internalGetMapField(int number) {
            switch(number) {
                case 1:
                    return this.internalGetDetails();
                default:
                    throw new RuntimeException("Invalid map field number: " + number);
            }
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_fieldAccessorTable.ensureFieldAccessorsInitialized(RankedListOuterClass.RankedItem.class, RankedListOuterClass.RankedItem.Builder.class);
        }

        private MapField<String, String> internalGetDetails() {
            return this.details_ == null ? MapField.emptyMapField(RankedListOuterClass.RankedItem.DetailsDefaultEntryHolder.defaultEntry) : this.details_;
        }

        public int getDetailsCount() {
            return this.internalGetDetails().getMap().size();
        }

        public boolean containsDetails(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetDetails().getMap().containsKey(key);
            }
        }

        @Deprecated
        public Map<String, String> getDetails() {
            return this.getDetailsMap();
        }

        public Map<String, String> getDetailsMap() {
            return this.internalGetDetails().getMap();
        }

        public String getDetailsOrDefault(String key, String defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, String> map = this.internalGetDetails().getMap();
                return map.containsKey(key) ? (String) map.get(key) : defaultValue;
            }
        }

        public String getDetailsOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, String> map = this.internalGetDetails().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return (String) map.get(key);
                }
            }
        }

        public String getName() {
            Object ref = this.name_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.name_ = s;
                return s;
            }
        }

        public ByteString getNameBytes() {
            Object ref = this.name_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.name_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public String getRank() {
            Object ref = this.rank_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.rank_ = s;
                return s;
            }
        }

        public ByteString getRankBytes() {
            Object ref = this.rank_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.rank_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public String getId() {
            Object ref = this.id_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.id_ = s;
                return s;
            }
        }

        public ByteString getIdBytes() {
            Object ref = this.id_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.id_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            GeneratedMessageV3.serializeStringMapTo(output, this.internalGetDetails(), RankedListOuterClass.RankedItem.DetailsDefaultEntryHolder.defaultEntry, 1);
            if (!this.getNameBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, this.name_);
            }

            if (!this.getRankBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, this.rank_);
            }

            if (!this.getIdBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 4, this.id_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;

                for (Map.Entry<String, String> entry : this.internalGetDetails().getMap().entrySet()) {
                    MapEntry<String, String> details__ = RankedListOuterClass.RankedItem.DetailsDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(entry.getKey()).setValue(entry.getValue()).build();
                    size += CodedOutputStream.computeMessageSize(1, details__);
                }

                if (!this.getNameBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(2, this.name_);
                }

                if (!this.getRankBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(3, this.rank_);
                }

                if (!this.getIdBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(4, this.id_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof RankedItem)) {
                return super.equals(obj);
            } else {
                RankedItem other = (RankedItem) obj;
                boolean result = true;
                result = result && this.internalGetDetails().equals(other.internalGetDetails());
                result = result && this.getName().equals(other.getName());
                result = result && this.getRank().equals(other.getRank());
                result = result && this.getId().equals(other.getId());
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                if (!this.internalGetDetails().getMap().isEmpty()) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.internalGetDetails().hashCode();
                }

                hash = 37 * hash + 2;
                hash = 53 * hash + this.getName().hashCode();
                hash = 37 * hash + 3;
                hash = 53 * hash + this.getRank().hashCode();
                hash = 37 * hash + 4;
                hash = 53 * hash + this.getId().hashCode();
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public RankedItem.Builder newBuilderForType() {
            return newBuilder();
        }

        public RankedItem.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new RankedItem.Builder() : (new RankedItem.Builder()).mergeFrom(this);
        }

        protected RankedItem.Builder newBuilderForType(BuilderParent parent) {
            RankedItem.Builder builder = new RankedItem.Builder(parent);
            return builder;
        }

        public RankedItem getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public Parser<RankedItem> getParserForType() {
            return PARSER;
        }

        private static final class DetailsDefaultEntryHolder {
            static final MapEntry<String, String> defaultEntry;

            static {
                defaultEntry = MapEntry.newDefaultInstance(internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_DetailsEntry_descriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
            }
        }

        public static final class Builder extends GeneratedMessageV3.Builder<RankedItem.Builder> implements RankedListOuterClass.RankedItemOrBuilder {
            private int bitField0_;
            private MapField<String, String> details_;
            private Object name_;
            private Object rank_;
            private Object id_;

            private Builder() {
                this.name_ = "";
                this.rank_ = "";
                this.id_ = "";
                this.maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                this.name_ = "";
                this.rank_ = "";
                this.id_ = "";
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (RankedItem.alwaysUseFieldBuilders) {
                }

            }

            public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
                return internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_descriptor;
            }

            protected MapField internalGetMapField(int number) {
                switch(number) {
                    case 1:
                        return this.internalGetDetails();
                    default:
                        throw new RuntimeException("Invalid map field number: " + number);
                }
            }

            protected MapField internalGetMutableMapField(int number) {
                switch(number) {
                    case 1:
                        return this.internalGetMutableDetails();
                    default:
                        throw new RuntimeException("Invalid map field number: " + number);
                }
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_fieldAccessorTable.ensureFieldAccessorsInitialized(RankedListOuterClass.RankedItem.class, RankedListOuterClass.RankedItem.Builder.class);
            }

            private MapField<String, String> internalGetDetails() {
                return this.details_ == null ? MapField.emptyMapField(RankedListOuterClass.RankedItem.DetailsDefaultEntryHolder.defaultEntry) : this.details_;
            }

            private MapField<String, String> internalGetMutableDetails() {
                this.onChanged();
                if (this.details_ == null) {
                    this.details_ = MapField.newMapField(RankedListOuterClass.RankedItem.DetailsDefaultEntryHolder.defaultEntry);
                }

                if (!this.details_.isMutable()) {
                    this.details_ = this.details_.copy();
                }

                return this.details_;
            }

            public RankedItem.Builder clear() {
                super.clear();
                this.internalGetMutableDetails().clear();
                this.name_ = "";
                this.rank_ = "";
                this.id_ = "";
                return this;
            }

            public com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
                return internal_static_com_elverel_domain_recommendations_protobuf_RankedItem_descriptor;
            }

            public RankedItem getDefaultInstanceForType() {
                return RankedItem.getDefaultInstance();
            }

            public RankedItem build() {
                RankedItem result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public RankedItem buildPartial() {
                RankedItem result = new RankedItem(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                result.details_ = this.internalGetDetails();
                result.details_.makeImmutable();
                result.name_ = this.name_;
                result.rank_ = this.rank_;
                result.id_ = this.id_;
                result.bitField0_ = to_bitField0_;
                this.onBuilt();
                return result;
            }

            public RankedItem.Builder clone() {
                return (RankedItem.Builder) super.clone();
            }

            public RankedItem.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (RankedItem.Builder) super.setField(field, value);
            }

            public RankedItem.Builder clearField(Descriptors.FieldDescriptor field) {
                return (RankedItem.Builder) super.clearField(field);
            }

            public RankedItem.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (RankedItem.Builder) super.clearOneof(oneof);
            }

            public RankedItem.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (RankedItem.Builder) super.setRepeatedField(field, index, value);
            }

            public RankedItem.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (RankedItem.Builder) super.addRepeatedField(field, value);
            }

            public RankedItem.Builder mergeFrom(Message other) {
                if (other instanceof RankedItem) {
                    return this.mergeFrom((RankedItem) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public RankedItem.Builder mergeFrom(RankedItem other) {
                if (other == RankedItem.getDefaultInstance()) {
                    return this;
                } else {
                    this.internalGetMutableDetails().mergeFrom(other.internalGetDetails());
                    if (!other.getName().isEmpty()) {
                        this.name_ = other.name_;
                        this.onChanged();
                    }

                    if (!other.getRank().isEmpty()) {
                        this.rank_ = other.rank_;
                        this.onChanged();
                    }

                    if (!other.getId().isEmpty()) {
                        this.id_ = other.id_;
                        this.onChanged();
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public RankedItem.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                RankedItem parsedMessage = null;

                try {
                    parsedMessage = (RankedItem) RankedItem.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (RankedItem) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public int getDetailsCount() {
                return this.internalGetDetails().getMap().size();
            }

            public boolean containsDetails(String key) {
                if (key == null) {
                    throw new NullPointerException();
                } else {
                    return this.internalGetDetails().getMap().containsKey(key);
                }
            }

            @Deprecated
            public Map<String, String> getDetails() {
                return this.getDetailsMap();
            }

            public Map<String, String> getDetailsMap() {
                return this.internalGetDetails().getMap();
            }

            public String getDetailsOrDefault(String key, String defaultValue) {
                if (key == null) {
                    throw new NullPointerException();
                } else {
                    Map<String, String> map = this.internalGetDetails().getMap();
                    return map.containsKey(key) ? (String) map.get(key) : defaultValue;
                }
            }

            public String getDetailsOrThrow(String key) {
                if (key == null) {
                    throw new NullPointerException();
                } else {
                    Map<String, String> map = this.internalGetDetails().getMap();
                    if (!map.containsKey(key)) {
                        throw new IllegalArgumentException();
                    } else {
                        return (String) map.get(key);
                    }
                }
            }

            public RankedItem.Builder clearDetails() {
                this.internalGetMutableDetails().getMutableMap().clear();
                return this;
            }

            public RankedItem.Builder removeDetails(String key) {
                if (key == null) {
                    throw new NullPointerException();
                } else {
                    this.internalGetMutableDetails().getMutableMap().remove(key);
                    return this;
                }
            }

            @Deprecated
            public Map<String, String> getMutableDetails() {
                return this.internalGetMutableDetails().getMutableMap();
            }

            public RankedItem.Builder putDetails(String key, String value) {
                if (key == null) {
                    throw new NullPointerException();
                } else if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.internalGetMutableDetails().getMutableMap().put(key, value);
                    return this;
                }
            }

            public RankedItem.Builder putAllDetails(Map<String, String> values) {
                this.internalGetMutableDetails().getMutableMap().putAll(values);
                return this;
            }

            public String getName() {
                Object ref = this.name_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.name_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getNameBytes() {
                Object ref = this.name_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.name_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public RankedItem.Builder setName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.name_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public RankedItem.Builder clearName() {
                this.name_ = RankedItem.getDefaultInstance().getName();
                this.onChanged();
                return this;
            }

            public RankedItem.Builder setNameBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    RankedItem.checkByteStringIsUtf8(value);
                    this.name_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public String getRank() {
                Object ref = this.rank_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.rank_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getRankBytes() {
                Object ref = this.rank_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.rank_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public RankedItem.Builder setRank(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.rank_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public RankedItem.Builder clearRank() {
                this.rank_ = RankedItem.getDefaultInstance().getRank();
                this.onChanged();
                return this;
            }

            public RankedItem.Builder setRankBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    RankedItem.checkByteStringIsUtf8(value);
                    this.rank_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public String getId() {
                Object ref = this.id_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.id_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getIdBytes() {
                Object ref = this.id_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.id_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public RankedItem.Builder setId(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.id_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public RankedItem.Builder clearId() {
                this.id_ = RankedItem.getDefaultInstance().getId();
                this.onChanged();
                return this;
            }

            public RankedItem.Builder setIdBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    RankedItem.checkByteStringIsUtf8(value);
                    this.id_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public final RankedItem.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (RankedItem.Builder) super.setUnknownFieldsProto3(unknownFields);
            }

            public final RankedItem.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (RankedItem.Builder) super.mergeUnknownFields(unknownFields);
            }
        }
    }
}
