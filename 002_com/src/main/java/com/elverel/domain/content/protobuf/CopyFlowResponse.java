package com.elverel.domain.content.protobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code com.elverel.domain.content.protobuf.CopyFlowResponse}
 */
public final class CopyFlowResponse extends GeneratedMessageV3 implements CopyFlowResponseOrBuilder {

    private static final long serialVersionUID = 0L;

    //
    // Constructors
    //
    private CopyFlowResponse(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    //An empty constructor
    private CopyFlowResponse() {}



/**
 * Get the unknown fields
  * @return returns unknown fields
 */
    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }



/**
 * Parses a message from the coded input stream
 * @param input - CodedInputStream type
 * @param extensionRegistry - ExtensionRegistryLite type
 * @throws InvalidProtocolBufferException - invalid protocol buffer exception raised
 */
    private CopyFlowResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        //Calling the constructor
        this();
        com.google.protobuf.UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

        try {
            boolean done = false;

            while(!done) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 10 is field 1 with wire type 2 (length-delimited), since (1 << 3) | 2 =
                    // 10. A tag of 0 means the input is exhausted. Any other tag falls through to
                    // the unknown-field handling below.
                    case 10:
                        Flow.Builder subBuilder = null;
                        // When field 1 appears more than once in the input, the later copy is
                        // merged into the earlier one instead of replacing it. An existing flow is
                        // turned into a builder first so the new bytes can be merged on top.
                        if (this.flow_ != null) {
                            subBuilder = this.flow_.toBuilder();
                        }

                        this.flow_ = (Flow)input.readMessage(Flow.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(this.flow_);
                            this.flow_ = subBuilder.buildPartial();
                        }
                        break;
                    default:
                        // A false result ends the loop as if the input were exhausted. Every other
                        // unrecognised tag is kept in unknownFields so it is written back out
                        // unchanged.
                        if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                }
            }
            //Handling Protocol buffer exception
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message goes out with the exception so callers can recover the
            // fields parsed before the error.
            throw e.setUnfinishedMessage(this);
            //Handling IO exception
        } catch (IOException e) {
            // Plain I/O errors are wrapped so this constructor only ever throws
            // InvalidProtocolBufferException. The partial message is still attached.
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
        } finally {
            // This runs even when parsing fails. The unfinished message attached to the exception
            // then still carries every unknown field read so far, and its extensions are frozen.
            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
        }

    }


/**
 * A descriptor for the class 
 * @return returns the message descriptor
 */
    public static final Descriptors.Descriptor getDescriptor() {
        return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_CopyFlowResponse_descriptor;
    }

    @Override
    /**
     * Accessing the field Accessor table for the class
     */
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_CopyFlowResponse_fieldAccessorTable
                .ensureFieldAccessorsInitialized(CopyFlowResponse.class, CopyFlowResponse.Builder.class);
    }

    /**
     * This matches the field number used by the tag 10 case, by writeTo and by getSerializedSize.
     */
    public static final int FLOW_FIELD_NUMBER = 1;
    private Flow flow_;

    /**
     * <code>.com.elverel.domain.content.protobuf.Flow flow = 1;</code>
     */
    @Override
    public boolean hasFlow() {
        return this.flow_ != null;
    }

    /**
     * <code>.com.elverel.domain.content.protobuf.Flow flow = 1;</code>
     */
    @Override
    public Flow getFlow() {
        // An absent flow reads as the default instance rather than null. Use hasFlow to tell the
        // two apart.
        return this.flow_ == null ? Flow.getDefaultInstance() : this.flow_;
    }

    /**
     * <code>.com.elverel.domain.content.protobuf.Flow flow = 1;</code>
     */
    @Override
    public FlowOrBuilder getFlowOrBuilder() {
        return this.getFlow();
    }

    /**
     * -1 means not yet checked, 1 means initialised, 0 means not initialised.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    /**
     * Returns whether the message is initialized
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        } else if (isInitialized == 0) {
            return false;
        } else {
            // The flag starts at -1 and is only ever set to 1. This message therefore always
            // reports itself initialised, and build never throws for it.
            this.memoizedIsInitialized = 1;
            return true;
        }
    }

    @Override
    /**
     * Writes to the output stream
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.flow_ != null) {
            // Field 1 is written before the unknown fields, and getSerializedSize counts the same
            // two parts in the same order.
            output.writeMessage(1, this.getFlow());
        }

        this.unknownFields.writeTo(output);
    }

    @Override
    /**
     * Getting the size of the bytes to be serialized
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        // -1 marks the size as not yet computed. Once stored, the size is never recomputed.
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (this.flow_ != null) {
                // A flow that serialises to 20 bytes costs 22 here: one tag byte, one length byte
                // and the 20 bytes of content. Lengths of 128 or more need a longer length prefix.
                size += CodedOutputStream.computeMessageSize(1, this.getFlow());
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }


/**
 * A check to verify that the two objects are the same
 * @param obj - A generic Object obj
 * @return return if the objects match
 */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof CopyFlowResponse)) {
            // Objects of other types are handed to the base comparison instead of being rejected
            // here.
            return super.equals(obj);
        } else {
            CopyFlowResponse other = (CopyFlowResponse)obj;
            boolean result = true;
            // Presence is compared first, so a message with an empty flow set is not equal to one
            // with no flow.
            result = result && this.hasFlow() == other.hasFlow();
            if (this.hasFlow()) {
                result = result && this.getFlow().equals(other.getFlow());
            }

            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }
    }


/**
 * Logic to compute the hash code
 * @return returns hashcode 
 */
    @Override
    public int hashCode() {
        // A value of 0 means not yet computed. A hash that happens to be exactly 0 is recomputed
        // on every call.
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            int hash = 41;
            // Mixing in the descriptor hash keeps equal-looking messages of different types apart.
            // The field number 1 is folded in only when a flow is present.
            hash = 19 * hash + getDescriptor().hashCode();
            if (this.hasFlow()) {
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getFlow().hashCode();
            }

            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }


/**
 * Byte buffer parse
 * @param data - ByteBuffer of data
 * @return - the parsed CopyFlowResponse
 * @throws InvalidProtocolBufferException - Throwback if the is an invalid buffer
 */
    public static CopyFlowResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (CopyFlowResponse)PARSER.parseFrom(data);
    }


/**
 * Parse the Byte data to a CopyFlowResponse
 * @param data - ByteBuffer of data
 * @param extensionRegistry - ExtensionRegistryLite object
 * @return - the parsed CopyFlowResponse
 * @throws InvalidProtocolBufferException - Exception if there is an invalid Buffer
 */
    public static CopyFlowResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (CopyFlowResponse)PARSER.parseFrom(data, extensionRegistry);
    }

/**
 * ByteString to CopyFlowResponse
 * @param data - ByteString of data
 * @return - the parsed CopyFlowResponse
 * @throws InvalidProtocolBufferException - Exception if the ByteString is invalid
 */
    public static CopyFlowResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (CopyFlowResponse)PARSER.parseFrom(data);
    }


/**
 * Parse the ByteString and ExtensionRegistryLite to a CopyFlowResponse
 * @param data - ByteString of data
 * @param extensionRegistry - ExtensionRegistryLite object
 * @return - the parsed CopyFlowResponse
 * @throws InvalidProtocolBufferException - Exception if ByteString is invalid
 */
    public static CopyFlowResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (CopyFlowResponse)PARSER.parseFrom(data, extensionRegistry);
    }



/**
 * Byte array parser 
 * @param data - Byte array of data
 * @return returns the parsed CopyFlowResponse
 * @throws InvalidProtocolBufferException - Exception thrown if the array is invalid
 */
    public static CopyFlowResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (CopyFlowResponse)PARSER.parseFrom(data);
    }


/**
 * Parser for Buffer and Registry 
 * @param data - Byte array of data
 * @param extensionRegistry - ExtensionRegistryLite object
 * @return - returns the parsed CopyFlowResponse
 * @throws InvalidProtocolBufferException - If there is a invalid Protocol Buffer
 * 
 */
    public static CopyFlowResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (CopyFlowResponse)PARSER.parseFrom(data, extensionRegistry);
    }



/**
 * Parser for an input var
 * @param input - InputStream object
 * @return - returns the parsed CopyFlowResponse
 * @throws IOException - If there is something up with the input
 */
    public static CopyFlowResponse parseFrom(InputStream input) throws IOException {
        // I/O errors from the stream come out as IOException rather than being wrapped as protocol
        // errors.
        return (CopyFlowResponse)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }


/**
 * Parsing the Input Streams 
 * @param input - Input Stream
 * @param extensionRegistry - ExtensionRegistryLite object
 * @return - the parsed CopyFlowResponse
 * @throws IOException IOException if there is a problem in the Input Stream
 */
    public static CopyFlowResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (CopyFlowResponse)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }



/**
 * Parse a length-delimited message from the Input Stream
 * @param input - InputStream object
 * @return - the parsed CopyFlowResponse
 * @throws IOException - If there is an issue with the input 
 */
    public static CopyFlowResponse parseDelimitedFrom(InputStream input) throws IOException {
        // A varint length prefix is read first, and only that many bytes are parsed as the
        // message.
        return (CopyFlowResponse)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }


/**
 * Length-delimited Input Stream parser with an extension registry
 * @param input - InputStream object
 * @param extensionRegistry - ExtensionRegistryLite object
 * @return the parsed CopyFlowResponse
 * @throws IOException - if there is an invalid Extension in the Input Stream
 */
    public static CopyFlowResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (CopyFlowResponse)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }



/**
 * Parse an input Stream from
 * @param input - CodedInputStream object
 * @return - the parsed CopyFlowResponse
 * @throws IOException - if the input Stream is invalid
 */
    public static CopyFlowResponse parseFrom(CodedInputStream input) throws IOException {
        return (CopyFlowResponse)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }


/**
 * Parsing a coded input stream with an extension registry
 * @param input - CodedInputStream object
 * @param extensionRegistry - ExtensionRegistryLite object
 * @return - the parsed CopyFlowResponse
 * @throws IOException - If there is an invalid Register of stream
 */
    public static CopyFlowResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (CopyFlowResponse)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    /**
     * Opens builder for the type
     * @return returns new Builder
     */
    public CopyFlowResponse.Builder newBuilderForType() {
        return newBuilder();
    }


/**
 * Generating a new Builder
 * @return returns new Builder
 */
    public static CopyFlowResponse.Builder newBuilder() {
        // New builders start from the default instance, so they begin with no flow and no unknown
        // fields.
        return DEFAULT_INSTANCE.toBuilder();
    }


/**
 * Creating a new Builder from a copy of the prototype
 * @param prototype - Prototype of CopyFlowResponse
 * @return - Builder
 */
    public static CopyFlowResponse.Builder newBuilder(CopyFlowResponse prototype) {
        // The prototype is merged into a blank builder, so a prototype without a flow leaves the
        // builder without one.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    /**
     * Converting to a builder
     * @return returns an empty builder for the default instance or a builder merged from this message
     */
    public CopyFlowResponse.Builder toBuilder() {
        // The default instance has nothing to copy, so a blank builder is returned without a
        // merge.
        return this == DEFAULT_INSTANCE ? new CopyFlowResponse.Builder() : (new CopyFlowResponse.Builder()).mergeFrom(this);
    }

    @Override
    /**
     * Building a builder for another parent 
     */
    protected CopyFlowResponse.Builder newBuilderForType(BuilderParent parent) {
        // A builder created with a parent reports its changes to that parent, as when this message
        // is edited as a nested field.
        CopyFlowResponse.Builder builder = new CopyFlowResponse.Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code com.elverel.domain.content.protobuf.CopyFlowResponse}
     */
    public static final class Builder extends GeneratedMessageV3.Builder<CopyFlowResponse.Builder> implements CopyFlowResponseOrBuilder {


/**
 * Get the Descriptor for the type
 * @return the message descriptor
 */
        public static final Descriptors.Descriptor getDescriptor() {
            return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_CopyFlowResponse_descriptor;
        }

        @Override
        /**
         * Getting the Field Accessor table 
         */
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_CopyFlowResponse_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(CopyFlowResponse.class, CopyFlowResponse.Builder.class);
        }



        // Construct using com.elverel.domain.content.protobuf.CopyFlowResponse.newBuilder()
        private Builder() {
            this.maybeForceBuilderInitialization();
        }



/**
 * Setting a parent for the Builder
 * @param parent - Builder Parent
 */
        private Builder(BuilderParent parent) {
            super(parent);
            this.maybeForceBuilderInitialization();
        }



        private void maybeForceBuilderInitialization() {
            if (CopyFlowResponse.alwaysUseFieldBuilders) {
            }

        }

        @Override
        /**
         * Clears the builder
         */
        public CopyFlowResponse.Builder clear() {
            super.clear();
            // Both branches drop the stored flow. A field builder that was handed out is detached
            // and no longer feeds this builder.
            if (this.flowBuilder_ == null) {
                this.flow_ = null;
            } else {
                this.flow_ = null;
                this.flowBuilder_ = null;
            }
            return this;
        }

        @Override
        /**
         * Returns the descriptor for the Builder
         */
        public Descriptors.Descriptor getDescriptorForType() {
            return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_CopyFlowResponse_descriptor;
        }

        @Override
        /**
         * Function to get a instance of the default type
         */
        public CopyFlowResponse getDefaultInstanceForType() {
            return CopyFlowResponse.getDefaultInstance();
        }

        @Override
        /**
         * Builds the Response
         */
        public CopyFlowResponse build() {
            CopyFlowResponse result = this.buildPartial();
            // Since isInitialized is always true for this type, this branch returns the result in
            // every case.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        @Override
        /**
         * Builds the messages
         */
        public CopyFlowResponse buildPartial() {
            CopyFlowResponse result = new CopyFlowResponse(this);
            // The built message takes either the stored flow or a fresh build of the field
            // builder. Only one of the two ever holds the value.
            if (this.flowBuilder_ == null) {
                result.flow_ = this.flow_;
            } else {
                result.flow_ = (Flow)this.flowBuilder_.build();
            }

            this.onBuilt();
            return result;
        }

        @Override
        /**
         * Cloning the Builder
         */
        public CopyFlowResponse.Builder clone() {
            // The base clone does the copying. This override only narrows the return type.
            return (CopyFlowResponse.Builder)super.clone();
        }

        @Override
        /**
         * Setting a field for the builder
         */
        public CopyFlowResponse.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (CopyFlowResponse.Builder)super.setField(field, value);
        }

        @Override
        /**
         * Clearing a field for the Builder
         */
        public CopyFlowResponse.Builder clearField(Descriptors.FieldDescriptor field) {
            return (CopyFlowResponse.Builder)super.clearField(field);
        }

        @Override
        /**
         * Clearing the oneof value
         */
        public CopyFlowResponse.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (CopyFlowResponse.Builder)super.clearOneof(oneof);
        }

        @Override
        /**
         * Setting an element of a repeated field
         */
        public CopyFlowResponse.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (CopyFlowResponse.Builder)super.setRepeatedField(field, index, value);
        }

        @Override
        /**
         * Adding an element to a repeated field
         */
        public CopyFlowResponse.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (CopyFlowResponse.Builder)super.addRepeatedField(field, value);
        }



/**
 * Logic to merge proto buffers
 * @param other - message to merge from
 * @return returns this builder
 */
        @Override
        public CopyFlowResponse.Builder mergeFrom(Message other) {
            // Messages of another type are merged by the base class through their descriptors.
            if (other instanceof CopyFlowResponse) {
                return this.mergeFrom((CopyFlowResponse)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }



/**
 * Merges the fields of another CopyFlowResponse into this builder
 * @param other - CopyFlow Response
 * @return returns this builder
 */
        public CopyFlowResponse.Builder mergeFrom(CopyFlowResponse other) {
            // Merging the shared default instance adds nothing, so the merge and the change
            // notification are skipped.
            if (other == CopyFlowResponse.getDefaultInstance()) {
                return this;
            } else {
                if (other.hasFlow()) {
                    // Only a present flow is merged. An absent flow in other leaves this builder's
                    // flow unchanged.
                    this.mergeFlow(other.getFlow());
                }

                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }
        }

        @Override
        /**
         * Logic to continue in the Class
         * @return - returns true
         */
        public final boolean isInitialized() {
            return true;
        }



/**
 * Merging a message parsed from the coded input stream
 * @param input - CodedInputStream object
 * @param extensionRegistry - ExtensionRegistryLite object
 * @return returns the modified builder
 * @throws IOException - if the merge fails
 */
        @Override
        public CopyFlowResponse.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            CopyFlowResponse parsedMessage = null;

            try {
                parsedMessage = (CopyFlowResponse)CopyFlowResponse.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error the fields read before the failure are still merged into this
                // builder by the finally block. The exception is then rethrown as the IOException
                // it wraps, if any.
                parsedMessage = (CopyFlowResponse)e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                // This is null only if parsing threw without an unfinished message. In that case
                // the builder is left untouched.
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        private Flow flow_ = null;
        private SingleFieldBuilderV3<Flow, com.elverel.domain.content.protobuf.Flow.Builder, FlowOrBuilder> flowBuilder_;


/**
 * If the flow exists return true else false
 * @return return true if the flow builder or the flow exists else false
 */
        @Override
        public boolean hasFlow() {
            // A field builder that exists counts as present even if nothing was set on it. So
            // calling getFlowBuilder alone makes hasFlow true and causes the field to be
            // serialised.
            return this.flowBuilder_ != null || this.flow_ != null;
        }



/**
 * Get the flow from a builder 
 * @return returns the default instance or the instance from flowBuilder
 */
        @Override
        public Flow getFlow() {
            if (this.flowBuilder_ == null) {
                return this.flow_ == null ? Flow.getDefaultInstance() : this.flow_;
            } else {
                // Reading through the field builder returns its current message, built from any
                // pending edits.
                return (Flow)this.flowBuilder_.getMessage();
            }
        }



/**
 * Setting the field for the Builder
 * @param value - Flow for CopyFlowResponse
 * @return returns this builder
 */
        public CopyFlowResponse.Builder setFlow(Flow value) {
            if (this.flowBuilder_ == null) {
                // A null flow is rejected here. Absence is expressed only through clearFlow.
                if (value == null) {
                    throw new NullPointerException();
                }

                this.flow_ = value;
                this.onChanged();
            } else {
                // With a field builder active, the value goes through it so any Flow.Builder
                // already handed out sees the change.
                this.flowBuilder_.setMessage(value);
            }

            return this;
        }

        public CopyFlowResponse.Builder setFlow(com.elverel.domain.content.protobuf.Flow.Builder builderForValue) {
            if (this.flowBuilder_ == null) {
                // The given Flow.Builder is built at once. Later edits to that builder do not
                // reach this one.
                this.flow_ = builderForValue.build();
                this.onChanged();
            } else {
                this.flowBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }



/**
 * Merging a flow into the current one
 * @param value - Flow for valid CopyFlowResponse
 * @return returns a builder
 */
        public CopyFlowResponse.Builder mergeFlow(Flow value) {
            if (this.flowBuilder_ == null) {
                if (this.flow_ != null) {
                    // If a flow is already set, the incoming one is merged field by field and the
                    // result replaces flow_. If none is set, the given instance is stored as is.
                    this.flow_ = Flow.newBuilder(this.flow_).mergeFrom(value).buildPartial();
                } else {
                    this.flow_ = value;
                }

                this.onChanged();
            } else {
                // With a field builder active, the merge is applied inside it so handed-out
                // builders stay in step.
                this.flowBuilder_.mergeFrom(value);
            }

            return this;
        }



/**
 * Clearing a flow from the CopyFlowResponse
 * @return returns a builder
 */
        public CopyFlowResponse.Builder clearFlow() {
            // Clearing is the only way to make hasFlow false again once a flow or its field
            // builder exists.
            if (this.flowBuilder_ == null) {
                this.flow_ = null;
                this.onChanged();
            } else {
                this.flow_ = null;
                this.flowBuilder_ = null;
            }

            return this;
        }



/**
 * Gets the builder for the flow from the CopyFlowResponse 
 * @return returns a builder
 */
        public com.elverel.domain.content.protobuf.Flow.Builder getFlowBuilder() {
            // The returned Flow.Builder stays linked to this builder. Edits made through it appear
            // in later getFlow and buildPartial calls.
            this.onChanged();
            return (com.elverel.domain.content.protobuf.Flow.Builder)this.getFlowFieldBuilder().getBuilder();
        }



/**
 * Gets a flow or its builder from the CopyFlowResponse 
 * @return returns the builder or default instance
 */
        @Override
        public FlowOrBuilder getFlowOrBuilder() {
            if (this.flowBuilder_ != null) {
                // This returns the live builder view when one exists, otherwise the stored flow or
                // the default instance.
                return (FlowOrBuilder)this.flowBuilder_.getMessageOrBuilder();
            } else {
                return this.flow_ == null ? Flow.getDefaultInstance() : this.flow_;
            }
        }



/**
 * Gets the flow field builder, creating it if needed
 * @return returns the builder or a new builder
 */
        private SingleFieldBuilderV3<Flow, com.elverel.domain.content.protobuf.Flow.Builder, FlowOrBuilder> getFlowFieldBuilder() {
            if (this.flowBuilder_ == null) {
                // From here on flowBuilder_ is the only holder of the value and flow_ stays null.
                // Every accessor checks flowBuilder_ first for this reason. The current flow, or
                // the default instance, seeds the new field builder.
                this.flowBuilder_ = new SingleFieldBuilderV3(this.getFlow(), this.getParentForChildren(), this.isClean());
                this.flow_ = null;
            }

            return this.flowBuilder_;
        }

        @Override
        /**
         * The function for setting the builder to unknownFields
         * @param unknownFields - UnknownFieldSet for flow builder
         * @return - returns this builder
         */
        public final CopyFlowResponse.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Unknown fields are replaced through the proto3 path of the base builder.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final CopyFlowResponse.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

    }
    /**
     * This shared empty instance backs getDefaultInstance, newBuilder and the mergeFrom shortcut.
     * It must never carry a flow or unknown fields.
     */
    private static final CopyFlowResponse DEFAULT_INSTANCE = new CopyFlowResponse();



/**
 * Returns the default instance
 * @return returns the default instance of DEFAULT_INSTANCE
 */
    public static CopyFlowResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    /**
     * Every static parseFrom and parseDelimitedFrom overload goes through this single parser,
     * which calls the stream constructor above.
     */
    private static final Parser<CopyFlowResponse> PARSER = new AbstractParser<CopyFlowResponse>() {
        @Override
        public CopyFlowResponse parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new CopyFlowResponse(input, extensionRegistry);
        }
    };



/**
 * Getting a parser from the class to parse a CopyFlowResponse 
 * @return returns a CopyFlowResponseType of parser
 */
    public static Parser<CopyFlowResponse> parser() {
        return PARSER;
    }

    @Override
    /**
     * This function is overriding the getParser 
     * @return returns the type of parser
     */
    public Parser<CopyFlowResponse> getParserForType() {
        return PARSER;
    }

    @Override
    /**
     * Gets the DEFAULT_INSTANCE
     * @return returns the DEFAULT_INSTANCE
     */
    public CopyFlowResponse getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
