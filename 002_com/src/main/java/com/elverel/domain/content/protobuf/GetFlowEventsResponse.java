/*
 * Holds one page of a flow-events query result: a repeated list of FlowEvent messages (field 1)
 * and a UTF-8 next-page token (field 2), in protobuf wire format. Parsing goes through the static
 * PARSER, whose parsePartialFrom calls the private stream constructor; that constructor reads tags
 * until the input ends, collects events into a list it seals as unmodifiable, and keeps
 * unrecognised fields so they can be written back out. The nested Builder keeps events either in a
 * plain list guarded by a bit flag or, once a nested builder is asked for, in a
 * RepeatedFieldBuilderV3, and buildPartial hands whichever holds them to a new message. The token
 * is stored as either a String or a ByteString and is converted lazily in both directions, with
 * the converted form cached in the same field.
 */
package com.elverel.domain.content.protobuf;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 * Response to flow events query
 * </pre>
 * <p>
 * Protobuf type {@code com.elverel.domain.content.protobuf.GetFlowEventsResponse}
 */
public  final class GetFlowEventsResponse extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:com.elverel.domain.content.protobuf.GetFlowEventsResponse)
        GetFlowEventsResponseOrBuilder {
    private static final long serialVersionUID = 0L;
    private int bitField0_;

    // Use GetFlowEventsResponse.newBuilder() to construct.
    private GetFlowEventsResponse(GeneratedMessageV3.Builder<?> builder) {
        // Only the field values are left unset here; Builder.buildPartial, the caller in this
        // class, assigns flowEvents_, nextPageToken_ and bitField0_ right after this constructor
        // returns.
        super((GeneratedMessageV3.Builder) builder);
    }

    /**
     * Sets the proto3 defaults, an empty list and an empty token, so a field absent from the input
     * reads as empty rather than null; used both for DEFAULT_INSTANCE and as the first step of the
     * parsing constructor.
     */
    private GetFlowEventsResponse() {
        flowEvents_ = Collections.emptyList();
        nextPageToken_ = "";
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        // Holds any fields whose tags the parser did not recognise; writeTo, getSerializedSize,
        // equals and hashCode all include them, so they survive a parse and re-serialise round
        // trip.
        return this.unknownFields;
    }

    private GetFlowEventsResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Runs the no-argument constructor first so fields that never appear in the input keep
        // their empty defaults.
        this();
        // Bit 0 records whether flowEvents_ has already been replaced by a fresh ArrayList; until
        // then it is the shared immutable empty list, which cannot be added to.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag combines the field number and wire type as (number << 3) | type; readTag
                // returns 0 once the input is exhausted, which ends the loop.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 10 is (1 << 3) | 2, field 1 with the length-delimited wire type; each
                    // occurrence appends one event, so repeated entries accumulate in the order
                    // they appear on the wire.
                    case 10: {
                        // Only the first event swaps the empty list for an ArrayList; later events
                        // reuse it because the bit is then set.
                        if ((mutable_bitField0_ & 0x00000001) != 0x00000001) {
                            flowEvents_ = new ArrayList<FlowEvent>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        flowEvents_.add(
                                input.readMessage(FlowEvent.parser(), extensionRegistry));
                        break;
                    }
                    // Tag 18 is (2 << 3) | 2, field 2 length-delimited; readStringRequireUtf8
                    // throws InvalidProtocolBufferException on malformed UTF-8, and if the field
                    // appears more than once the last value wins.
                    case 18: {
                        String s = input.readStringRequireUtf8();

                        nextPageToken_ = s;
                        break;
                    }
                    // Any other tag, including field 1 or 2 sent with an unexpected wire type, is
                    // stored in unknownFields; when the helper reports that the tag ends the
                    // message, the loop stops.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message to the exception so a caller such as
            // Builder.mergeFrom can still keep the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O errors are wrapped so the constructor only ever throws
            // InvalidProtocolBufferException, with the partial message attached as above.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // The finally block runs on success and on failure, so even an unfinished message ends
            // with an unmodifiable event list and built unknown fields; if no event was read the
            // list is still the shared empty list and needs no wrapper.
            if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                flowEvents_ = Collections.unmodifiableList(flowEvents_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }
    /**
     * The descriptor comes from FlowServiceOuterClass and drives reflection, and it is also mixed
     * into hashCode.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
        return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowEventsResponse_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // The accessor table lets reflective calls such as setField reach this message and its
        // Builder by field descriptor; ensureFieldAccessorsInitialized binds it to both classes on
        // first use.
        return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowEventsResponse_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        GetFlowEventsResponse.class, GetFlowEventsResponse.Builder.class);
    }

    /**
     * Matches the field number in tag 10 and is mixed into hashCode to set this field's
     * contribution apart.
     */
    public static final int FLOW_EVENTS_FIELD_NUMBER = 1;
    /**
     * Once construction finishes, nothing in this class adds to or removes from this list; the
     * getters below return it directly.
     */
    private List<FlowEvent> flowEvents_;

    /**
     * <pre>
     * Flow events
     * </pre>
     *
     * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
     */
    @Override
    public List<FlowEvent> getFlowEventsList() {
        // Returns the stored list itself with no copy, so repeated calls give the same instance.
        return flowEvents_;
    }
    /**
     * <pre>
     * Flow events
     * </pre>
     *
     * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
     */
    @Override
    public List<? extends FlowEventOrBuilder>
    getFlowEventsOrBuilderList() {
        return flowEvents_;
    }
    /**
     * <pre>
     * Flow events
     * </pre>
     *
     * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
     */
    @Override
    public int getFlowEventsCount() {
        return flowEvents_.size();
    }
    /**
     * <pre>
     * Flow events
     * </pre>
     *
     * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
     */
    @Override
    public FlowEvent getFlowEvents(int index) {
        // Indexes straight into the list, so an index outside 0 to count minus 1 throws
        // IndexOutOfBoundsException.
        return flowEvents_.get(index);
    }
    /**
     * <pre>
     * Flow events
     * </pre>
     *
     * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
     */
    @Override
    public FlowEventOrBuilder getFlowEventsOrBuilder(
            int index) {
        return flowEvents_.get(index);
    }

    public static final int NEXT_PAGE_TOKEN_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a ByteString; each getter below may swap in the other form as a
     * cache, and volatile makes that swap visible to other threads reading the same message.
     */
    private volatile Object nextPageToken_;

    /**
     * <pre>
     * Token for the next page
     * </pre>
     *
     * <code>string next_page_token = 2;</code>
     */
    @Override
    public String getNextPageToken() {
        // When the field holds bytes, they are decoded to a String once and the String replaces
        // them, so later calls return it without decoding again.
        Object ref = nextPageToken_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            nextPageToken_ = s;
            return s;
        }
    }
    /**
     * <pre>
     * Token for the next page
     * </pre>
     *
     * <code>string next_page_token = 2;</code>
     */
    @Override
    public ByteString
    getNextPageTokenBytes() {
        // Encodes a String token to UTF-8 once and caches the ByteString; for example the token
        // "abc" becomes 3 bytes, and writeTo and getSerializedSize then reuse them without
        // encoding again.
        Object ref = nextPageToken_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            nextPageToken_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * -1 means not yet checked, 1 means initialized and 0 means not; this message has no required
     * fields, so the check always settles on 1.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Events are written first, in list order, each as a length-delimited field 1 entry, so a
        // parse reads them back in the same order.
        for (int i = 0; i < flowEvents_.size(); i++) {
            output.writeMessage(1, flowEvents_.get(i));
        }
        // An empty token is left out, the proto3 encoding of the default; the check also fills the
        // ByteString cache that writeString then uses.
        if (!getNextPageTokenBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, nextPageToken_);
        }
        // Unrecognised fields are written after the known ones, keeping whatever the parser could
        // not interpret.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed; the result is cached because the message does not change
        // after construction, and the fields counted here must match exactly what writeTo writes.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        for (int i = 0; i < flowEvents_.size(); i++) {
            // Each entry costs a tag byte, a varint length and the event body; for example an
            // event whose body is 5 bytes adds 1 + 1 + 5 = 7, and a token "abc" adds 1 + 1 + 3 =
            // 5, for 12 before unknown fields.
            size += CodedOutputStream
                    .computeMessageSize(1, flowEvents_.get(i));
        }
        if (!getNextPageTokenBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, nextPageToken_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Identity short-circuits; an object of another type is handed to the superclass
        // comparison instead of being rejected outright.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetFlowEventsResponse)) {
            return super.equals(obj);
        }
        GetFlowEventsResponse other = (GetFlowEventsResponse) obj;

        boolean result = true;
        result = result && getFlowEventsList()
                .equals(other.getFlowEventsList());
        // Tokens are compared as decoded Strings, so one message holding a String and another
        // holding the same bytes as a ByteString still compare equal.
        result = result && getNextPageToken()
                .equals(other.getNextPageToken());
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // 0 means not yet computed; if a real hash happens to come out as 0 it is just recomputed
        // on each call, still giving the same value.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // The event list is mixed in only when it is non-empty, while the token is always mixed
        // in; each step multiplies by a different prime before adding the field number or value.
        if (getFlowEventsCount() > 0) {
            hash = (37 * hash) + FLOW_EVENTS_FIELD_NUMBER;
            hash = (53 * hash) + getFlowEventsList().hashCode();
        }
        hash = (37 * hash) + NEXT_PAGE_TOKEN_FIELD_NUMBER;
        hash = (53 * hash) + getNextPageToken().hashCode();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * These overloads all delegate to PARSER; the byte-buffer, ByteString and array forms throw
     * InvalidProtocolBufferException on malformed input.
     */
    public static GetFlowEventsResponse parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static GetFlowEventsResponse parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static GetFlowEventsResponse parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static GetFlowEventsResponse parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static GetFlowEventsResponse parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static GetFlowEventsResponse parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * The InputStream and CodedInputStream forms go through parseWithIOException, which lets an
     * underlying IOException reach the caller as an IOException instead of a parse error.
     */
    public static GetFlowEventsResponse parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static GetFlowEventsResponse parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix before the message, so several messages can follow one another
     * on one stream; it returns null when the stream is already at its end.
     */
    public static GetFlowEventsResponse parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static GetFlowEventsResponse parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static GetFlowEventsResponse parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static GetFlowEventsResponse parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        // Gives a fresh empty builder, not one preloaded with this message's fields; toBuilder
        // does that.
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Calling toBuilder on DEFAULT_INSTANCE takes the cheap branch that creates an empty
        // Builder with no merge.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(GetFlowEventsResponse prototype) {
        // Starts empty and merges the prototype, so the builder begins with the prototype's
        // events, token and unknown fields.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance needs no merge because merging it copies nothing; any other message
        // is merged into a new builder.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent is passed so that a builder nested inside another message's builder can
        // report its changes upward.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * <pre>
     * Response to flow events query
     * </pre>
     *
     * Protobuf type {@code com.elverel.domain.content.protobuf.GetFlowEventsResponse}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:com.elverel.domain.content.protobuf.GetFlowEventsResponse)
            GetFlowEventsResponseOrBuilder {
        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowEventsResponse_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowEventsResponse_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            GetFlowEventsResponse.class, GetFlowEventsResponse.Builder.class);
        }

        // Construct using com.elverel.domain.content.protobuf.GetFlowEventsResponse.newBuilder()
        private Builder() {
            // When the library-wide alwaysUseFieldBuilders flag is set, the repeated-field builder
            // is created right away instead of on first demand.
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getFlowEventsFieldBuilder();
            }
        }
        @Override
        public Builder clear() {
            // Resets every field to its default; in field-builder mode the events are cleared
            // through that builder, which stays in place.
            super.clear();
            if (flowEventsBuilder_ == null) {
                flowEvents_ = Collections.emptyList();
                // Bit 0 is cleared because the list is now the shared empty list, which this
                // builder does not own and must copy before editing.
                bitField0_ = (bitField0_ & ~0x00000001);
            } else {
                flowEventsBuilder_.clear();
            }
            nextPageToken_ = "";

            return this;
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
            return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowEventsResponse_descriptor;
        }

        @Override
        public GetFlowEventsResponse getDefaultInstanceForType() {
            return GetFlowEventsResponse.getDefaultInstance();
        }

        @Override
        public GetFlowEventsResponse build() {
            // Would throw for a message missing required fields, but isInitialized always returns
            // true here, so build behaves like buildPartial.
            GetFlowEventsResponse result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public GetFlowEventsResponse buildPartial() {
            GetFlowEventsResponse result = new GetFlowEventsResponse(this);
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (flowEventsBuilder_ == null) {
                // The owned list is wrapped as unmodifiable and the ownership bit dropped, so a
                // later edit to this builder copies it first instead of changing the list now
                // shared with the built message.
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    flowEvents_ = Collections.unmodifiableList(flowEvents_);
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.flowEvents_ = flowEvents_;
            } else {
                // In field-builder mode the field builder produces the list of built events for
                // the message.
                result.flowEvents_ = flowEventsBuilder_.build();
            }
            // The token is passed on in whichever form it currently has, String or ByteString; the
            // message getters convert it when asked.
            result.nextPageToken_ = nextPageToken_;
            result.bitField0_ = to_bitField0_;
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }
        @Override
        public Builder setField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }
        @Override
        public Builder clearField(
                com.google.protobuf.Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }
        @Override
        public Builder clearOneof(
                com.google.protobuf.Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }
        @Override
        public Builder setRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }
        @Override
        public Builder addRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }
        @Override
        public Builder mergeFrom(Message other) {
            // A message of this exact type takes the field-by-field merge below; any other message
            // goes through the superclass's reflective merge.
            if (other instanceof GetFlowEventsResponse) {
                return mergeFrom((GetFlowEventsResponse)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(GetFlowEventsResponse other) {
            // Merging the default instance changes nothing, so it returns at once without calling
            // onChanged.
            if (other == GetFlowEventsResponse.getDefaultInstance()) return this;
            if (flowEventsBuilder_ == null) {
                if (!other.flowEvents_.isEmpty()) {
                    // An empty builder adopts the other message's list without copying and clears
                    // bit 0; for example merging a message with 3 events shares its list, and a
                    // later addFlowEvents copies those 3 into a new ArrayList before appending.
                    if (flowEvents_.isEmpty()) {
                        flowEvents_ = other.flowEvents_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                    } else {
                        // Otherwise the other message's events are appended after this builder's
                        // own, keeping this builder's events first.
                        ensureFlowEventsIsMutable();
                        flowEvents_.addAll(other.flowEvents_);
                    }
                    onChanged();
                }
            } else {
                if (!other.flowEvents_.isEmpty()) {
                    // An empty field builder is dropped and the other list adopted as in plain
                    // mode, with a new field builder made only when alwaysUseFieldBuilders demands
                    // one.
                    if (flowEventsBuilder_.isEmpty()) {
                        flowEventsBuilder_.dispose();
                        flowEventsBuilder_ = null;
                        flowEvents_ = other.flowEvents_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                        flowEventsBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getFlowEventsFieldBuilder() : null;
                    } else {
                        flowEventsBuilder_.addAllMessages(other.flowEvents_);
                    }
                }
            }
            // A non-empty token in the other message overwrites this one; an empty token is
            // treated as unset and leaves this builder's token alone.
            if (!other.getNextPageToken().isEmpty()) {
                nextPageToken_ = other.nextPageToken_;
                onChanged();
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // With no required fields, the builder always counts as initialized.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            GetFlowEventsResponse parsedMessage = null;
            try {
                // parsePartialFrom skips the initialization check, so the merge below happens even
                // for a message that would fail build.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error the partial message is taken from the exception so the finally
                // block still merges what was read, and unwrapIOException rethrows the original
                // IOException when the error wrapped one.
                parsedMessage = (GetFlowEventsResponse) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        /**
         * Bit 0 set means flowEvents_ is an ArrayList owned by this builder and may be edited in
         * place.
         */
        private int bitField0_;

        /**
         * Starts as the shared immutable empty list and becomes null once the field builder takes
         * over the events.
         */
        private List<FlowEvent> flowEvents_ =
                Collections.emptyList();
        private void ensureFlowEventsIsMutable() {
            // Copy on write: the first edit copies the current list into a new ArrayList and sets
            // bit 0, and later edits reuse that copy until buildPartial hands it off.
            if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                flowEvents_ = new ArrayList<FlowEvent>(flowEvents_);
                bitField0_ |= 0x00000001;
            }
        }

        /**
         * Null until a nested builder is requested or alwaysUseFieldBuilders is set; once created
         * it holds the events and every accessor routes through it.
         */
        private RepeatedFieldBuilderV3<
                FlowEvent, FlowEvent.Builder, FlowEventOrBuilder> flowEventsBuilder_;

        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        @Override
        public List<FlowEvent> getFlowEventsList() {
            if (flowEventsBuilder_ == null) {
                // Returns a read-only view, so callers cannot change the builder's list through
                // it.
                return Collections.unmodifiableList(flowEvents_);
            } else {
                return flowEventsBuilder_.getMessageList();
            }
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        @Override
        public int getFlowEventsCount() {
            if (flowEventsBuilder_ == null) {
                return flowEvents_.size();
            } else {
                return flowEventsBuilder_.getCount();
            }
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        @Override
        public FlowEvent getFlowEvents(int index) {
            if (flowEventsBuilder_ == null) {
                return flowEvents_.get(index);
            } else {
                return flowEventsBuilder_.getMessage(index);
            }
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        public Builder setFlowEvents(
                int index, FlowEvent value) {
            if (flowEventsBuilder_ == null) {
                // Null is rejected before anything is stored; in plain mode the index must already
                // exist, or List.set throws IndexOutOfBoundsException.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureFlowEventsIsMutable();
                flowEvents_.set(index, value);
                onChanged();
            } else {
                flowEventsBuilder_.setMessage(index, value);
            }
            return this;
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        public Builder setFlowEvents(
                int index, FlowEvent.Builder builderForValue) {
            if (flowEventsBuilder_ == null) {
                ensureFlowEventsIsMutable();
                // The passed builder is built at once, so later changes to it do not reach the
                // stored event.
                flowEvents_.set(index, builderForValue.build());
                onChanged();
            } else {
                flowEventsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        public Builder addFlowEvents(FlowEvent value) {
            // Appends at the end after the null check, copying the list first if this builder does
            // not yet own it.
            if (flowEventsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureFlowEventsIsMutable();
                flowEvents_.add(value);
                onChanged();
            } else {
                flowEventsBuilder_.addMessage(value);
            }
            return this;
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        public Builder addFlowEvents(
                int index, FlowEvent value) {
            if (flowEventsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureFlowEventsIsMutable();
                // Inserts at the index and shifts later events up by one; an index from 0 to the
                // current count is accepted.
                flowEvents_.add(index, value);
                onChanged();
            } else {
                flowEventsBuilder_.addMessage(index, value);
            }
            return this;
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        public Builder addFlowEvents(
                FlowEvent.Builder builderForValue) {
            if (flowEventsBuilder_ == null) {
                ensureFlowEventsIsMutable();
                flowEvents_.add(builderForValue.build());
                onChanged();
            } else {
                flowEventsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        public Builder addFlowEvents(
                int index, FlowEvent.Builder builderForValue) {
            if (flowEventsBuilder_ == null) {
                ensureFlowEventsIsMutable();
                flowEvents_.add(index, builderForValue.build());
                onChanged();
            } else {
                flowEventsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        public Builder addAllFlowEvents(
                java.lang.Iterable<? extends FlowEvent> values) {
            if (flowEventsBuilder_ == null) {
                ensureFlowEventsIsMutable();
                // Copies each value from the iterable into the owned list after making sure it is
                // a private copy.
                AbstractMessageLite.Builder.addAll(
                        values, flowEvents_);
                onChanged();
            } else {
                flowEventsBuilder_.addAllMessages(values);
            }
            return this;
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        public Builder clearFlowEvents() {
            if (flowEventsBuilder_ == null) {
                // Swaps in the shared empty list rather than clearing in place, so a list already
                // handed to a built message is left untouched.
                flowEvents_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
            } else {
                flowEventsBuilder_.clear();
            }
            return this;
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        public Builder removeFlowEvents(int index) {
            if (flowEventsBuilder_ == null) {
                ensureFlowEventsIsMutable();
                // Removing shifts every later event down one index; for example removing index 0
                // of three events leaves the old indices 1 and 2 at 0 and 1.
                flowEvents_.remove(index);
                onChanged();
            } else {
                flowEventsBuilder_.remove(index);
            }
            return this;
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        public FlowEvent.Builder getFlowEventsBuilder(
                int index) {
            // Requesting a nested builder switches this builder to field-builder mode for good;
            // edits through the returned builder change that event in place.
            return getFlowEventsFieldBuilder().getBuilder(index);
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        @Override
        public FlowEventOrBuilder getFlowEventsOrBuilder(
                int index) {
            if (flowEventsBuilder_ == null) {
                // In plain mode this returns the stored event itself; in field-builder mode it may
                // return a live nested builder instead.
                return flowEvents_.get(index);  } else {
                return flowEventsBuilder_.getMessageOrBuilder(index);
            }
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        @Override
        public List<? extends FlowEventOrBuilder>
        getFlowEventsOrBuilderList() {
            if (flowEventsBuilder_ != null) {
                return flowEventsBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(flowEvents_);
            }
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        public FlowEvent.Builder addFlowEventsBuilder() {
            // Appends a new default event and returns its builder; the event's final contents are
            // taken when this builder is built.
            return getFlowEventsFieldBuilder().addBuilder(
                    FlowEvent.getDefaultInstance());
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        public FlowEvent.Builder addFlowEventsBuilder(
                int index) {
            return getFlowEventsFieldBuilder().addBuilder(
                    index, FlowEvent.getDefaultInstance());
        }
        /**
         * <pre>
         * Flow events
         * </pre>
         *
         * <code>repeated .com.elverel.domain.content.protobuf.FlowEvent flow_events = 1;</code>
         */
        public List<FlowEvent.Builder>
        getFlowEventsBuilderList() {
            // Returns builders for every event, which also moves the list into field-builder mode.
            return getFlowEventsFieldBuilder().getBuilderList();
        }
        private RepeatedFieldBuilderV3<
                FlowEvent, FlowEvent.Builder, FlowEventOrBuilder>
        getFlowEventsFieldBuilder() {
            if (flowEventsBuilder_ == null) {
                // The field builder receives the current list and whether this builder owns it
                // (bit 0), so it can tell whether it must copy before editing.
                flowEventsBuilder_ = new RepeatedFieldBuilderV3<
                        FlowEvent, FlowEvent.Builder, FlowEventOrBuilder>(
                        flowEvents_,
                        ((bitField0_ & 0x00000001) == 0x00000001),
                        getParentForChildren(),
                        isClean());
                // Setting the list to null leaves the field builder as the only holder of events;
                // every plain-mode path checks flowEventsBuilder_ first.
                flowEvents_ = null;
            }
            return flowEventsBuilder_;
        }

        private Object nextPageToken_ = "";
        /**
         * <pre>
         * Token for the next page
         * </pre>
         *
         * <code>string next_page_token = 2;</code>
         */
        @Override
        public String getNextPageToken() {
            // Same lazy conversion as the message's getter: stored bytes are decoded once and the
            // String replaces them.
            Object ref = nextPageToken_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                nextPageToken_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <pre>
         * Token for the next page
         * </pre>
         *
         * <code>string next_page_token = 2;</code>
         */
        @Override
        public ByteString
        getNextPageTokenBytes() {
            // Encodes a String token to UTF-8 once and keeps the bytes in its place.
            Object ref = nextPageToken_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                nextPageToken_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <pre>
         * Token for the next page
         * </pre>
         *
         * <code>string next_page_token = 2;</code>
         */
        public Builder setNextPageToken(
                String value) {
            // Null is rejected; an empty string is allowed and simply means the field is unset.
            if (value == null) {
                throw new NullPointerException();
            }

            nextPageToken_ = value;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * Token for the next page
         * </pre>
         *
         * <code>string next_page_token = 2;</code>
         */
        public Builder clearNextPageToken() {

            // Resets to the default instance's token, an empty string, which writeTo leaves out.
            nextPageToken_ = getDefaultInstance().getNextPageToken();
            onChanged();
            return this;
        }
        /**
         * <pre>
         * Token for the next page
         * </pre>
         *
         * <code>string next_page_token = 2;</code>
         */
        public Builder setNextPageTokenBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8, so getNextPageToken can always decode the
            // stored value into a proper string.
            checkByteStringIsUtf8(value);

            nextPageToken_ = value;
            onChanged();
            return this;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Hands unknown fields to the superclass's proto3-specific setter rather than the
            // general one.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:com.elverel.domain.content.protobuf.GetFlowEventsResponse)
    }

    // @@protoc_insertion_point(class_scope:com.elverel.domain.content.protobuf.GetFlowEventsResponse)
    private static final GetFlowEventsResponse DEFAULT_INSTANCE;
    static {
        // The shared default holds an empty list and an empty token; newBuilder,
        // getDefaultInstance and the merge shortcut all compare against or start from this one
        // instance.
        DEFAULT_INSTANCE = new GetFlowEventsResponse();
    }

    public static GetFlowEventsResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final Parser<GetFlowEventsResponse>
            PARSER = new AbstractParser<GetFlowEventsResponse>() {
        @Override
        public GetFlowEventsResponse parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each parse builds a new message through the stream constructor; the parseFrom
            // variants on AbstractParser call this and then check initialization, which always
            // passes here.
            return new GetFlowEventsResponse(input, extensionRegistry);
        }
    };

    /**
     * Lets messages that contain this one read it during their own parsing, the same way
     * FlowEvent.parser() is used for tag 10 above.
     */
    public static Parser<GetFlowEventsResponse> parser() {
        return PARSER;
    }

    @Override
    public Parser<GetFlowEventsResponse> getParserForType() {
        return PARSER;
    }

    @Override
    public GetFlowEventsResponse getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
