/*
 * Defines client and server bindings for a gRPC service of 27 unary calls, each taking one
 * protobuf request message and returning one protobuf response message. Every call has one
 * MethodDescriptor constant holding its full name and marshallers. The three client stubs send
 * calls over a Channel using those constants, while a server subclasses FlowServiceImplBase and
 * registers it through bindService. bindService wraps the instance in one MethodHandlers per call,
 * tagged with a METHODID integer whose switch routes each incoming request back to the matching
 * override. Schema suppliers and a lazily built, cached service descriptor link the constants to
 * the protobuf file descriptor.
 */
package com.elverel.domain.content.protobuf;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

/**
 * Holds only static members and nested types; the one piece of mutable static state is the lazily
 * cached serviceDescriptor near the end.
 */
public final class FlowServiceGrpc {

  /**
   * Private so the class cannot be instantiated; callers use the static constants, the stub
   * factories and the nested types directly.
   */
  private FlowServiceGrpc() {}

  /**
   * getServiceDescriptor builds its descriptor under this name, and every full method name below
   * repeats the same text as its prefix. When the descriptor is built, each method's service part
   * must equal this string or gRPC rejects it with an IllegalArgumentException, so both places
   * must change together.
   */
  public static final String SERVICE_NAME = "com.elverel.domain.content.protobuf.FlowService";

  // Static method descriptors that strictly reflect the proto.
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetAllFlowDataIdsRequest,
      GetAllFlowDataIdsResponse> METHOD_GET_ALL_FLOW_DATA_IDS =
      io.grpc.MethodDescriptor.<GetAllFlowDataIdsRequest, GetAllFlowDataIdsResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getAllFlowDataIds"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetAllFlowDataIdsRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetAllFlowDataIdsResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getAllFlowDataIds"))
          .build();
  /**
   * Full name is SERVICE_NAME + "/getAllFlowDataDataIds", joined with a slash by
   * generateFullMethodName; this path is what the server matches an incoming call against. Both
   * marshallers use the message's default instance as a prototype to parse bytes into that type.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetAllFlowDataDataIdsRequest,
      GetAllFlowDataDataIdsResponse> METHOD_GET_ALL_FLOW_DATA_DATA_IDS =
      io.grpc.MethodDescriptor.<GetAllFlowDataDataIdsRequest, GetAllFlowDataDataIdsResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getAllFlowDataDataIds"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetAllFlowDataDataIdsRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetAllFlowDataDataIdsResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getAllFlowDataDataIds"))
          .build();
  /**
   * UNARY means exactly one request and one response per call, which is why every stub method for
   * this descriptor uses the unary helpers (asyncUnaryCall, blockingUnaryCall, futureUnaryCall).
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetAllFlowThumbnailDataIdsRequest,
      GetAllFlowThumbnailDataIdsResponse> METHOD_GET_ALL_FLOW_THUMBNAIL_DATA_IDS =
      io.grpc.MethodDescriptor.<GetAllFlowThumbnailDataIdsRequest, GetAllFlowThumbnailDataIdsResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getAllFlowThumbnailDataIds"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetAllFlowThumbnailDataIdsRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetAllFlowThumbnailDataIdsResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getAllFlowThumbnailDataIds"))
          .build();
  /**
   * The schema supplier receives only the bare method name and later resolves it with a by-name
   * lookup in the protobuf service, so this string must match the method's name in the proto
   * definition or the lookup yields null.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetAllFlowGraphImageDataIdsRequest,
      GetAllFlowGraphImageDataIdsResponse> METHOD_GET_ALL_FLOW_GRAPH_IMAGE_DATA_IDS =
      io.grpc.MethodDescriptor.<GetAllFlowGraphImageDataIdsRequest, GetAllFlowGraphImageDataIdsResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getAllFlowGraphImageDataIds"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetAllFlowGraphImageDataIdsRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetAllFlowGraphImageDataIdsResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getAllFlowGraphImageDataIds"))
          .build();
  /**
   * A client and a server must agree on the "getAllFlowIds" segment of the full name for a call to
   * reach this method; changing it on only one side makes the server answer UNIMPLEMENTED.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetAllFlowIdsRequest,
      GetAllFlowIdsResponse> METHOD_GET_ALL_FLOW_IDS =
      io.grpc.MethodDescriptor.<GetAllFlowIdsRequest, GetAllFlowIdsResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getAllFlowIds"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetAllFlowIdsRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetAllFlowIdsResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getAllFlowIds"))
          .build();
  /**
   * Descriptor for getAllFlowModelDataIds; as with each constant here it is built once during
   * class initialization and then shared, read-only, by all stubs and by the server binding.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetAllFlowModelDataIdsRequest,
      GetAllFlowModelDataIdsResponse> METHOD_GET_ALL_FLOW_MODEL_DATA_IDS =
      io.grpc.MethodDescriptor.<GetAllFlowModelDataIdsRequest, GetAllFlowModelDataIdsResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getAllFlowModelDataIds"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetAllFlowModelDataIdsRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetAllFlowModelDataIdsResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getAllFlowModelDataIds"))
          .build();
  /**
   * Descriptor for getFlowEvents; its request and response marshallers are fixed to
   * GetFlowEventsRequest and GetFlowEventsResponse, so passing any other message type fails at
   * compile time through the generic parameters.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetFlowEventsRequest,
      GetFlowEventsResponse> METHOD_GET_FLOW_EVENTS =
      io.grpc.MethodDescriptor.<GetFlowEventsRequest, GetFlowEventsResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getFlowEvents"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowEventsRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowEventsResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getFlowEvents"))
          .build();
  /**
   * GetFlowRunSpecContextResponse is the response type here and also of the following descriptor,
   * so code that handles this response serves both calls.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetFlowRunSpecContextRequest,
      GetFlowRunSpecContextResponse> METHOD_GET_FLOW_RUN_SPEC_CONTEXT =
      io.grpc.MethodDescriptor.<GetFlowRunSpecContextRequest, GetFlowRunSpecContextResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getFlowRunSpecContext"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowRunSpecContextRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowRunSpecContextResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getFlowRunSpecContext"))
          .build();
  /**
   * Takes GetFlowRunContextRequest but answers with GetFlowRunSpecContextResponse, the same
   * response type as getFlowRunSpecContext. The two calls still have distinct full names and
   * method ids, so the server routes them to separate overrides.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetFlowRunContextRequest,
      GetFlowRunSpecContextResponse> METHOD_GET_FLOW_RUN_CONTEXT =
      io.grpc.MethodDescriptor.<GetFlowRunContextRequest, GetFlowRunSpecContextResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getFlowRunContext"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowRunContextRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowRunSpecContextResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getFlowRunContext"))
          .build();
  /**
   * Descriptor for generateWorkgroupSessionTokenForFlowOwner; the long Java constant name and the
   * method name in the full path are separate strings, and only the path string is seen on the
   * wire.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GenerateWorkgroupSessionTokenForFlowOwnerRequest,
      GenerateWorkgroupSessionTokenForFlowOwnerResponse> METHOD_GENERATE_WORKGROUP_SESSION_TOKEN_FOR_FLOW_OWNER =
      io.grpc.MethodDescriptor.<GenerateWorkgroupSessionTokenForFlowOwnerRequest, GenerateWorkgroupSessionTokenForFlowOwnerResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "generateWorkgroupSessionTokenForFlowOwner"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GenerateWorkgroupSessionTokenForFlowOwnerRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GenerateWorkgroupSessionTokenForFlowOwnerResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("generateWorkgroupSessionTokenForFlowOwner"))
          .build();
  /**
   * Descriptor for getFlowModel; a call arriving at SERVICE_NAME + "/getFlowModel" is dispatched
   * through METHODID_GET_FLOW_MODEL (10) to FlowServiceImplBase.getFlowModel.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetFlowModelRequest,
      GetFlowModelResponse> METHOD_GET_FLOW_MODEL =
      io.grpc.MethodDescriptor.<GetFlowModelRequest, GetFlowModelResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getFlowModel"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowModelRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowModelResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getFlowModel"))
          .build();
  /**
   * Descriptor for requestFlowModel, a distinct call from getFlowModel above, with its own request
   * and response message types.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<RequestFlowModelRequest,
      RequestFlowModelResponse> METHOD_REQUEST_FLOW_MODEL =
      io.grpc.MethodDescriptor.<RequestFlowModelRequest, RequestFlowModelResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "requestFlowModel"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              RequestFlowModelRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              RequestFlowModelResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("requestFlowModel"))
          .build();
  /**
   * Descriptor for getFlowByLuid; the request message type carries whatever lookup key the proto
   * defines, and this constant only fixes how it is serialized and addressed.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetFlowByLuidRequest,
      GetFlowByLuidResponse> METHOD_GET_FLOW_BY_LUID =
      io.grpc.MethodDescriptor.<GetFlowByLuidRequest, GetFlowByLuidResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getFlowByLuid"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowByLuidRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowByLuidResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getFlowByLuid"))
          .build();
  /**
   * Descriptor for setFlowName; like the others it is unary, so the server override must complete
   * the observer exactly once with either a response or an error.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<SetFlowNameRequest,
      SetFlowNameResponse> METHOD_SET_FLOW_NAME =
      io.grpc.MethodDescriptor.<SetFlowNameRequest, SetFlowNameResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "setFlowName"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              SetFlowNameRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              SetFlowNameResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("setFlowName"))
          .build();
  /**
   * Descriptor for getTotalFlowCount; the count travels inside GetTotalFlowCountResponse, not as a
   * bare number, because every call here exchanges protobuf messages.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetTotalFlowCountRequest,
      GetTotalFlowCountResponse> METHOD_GET_TOTAL_FLOW_COUNT =
      io.grpc.MethodDescriptor.<GetTotalFlowCountRequest, GetTotalFlowCountResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getTotalFlowCount"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetTotalFlowCountRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetTotalFlowCountResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getTotalFlowCount"))
          .build();
  /**
   * Descriptor for getFlowOutputSteps, registered both in getServiceDescriptor and in bindService;
   * leaving it out of either one breaks server startup or reflection.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetFlowOutputStepsRequest,
      GetFlowOutputStepsResponse> METHOD_GET_FLOW_OUTPUT_STEPS =
      io.grpc.MethodDescriptor.<GetFlowOutputStepsRequest, GetFlowOutputStepsResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getFlowOutputSteps"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowOutputStepsRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowOutputStepsResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getFlowOutputSteps"))
          .build();
  /**
   * Descriptor for getFlowConnectionsEmbedModeMetadata, the read counterpart paired by name with
   * setFlowConnectionsEmbedMode below.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetFlowConnectionsEmbedModeMetadataRequest,
      GetFlowConnectionsEmbedModeMetadataResponse> METHOD_GET_FLOW_CONNECTIONS_EMBED_MODE_METADATA =
      io.grpc.MethodDescriptor.<GetFlowConnectionsEmbedModeMetadataRequest, GetFlowConnectionsEmbedModeMetadataResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getFlowConnectionsEmbedModeMetadata"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowConnectionsEmbedModeMetadataRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowConnectionsEmbedModeMetadataResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getFlowConnectionsEmbedModeMetadata"))
          .build();
  /**
   * Descriptor for setFlowConnectionsEmbedMode; its request and response types are separate from
   * those of the metadata read above.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<SetFlowConnectionsEmbedModeRequest,
      SetFlowConnectionsEmbedModeResponse> METHOD_SET_FLOW_CONNECTIONS_EMBED_MODE =
      io.grpc.MethodDescriptor.<SetFlowConnectionsEmbedModeRequest, SetFlowConnectionsEmbedModeResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "setFlowConnectionsEmbedMode"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              SetFlowConnectionsEmbedModeRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              SetFlowConnectionsEmbedModeResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("setFlowConnectionsEmbedMode"))
          .build();
  /**
   * Descriptor for getFlowParameters, marshalled with GetFlowParametersRequest and
   * GetFlowParametersResponse default instances.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetFlowParametersRequest,
      GetFlowParametersResponse> METHOD_GET_FLOW_PARAMETERS =
      io.grpc.MethodDescriptor.<GetFlowParametersRequest, GetFlowParametersResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getFlowParameters"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowParametersRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowParametersResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getFlowParameters"))
          .build();
  /**
   * Descriptor for getAllFlowRunAttachments; although the result may hold many items, the call is
   * still unary, so all of them arrive in one response message rather than as a stream.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetAllFlowRunAttachmentsRequest,
      GetAllFlowRunAttachmentsResponse> METHOD_GET_ALL_FLOW_RUN_ATTACHMENTS =
      io.grpc.MethodDescriptor.<GetAllFlowRunAttachmentsRequest, GetAllFlowRunAttachmentsResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getAllFlowRunAttachments"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetAllFlowRunAttachmentsRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetAllFlowRunAttachmentsResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getAllFlowRunAttachments"))
          .build();
  /**
   * Descriptor for getFlowSchema; the schema descriptor supplier set here is the protobuf method
   * metadata, unrelated to the schema the call returns.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetFlowSchemaRequest,
      GetFlowSchemaResponse> METHOD_GET_FLOW_SCHEMA =
      io.grpc.MethodDescriptor.<GetFlowSchemaRequest, GetFlowSchemaResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getFlowSchema"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowSchemaRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowSchemaResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getFlowSchema"))
          .build();
  /**
   * Descriptor for copyFlow, a unary call whose result comes back in one CopyFlowResponse.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<CopyFlowRequest,
      CopyFlowResponse> METHOD_COPY_FLOW =
      io.grpc.MethodDescriptor.<CopyFlowRequest, CopyFlowResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "copyFlow"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              CopyFlowRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              CopyFlowResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("copyFlow"))
          .build();
  /**
   * Descriptor for publishFlow; its position in getServiceDescriptor and bindService follows the
   * same order as the constants, though registration by gRPC does not depend on that order.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<PublishFlowRequest,
      PublishFlowResponse> METHOD_PUBLISH_FLOW =
      io.grpc.MethodDescriptor.<PublishFlowRequest, PublishFlowResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "publishFlow"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              PublishFlowRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              PublishFlowResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("publishFlow"))
          .build();
  /**
   * Descriptor for deleteFlow, the twenty-fourth of the 27 constants and bound to
   * METHODID_DELETE_FLOW (23).
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<DeleteFlowRequest,
      DeleteFlowResponse> METHOD_DELETE_FLOW =
      io.grpc.MethodDescriptor.<DeleteFlowRequest, DeleteFlowResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "deleteFlow"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              DeleteFlowRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              DeleteFlowResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("deleteFlow"))
          .build();
  /**
   * Descriptor for runFlow; together with getFlowRunStatus and cancelFlowRunJob below it forms the
   * last three calls, ids 24 to 26.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<RunFlowRequest,
      RunFlowResponse> METHOD_RUN_FLOW =
      io.grpc.MethodDescriptor.<RunFlowRequest, RunFlowResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "runFlow"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              RunFlowRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              RunFlowResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("runFlow"))
          .build();
  /**
   * Descriptor for getFlowRunStatus, sent and received as single messages like every other call in
   * this service.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetFlowRunStatusRequest,
      GetFlowRunStatusResponse> METHOD_GET_FLOW_RUN_STATUS =
      io.grpc.MethodDescriptor.<GetFlowRunStatusRequest, GetFlowRunStatusResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "getFlowRunStatus"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowRunStatusRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GetFlowRunStatusResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("getFlowRunStatus"))
          .build();
  /**
   * Descriptor for cancelFlowRunJob, the last constant; it is also the last method added in
   * bindService and getServiceDescriptor, and METHODID_CANCEL_FLOW_RUN_JOB (26) is the highest id.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<CancelFlowRunJobRequest,
      CancelFlowRunJobResponse> METHOD_CANCEL_FLOW_RUN_JOB =
      io.grpc.MethodDescriptor.<CancelFlowRunJobRequest, CancelFlowRunJobResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowService", "cancelFlowRunJob"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              CancelFlowRunJobRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              CancelFlowRunJobResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowServiceMethodDescriptorSupplier("cancelFlowRunJob"))
          .build();

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static FlowServiceStub newStub(io.grpc.Channel channel) {
    // The stub starts with default CallOptions; deadlines, compression or credentials are added by
    // the AbstractStub with... methods, which produce new stubs through build rather than changing
    // this one.
    return new FlowServiceStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static FlowServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Each call on the returned stub holds the calling thread until the server answers, and a
    // failed call surfaces as a StatusRuntimeException from blockingUnaryCall.
    return new FlowServiceBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static FlowServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Each call on the returned stub returns a ListenableFuture at once; cancelling that future
    // cancels the underlying call.
    return new FlowServiceFutureStub(channel);
  }

  /**
   * Server base: a service subclasses this, overrides the calls it supports and hands the instance
   * to a gRPC server, which obtains the routing table from bindService. Any call not overridden
   * still answers with an UNIMPLEMENTED status instead of failing to register.
   */
  public static abstract class FlowServiceImplBase implements io.grpc.BindableService {

    /**
     * Default for getAllFlowDataIds; an override should call responseObserver.onNext once and then
     * onCompleted, or call onError, since the client waits for exactly one outcome.
     */
    public void getAllFlowDataIds(GetAllFlowDataIdsRequest request,
        io.grpc.stub.StreamObserver<GetAllFlowDataIdsResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_ALL_FLOW_DATA_IDS, responseObserver);
    }

    /**
     * Default for getAllFlowDataDataIds answers UNIMPLEMENTED using this method's full name from
     * the descriptor.
     */
    public void getAllFlowDataDataIds(GetAllFlowDataDataIdsRequest request,
        io.grpc.stub.StreamObserver<GetAllFlowDataDataIdsResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_ALL_FLOW_DATA_DATA_IDS, responseObserver);
    }

    /**
     * Default for getAllFlowThumbnailDataIds; the request argument is ignored until a subclass
     * overrides this.
     */
    public void getAllFlowThumbnailDataIds(GetAllFlowThumbnailDataIdsRequest request,
        io.grpc.stub.StreamObserver<GetAllFlowThumbnailDataIdsResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_ALL_FLOW_THUMBNAIL_DATA_IDS, responseObserver);
    }

    /**
     * Default for getAllFlowGraphImageDataIds; reached through MethodHandlers case
     * METHODID_GET_ALL_FLOW_GRAPH_IMAGE_DATA_IDS (3).
     */
    public void getAllFlowGraphImageDataIds(GetAllFlowGraphImageDataIdsRequest request,
        io.grpc.stub.StreamObserver<GetAllFlowGraphImageDataIdsResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_ALL_FLOW_GRAPH_IMAGE_DATA_IDS, responseObserver);
    }

    /**
     * Default for getAllFlowIds answers UNIMPLEMENTED; the client then sees that status as an
     * error on its observer, future or blocking call.
     */
    public void getAllFlowIds(GetAllFlowIdsRequest request,
        io.grpc.stub.StreamObserver<GetAllFlowIdsResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_ALL_FLOW_IDS, responseObserver);
    }

    /**
     * Default for getAllFlowModelDataIds, reached through id 5 in the handler switch.
     */
    public void getAllFlowModelDataIds(GetAllFlowModelDataIdsRequest request,
        io.grpc.stub.StreamObserver<GetAllFlowModelDataIdsResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_ALL_FLOW_MODEL_DATA_IDS, responseObserver);
    }

    /**
     * Default for getFlowEvents; overriding it is the only step needed to serve the call, because
     * bindService already registers a handler for it.
     */
    public void getFlowEvents(GetFlowEventsRequest request,
        io.grpc.stub.StreamObserver<GetFlowEventsResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FLOW_EVENTS, responseObserver);
    }

    /**
     * Default for getFlowRunSpecContext; its observer type is shared with getFlowRunContext below.
     */
    public void getFlowRunSpecContext(GetFlowRunSpecContextRequest request,
        io.grpc.stub.StreamObserver<GetFlowRunSpecContextResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FLOW_RUN_SPEC_CONTEXT, responseObserver);
    }

    /**
     * Default for getFlowRunContext; its observer expects GetFlowRunSpecContextResponse even
     * though the request type is GetFlowRunContextRequest, matching METHOD_GET_FLOW_RUN_CONTEXT.
     */
    public void getFlowRunContext(GetFlowRunContextRequest request,
        io.grpc.stub.StreamObserver<GetFlowRunSpecContextResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FLOW_RUN_CONTEXT, responseObserver);
    }

    /**
     * Default for generateWorkgroupSessionTokenForFlowOwner, reached through id 9 in the handler
     * switch.
     */
    public void generateWorkgroupSessionTokenForFlowOwner(GenerateWorkgroupSessionTokenForFlowOwnerRequest request,
        io.grpc.stub.StreamObserver<GenerateWorkgroupSessionTokenForFlowOwnerResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GENERATE_WORKGROUP_SESSION_TOKEN_FOR_FLOW_OWNER, responseObserver);
    }

    /**
     * Default for getFlowModel, reached through id 10.
     */
    public void getFlowModel(GetFlowModelRequest request,
        io.grpc.stub.StreamObserver<GetFlowModelResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FLOW_MODEL, responseObserver);
    }

    /**
     * Default for requestFlowModel, reached through id 11; it is separate from getFlowModel and
     * needs its own override.
     */
    public void requestFlowModel(RequestFlowModelRequest request,
        io.grpc.stub.StreamObserver<RequestFlowModelResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_REQUEST_FLOW_MODEL, responseObserver);
    }

    /**
     * Default for getFlowByLuid, reached through id 12.
     */
    public void getFlowByLuid(GetFlowByLuidRequest request,
        io.grpc.stub.StreamObserver<GetFlowByLuidResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FLOW_BY_LUID, responseObserver);
    }

    /**
     * Default for setFlowName, reached through id 13.
     */
    public void setFlowName(SetFlowNameRequest request,
        io.grpc.stub.StreamObserver<SetFlowNameResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_SET_FLOW_NAME, responseObserver);
    }

    /**
     * Default for getTotalFlowCount, reached through id 14.
     */
    public void getTotalFlowCount(GetTotalFlowCountRequest request,
        io.grpc.stub.StreamObserver<GetTotalFlowCountResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_TOTAL_FLOW_COUNT, responseObserver);
    }

    /**
     * Default for getFlowOutputSteps, reached through id 15.
     */
    public void getFlowOutputSteps(GetFlowOutputStepsRequest request,
        io.grpc.stub.StreamObserver<GetFlowOutputStepsResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FLOW_OUTPUT_STEPS, responseObserver);
    }

    /**
     * Default for getFlowConnectionsEmbedModeMetadata, reached through id 16.
     */
    public void getFlowConnectionsEmbedModeMetadata(GetFlowConnectionsEmbedModeMetadataRequest request,
        io.grpc.stub.StreamObserver<GetFlowConnectionsEmbedModeMetadataResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FLOW_CONNECTIONS_EMBED_MODE_METADATA, responseObserver);
    }

    /**
     * Default for setFlowConnectionsEmbedMode, reached through id 17.
     */
    public void setFlowConnectionsEmbedMode(SetFlowConnectionsEmbedModeRequest request,
        io.grpc.stub.StreamObserver<SetFlowConnectionsEmbedModeResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_SET_FLOW_CONNECTIONS_EMBED_MODE, responseObserver);
    }

    /**
     * Default for getFlowParameters, reached through id 18.
     */
    public void getFlowParameters(GetFlowParametersRequest request,
        io.grpc.stub.StreamObserver<GetFlowParametersResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FLOW_PARAMETERS, responseObserver);
    }

    /**
     * Default for getAllFlowRunAttachments, reached through id 19.
     */
    public void getAllFlowRunAttachments(GetAllFlowRunAttachmentsRequest request,
        io.grpc.stub.StreamObserver<GetAllFlowRunAttachmentsResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_ALL_FLOW_RUN_ATTACHMENTS, responseObserver);
    }

    /**
     * Default for getFlowSchema, reached through id 20.
     */
    public void getFlowSchema(GetFlowSchemaRequest request,
        io.grpc.stub.StreamObserver<GetFlowSchemaResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FLOW_SCHEMA, responseObserver);
    }

    /**
     * Default for copyFlow, reached through id 21.
     */
    public void copyFlow(CopyFlowRequest request,
        io.grpc.stub.StreamObserver<CopyFlowResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_COPY_FLOW, responseObserver);
    }

    /**
     * Default for publishFlow, reached through id 22.
     */
    public void publishFlow(PublishFlowRequest request,
        io.grpc.stub.StreamObserver<PublishFlowResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_PUBLISH_FLOW, responseObserver);
    }

    /**
     * Default for deleteFlow, reached through id 23.
     */
    public void deleteFlow(DeleteFlowRequest request,
        io.grpc.stub.StreamObserver<DeleteFlowResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_DELETE_FLOW, responseObserver);
    }

    /**
     * Default for runFlow, reached through id 24.
     */
    public void runFlow(RunFlowRequest request,
        io.grpc.stub.StreamObserver<RunFlowResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_RUN_FLOW, responseObserver);
    }

    /**
     * Default for getFlowRunStatus, reached through id 25.
     */
    public void getFlowRunStatus(GetFlowRunStatusRequest request,
        io.grpc.stub.StreamObserver<GetFlowRunStatusResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FLOW_RUN_STATUS, responseObserver);
    }

    /**
     * Default for cancelFlowRunJob, reached through id 26, the last case before the switch
     * default.
     */
    public void cancelFlowRunJob(CancelFlowRunJobRequest request,
        io.grpc.stub.StreamObserver<CancelFlowRunJobResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_CANCEL_FLOW_RUN_JOB, responseObserver);
    }

    /**
     * Final so a subclass can override the call handlers but cannot change the registration. When
     * the definition is built, gRPC checks that each method of the service descriptor has exactly
     * one handler and that every added method belongs to this service, throwing if any is missing,
     * duplicated or foreign.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // Each addMethod pairs a descriptor with a MethodHandlers carrying the matching METHODID.
      // The descriptor and id must refer to the same call, because the handler's unchecked casts
      // trust that pairing; for example, METHOD_GET_FLOW_MODEL with METHODID_GET_FLOW_MODEL (10)
      // sends the decoded GetFlowModelRequest to getFlowModel.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            METHOD_GET_ALL_FLOW_DATA_IDS,
            asyncUnaryCall(
              new MethodHandlers<
                GetAllFlowDataIdsRequest,
                GetAllFlowDataIdsResponse>(
                  this, METHODID_GET_ALL_FLOW_DATA_IDS)))
          .addMethod(
            METHOD_GET_ALL_FLOW_DATA_DATA_IDS,
            asyncUnaryCall(
              new MethodHandlers<
                GetAllFlowDataDataIdsRequest,
                GetAllFlowDataDataIdsResponse>(
                  this, METHODID_GET_ALL_FLOW_DATA_DATA_IDS)))
          .addMethod(
            METHOD_GET_ALL_FLOW_THUMBNAIL_DATA_IDS,
            asyncUnaryCall(
              new MethodHandlers<
                GetAllFlowThumbnailDataIdsRequest,
                GetAllFlowThumbnailDataIdsResponse>(
                  this, METHODID_GET_ALL_FLOW_THUMBNAIL_DATA_IDS)))
          .addMethod(
            METHOD_GET_ALL_FLOW_GRAPH_IMAGE_DATA_IDS,
            asyncUnaryCall(
              new MethodHandlers<
                GetAllFlowGraphImageDataIdsRequest,
                GetAllFlowGraphImageDataIdsResponse>(
                  this, METHODID_GET_ALL_FLOW_GRAPH_IMAGE_DATA_IDS)))
          .addMethod(
            METHOD_GET_ALL_FLOW_IDS,
            asyncUnaryCall(
              new MethodHandlers<
                GetAllFlowIdsRequest,
                GetAllFlowIdsResponse>(
                  this, METHODID_GET_ALL_FLOW_IDS)))
          .addMethod(
            METHOD_GET_ALL_FLOW_MODEL_DATA_IDS,
            asyncUnaryCall(
              new MethodHandlers<
                GetAllFlowModelDataIdsRequest,
                GetAllFlowModelDataIdsResponse>(
                  this, METHODID_GET_ALL_FLOW_MODEL_DATA_IDS)))
          .addMethod(
            METHOD_GET_FLOW_EVENTS,
            asyncUnaryCall(
              new MethodHandlers<
                GetFlowEventsRequest,
                GetFlowEventsResponse>(
                  this, METHODID_GET_FLOW_EVENTS)))
          .addMethod(
            METHOD_GET_FLOW_RUN_SPEC_CONTEXT,
            asyncUnaryCall(
              new MethodHandlers<
                GetFlowRunSpecContextRequest,
                GetFlowRunSpecContextResponse>(
                  this, METHODID_GET_FLOW_RUN_SPEC_CONTEXT)))
          .addMethod(
            METHOD_GET_FLOW_RUN_CONTEXT,
            asyncUnaryCall(
              new MethodHandlers<
                GetFlowRunContextRequest,
                GetFlowRunSpecContextResponse>(
                  this, METHODID_GET_FLOW_RUN_CONTEXT)))
          .addMethod(
            METHOD_GENERATE_WORKGROUP_SESSION_TOKEN_FOR_FLOW_OWNER,
            asyncUnaryCall(
              new MethodHandlers<
                GenerateWorkgroupSessionTokenForFlowOwnerRequest,
                GenerateWorkgroupSessionTokenForFlowOwnerResponse>(
                  this, METHODID_GENERATE_WORKGROUP_SESSION_TOKEN_FOR_FLOW_OWNER)))
          .addMethod(
            METHOD_GET_FLOW_MODEL,
            asyncUnaryCall(
              new MethodHandlers<
                GetFlowModelRequest,
                GetFlowModelResponse>(
                  this, METHODID_GET_FLOW_MODEL)))
          .addMethod(
            METHOD_REQUEST_FLOW_MODEL,
            asyncUnaryCall(
              new MethodHandlers<
                RequestFlowModelRequest,
                RequestFlowModelResponse>(
                  this, METHODID_REQUEST_FLOW_MODEL)))
          .addMethod(
            METHOD_GET_FLOW_BY_LUID,
            asyncUnaryCall(
              new MethodHandlers<
                GetFlowByLuidRequest,
                GetFlowByLuidResponse>(
                  this, METHODID_GET_FLOW_BY_LUID)))
          .addMethod(
            METHOD_SET_FLOW_NAME,
            asyncUnaryCall(
              new MethodHandlers<
                SetFlowNameRequest,
                SetFlowNameResponse>(
                  this, METHODID_SET_FLOW_NAME)))
          .addMethod(
            METHOD_GET_TOTAL_FLOW_COUNT,
            asyncUnaryCall(
              new MethodHandlers<
                GetTotalFlowCountRequest,
                GetTotalFlowCountResponse>(
                  this, METHODID_GET_TOTAL_FLOW_COUNT)))
          .addMethod(
            METHOD_GET_FLOW_OUTPUT_STEPS,
            asyncUnaryCall(
              new MethodHandlers<
                GetFlowOutputStepsRequest,
                GetFlowOutputStepsResponse>(
                  this, METHODID_GET_FLOW_OUTPUT_STEPS)))
          .addMethod(
            METHOD_GET_FLOW_CONNECTIONS_EMBED_MODE_METADATA,
            asyncUnaryCall(
              new MethodHandlers<
                GetFlowConnectionsEmbedModeMetadataRequest,
                GetFlowConnectionsEmbedModeMetadataResponse>(
                  this, METHODID_GET_FLOW_CONNECTIONS_EMBED_MODE_METADATA)))
          .addMethod(
            METHOD_SET_FLOW_CONNECTIONS_EMBED_MODE,
            asyncUnaryCall(
              new MethodHandlers<
                SetFlowConnectionsEmbedModeRequest,
                SetFlowConnectionsEmbedModeResponse>(
                  this, METHODID_SET_FLOW_CONNECTIONS_EMBED_MODE)))
          .addMethod(
            METHOD_GET_FLOW_PARAMETERS,
            asyncUnaryCall(
              new MethodHandlers<
                GetFlowParametersRequest,
                GetFlowParametersResponse>(
                  this, METHODID_GET_FLOW_PARAMETERS)))
          .addMethod(
            METHOD_GET_ALL_FLOW_RUN_ATTACHMENTS,
            asyncUnaryCall(
              new MethodHandlers<
                GetAllFlowRunAttachmentsRequest,
                GetAllFlowRunAttachmentsResponse>(
                  this, METHODID_GET_ALL_FLOW_RUN_ATTACHMENTS)))
          .addMethod(
            METHOD_GET_FLOW_SCHEMA,
            asyncUnaryCall(
              new MethodHandlers<
                GetFlowSchemaRequest,
                GetFlowSchemaResponse>(
                  this, METHODID_GET_FLOW_SCHEMA)))
          .addMethod(
            METHOD_COPY_FLOW,
            asyncUnaryCall(
              new MethodHandlers<
                CopyFlowRequest,
                CopyFlowResponse>(
                  this, METHODID_COPY_FLOW)))
          .addMethod(
            METHOD_PUBLISH_FLOW,
            asyncUnaryCall(
              new MethodHandlers<
                PublishFlowRequest,
                PublishFlowResponse>(
                  this, METHODID_PUBLISH_FLOW)))
          .addMethod(
            METHOD_DELETE_FLOW,
            asyncUnaryCall(
              new MethodHandlers<
                DeleteFlowRequest,
                DeleteFlowResponse>(
                  this, METHODID_DELETE_FLOW)))
          .addMethod(
            METHOD_RUN_FLOW,
            asyncUnaryCall(
              new MethodHandlers<
                RunFlowRequest,
                RunFlowResponse>(
                  this, METHODID_RUN_FLOW)))
          .addMethod(
            METHOD_GET_FLOW_RUN_STATUS,
            asyncUnaryCall(
              new MethodHandlers<
                GetFlowRunStatusRequest,
                GetFlowRunStatusResponse>(
                  this, METHODID_GET_FLOW_RUN_STATUS)))
          .addMethod(
            METHOD_CANCEL_FLOW_RUN_JOB,
            asyncUnaryCall(
              new MethodHandlers<
                CancelFlowRunJobRequest,
                CancelFlowRunJobResponse>(
                  this, METHODID_CANCEL_FLOW_RUN_JOB)))
          .build();
    }
  }

  /**
   * Asynchronous client stub: each method returns at once and reports the single response, or the
   * failure, to the given StreamObserver on a gRPC thread.
   */
  public static final class FlowServiceStub extends io.grpc.stub.AbstractStub<FlowServiceStub> {
    /**
     * Used by newStub; AbstractStub fills in default CallOptions.
     */
    private FlowServiceStub(io.grpc.Channel channel) {
      super(channel);
    }

    /**
     * Used only by build, so that derived stubs keep the channel and carry the adjusted options.
     */
    private FlowServiceStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this whenever a with... method derives a new stub; returning this
     * concrete type keeps the derived stub's methods available.
     */
    @java.lang.Override
    protected FlowServiceStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new FlowServiceStub(channel, callOptions);
    }

    /**
     * Creates a new ClientCall from the current channel and options, sends the request,
     * half-closes, and then delivers onNext followed by onCompleted, or onError, to
     * responseObserver.
     */
    public void getAllFlowDataIds(GetAllFlowDataIdsRequest request,
        io.grpc.stub.StreamObserver<GetAllFlowDataIdsResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_ALL_FLOW_DATA_IDS, getCallOptions()), request, responseObserver);
    }

    /**
     * Each invocation makes a fresh call object, so one stub can be used for many concurrent
     * calls; the observer must be ready for callbacks from another thread.
     */
    public void getAllFlowDataDataIds(GetAllFlowDataDataIdsRequest request,
        io.grpc.stub.StreamObserver<GetAllFlowDataDataIdsResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_ALL_FLOW_DATA_DATA_IDS, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getAllFlowThumbnailDataIds; options such as a deadline come from getCallOptions, fixed
     * when this stub was built.
     */
    public void getAllFlowThumbnailDataIds(GetAllFlowThumbnailDataIdsRequest request,
        io.grpc.stub.StreamObserver<GetAllFlowThumbnailDataIdsResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_ALL_FLOW_THUMBNAIL_DATA_IDS, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getAllFlowGraphImageDataIds; the response arrives only through the observer, not as a
     * return value.
     */
    public void getAllFlowGraphImageDataIds(GetAllFlowGraphImageDataIdsRequest request,
        io.grpc.stub.StreamObserver<GetAllFlowGraphImageDataIdsResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_ALL_FLOW_GRAPH_IMAGE_DATA_IDS, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getAllFlowIds; a server that leaves the call unimplemented makes this observer receive
     * onError with UNIMPLEMENTED status.
     */
    public void getAllFlowIds(GetAllFlowIdsRequest request,
        io.grpc.stub.StreamObserver<GetAllFlowIdsResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_ALL_FLOW_IDS, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getAllFlowModelDataIds through METHOD_GET_ALL_FLOW_MODEL_DATA_IDS.
     */
    public void getAllFlowModelDataIds(GetAllFlowModelDataIdsRequest request,
        io.grpc.stub.StreamObserver<GetAllFlowModelDataIdsResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_ALL_FLOW_MODEL_DATA_IDS, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getFlowEvents through METHOD_GET_FLOW_EVENTS.
     */
    public void getFlowEvents(GetFlowEventsRequest request,
        io.grpc.stub.StreamObserver<GetFlowEventsResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_EVENTS, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getFlowRunSpecContext; the observer type is the same as for getFlowRunContext below.
     */
    public void getFlowRunSpecContext(GetFlowRunSpecContextRequest request,
        io.grpc.stub.StreamObserver<GetFlowRunSpecContextResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_RUN_SPEC_CONTEXT, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getFlowRunContext; the observer receives GetFlowRunSpecContextResponse because that is
     * the response type of METHOD_GET_FLOW_RUN_CONTEXT.
     */
    public void getFlowRunContext(GetFlowRunContextRequest request,
        io.grpc.stub.StreamObserver<GetFlowRunSpecContextResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_RUN_CONTEXT, getCallOptions()), request, responseObserver);
    }

    /**
     * Async generateWorkgroupSessionTokenForFlowOwner through its descriptor constant.
     */
    public void generateWorkgroupSessionTokenForFlowOwner(GenerateWorkgroupSessionTokenForFlowOwnerRequest request,
        io.grpc.stub.StreamObserver<GenerateWorkgroupSessionTokenForFlowOwnerResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GENERATE_WORKGROUP_SESSION_TOKEN_FOR_FLOW_OWNER, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getFlowModel through METHOD_GET_FLOW_MODEL.
     */
    public void getFlowModel(GetFlowModelRequest request,
        io.grpc.stub.StreamObserver<GetFlowModelResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_MODEL, getCallOptions()), request, responseObserver);
    }

    /**
     * Async requestFlowModel through METHOD_REQUEST_FLOW_MODEL.
     */
    public void requestFlowModel(RequestFlowModelRequest request,
        io.grpc.stub.StreamObserver<RequestFlowModelResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_REQUEST_FLOW_MODEL, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getFlowByLuid through METHOD_GET_FLOW_BY_LUID.
     */
    public void getFlowByLuid(GetFlowByLuidRequest request,
        io.grpc.stub.StreamObserver<GetFlowByLuidResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_BY_LUID, getCallOptions()), request, responseObserver);
    }

    /**
     * Async setFlowName through METHOD_SET_FLOW_NAME.
     */
    public void setFlowName(SetFlowNameRequest request,
        io.grpc.stub.StreamObserver<SetFlowNameResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_SET_FLOW_NAME, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getTotalFlowCount through METHOD_GET_TOTAL_FLOW_COUNT.
     */
    public void getTotalFlowCount(GetTotalFlowCountRequest request,
        io.grpc.stub.StreamObserver<GetTotalFlowCountResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_TOTAL_FLOW_COUNT, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getFlowOutputSteps through METHOD_GET_FLOW_OUTPUT_STEPS.
     */
    public void getFlowOutputSteps(GetFlowOutputStepsRequest request,
        io.grpc.stub.StreamObserver<GetFlowOutputStepsResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_OUTPUT_STEPS, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getFlowConnectionsEmbedModeMetadata through its descriptor constant.
     */
    public void getFlowConnectionsEmbedModeMetadata(GetFlowConnectionsEmbedModeMetadataRequest request,
        io.grpc.stub.StreamObserver<GetFlowConnectionsEmbedModeMetadataResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_CONNECTIONS_EMBED_MODE_METADATA, getCallOptions()), request, responseObserver);
    }

    /**
     * Async setFlowConnectionsEmbedMode through its descriptor constant.
     */
    public void setFlowConnectionsEmbedMode(SetFlowConnectionsEmbedModeRequest request,
        io.grpc.stub.StreamObserver<SetFlowConnectionsEmbedModeResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_SET_FLOW_CONNECTIONS_EMBED_MODE, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getFlowParameters through METHOD_GET_FLOW_PARAMETERS.
     */
    public void getFlowParameters(GetFlowParametersRequest request,
        io.grpc.stub.StreamObserver<GetFlowParametersResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_PARAMETERS, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getAllFlowRunAttachments; all attachments arrive in the one response passed to onNext.
     */
    public void getAllFlowRunAttachments(GetAllFlowRunAttachmentsRequest request,
        io.grpc.stub.StreamObserver<GetAllFlowRunAttachmentsResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_ALL_FLOW_RUN_ATTACHMENTS, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getFlowSchema through METHOD_GET_FLOW_SCHEMA.
     */
    public void getFlowSchema(GetFlowSchemaRequest request,
        io.grpc.stub.StreamObserver<GetFlowSchemaResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_SCHEMA, getCallOptions()), request, responseObserver);
    }

    /**
     * Async copyFlow through METHOD_COPY_FLOW.
     */
    public void copyFlow(CopyFlowRequest request,
        io.grpc.stub.StreamObserver<CopyFlowResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_COPY_FLOW, getCallOptions()), request, responseObserver);
    }

    /**
     * Async publishFlow through METHOD_PUBLISH_FLOW.
     */
    public void publishFlow(PublishFlowRequest request,
        io.grpc.stub.StreamObserver<PublishFlowResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_PUBLISH_FLOW, getCallOptions()), request, responseObserver);
    }

    /**
     * Async deleteFlow through METHOD_DELETE_FLOW.
     */
    public void deleteFlow(DeleteFlowRequest request,
        io.grpc.stub.StreamObserver<DeleteFlowResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_DELETE_FLOW, getCallOptions()), request, responseObserver);
    }

    /**
     * Async runFlow through METHOD_RUN_FLOW.
     */
    public void runFlow(RunFlowRequest request,
        io.grpc.stub.StreamObserver<RunFlowResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_RUN_FLOW, getCallOptions()), request, responseObserver);
    }

    /**
     * Async getFlowRunStatus through METHOD_GET_FLOW_RUN_STATUS.
     */
    public void getFlowRunStatus(GetFlowRunStatusRequest request,
        io.grpc.stub.StreamObserver<GetFlowRunStatusResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_RUN_STATUS, getCallOptions()), request, responseObserver);
    }

    /**
     * Async cancelFlowRunJob through METHOD_CANCEL_FLOW_RUN_JOB, the last of the 27 async methods.
     */
    public void cancelFlowRunJob(CancelFlowRunJobRequest request,
        io.grpc.stub.StreamObserver<CancelFlowRunJobResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_CANCEL_FLOW_RUN_JOB, getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking client stub: each method waits for the single response and returns it directly,
   * turning a failed call into a StatusRuntimeException.
   */
  public static final class FlowServiceBlockingStub extends io.grpc.stub.AbstractStub<FlowServiceBlockingStub> {
    /**
     * Used by newBlockingStub with default call options.
     */
    private FlowServiceBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    /**
     * Used only by build when a derived stub is made.
     */
    private FlowServiceBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Lets with... methods such as a deadline setter return a FlowServiceBlockingStub that still
     * has the blocking methods.
     */
    @java.lang.Override
    protected FlowServiceBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new FlowServiceBlockingStub(channel, callOptions);
    }

    /**
     * blockingUnaryCall starts the call on getChannel with the stub's options and waits for
     * completion; with a deadline set, an expired wait ends with DEADLINE_EXCEEDED raised as
     * StatusRuntimeException.
     */
    public GetAllFlowDataIdsResponse getAllFlowDataIds(GetAllFlowDataIdsRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_ALL_FLOW_DATA_IDS, getCallOptions(), request);
    }

    /**
     * Blocking getAllFlowDataDataIds; the caller's thread is held for the whole round trip, so
     * calling it from an event loop thread stalls that loop.
     */
    public GetAllFlowDataDataIdsResponse getAllFlowDataDataIds(GetAllFlowDataDataIdsRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_ALL_FLOW_DATA_DATA_IDS, getCallOptions(), request);
    }

    /**
     * Blocking getAllFlowThumbnailDataIds through METHOD_GET_ALL_FLOW_THUMBNAIL_DATA_IDS.
     */
    public GetAllFlowThumbnailDataIdsResponse getAllFlowThumbnailDataIds(GetAllFlowThumbnailDataIdsRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_ALL_FLOW_THUMBNAIL_DATA_IDS, getCallOptions(), request);
    }

    /**
     * Blocking getAllFlowGraphImageDataIds through its descriptor constant.
     */
    public GetAllFlowGraphImageDataIdsResponse getAllFlowGraphImageDataIds(GetAllFlowGraphImageDataIdsRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_ALL_FLOW_GRAPH_IMAGE_DATA_IDS, getCallOptions(), request);
    }

    /**
     * Blocking getAllFlowIds through METHOD_GET_ALL_FLOW_IDS.
     */
    public GetAllFlowIdsResponse getAllFlowIds(GetAllFlowIdsRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_ALL_FLOW_IDS, getCallOptions(), request);
    }

    /**
     * Blocking getAllFlowModelDataIds through its descriptor constant.
     */
    public GetAllFlowModelDataIdsResponse getAllFlowModelDataIds(GetAllFlowModelDataIdsRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_ALL_FLOW_MODEL_DATA_IDS, getCallOptions(), request);
    }

    /**
     * Blocking getFlowEvents through METHOD_GET_FLOW_EVENTS.
     */
    public GetFlowEventsResponse getFlowEvents(GetFlowEventsRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FLOW_EVENTS, getCallOptions(), request);
    }

    /**
     * Blocking getFlowRunSpecContext; returns the same response type as getFlowRunContext below.
     */
    public GetFlowRunSpecContextResponse getFlowRunSpecContext(GetFlowRunSpecContextRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FLOW_RUN_SPEC_CONTEXT, getCallOptions(), request);
    }

    /**
     * Blocking getFlowRunContext, returning GetFlowRunSpecContextResponse as fixed by
     * METHOD_GET_FLOW_RUN_CONTEXT.
     */
    public GetFlowRunSpecContextResponse getFlowRunContext(GetFlowRunContextRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FLOW_RUN_CONTEXT, getCallOptions(), request);
    }

    /**
     * Blocking generateWorkgroupSessionTokenForFlowOwner through its descriptor constant.
     */
    public GenerateWorkgroupSessionTokenForFlowOwnerResponse generateWorkgroupSessionTokenForFlowOwner(GenerateWorkgroupSessionTokenForFlowOwnerRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GENERATE_WORKGROUP_SESSION_TOKEN_FOR_FLOW_OWNER, getCallOptions(), request);
    }

    /**
     * Blocking getFlowModel through METHOD_GET_FLOW_MODEL.
     */
    public GetFlowModelResponse getFlowModel(GetFlowModelRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FLOW_MODEL, getCallOptions(), request);
    }

    /**
     * Blocking requestFlowModel through METHOD_REQUEST_FLOW_MODEL.
     */
    public RequestFlowModelResponse requestFlowModel(RequestFlowModelRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_REQUEST_FLOW_MODEL, getCallOptions(), request);
    }

    /**
     * Blocking getFlowByLuid through METHOD_GET_FLOW_BY_LUID.
     */
    public GetFlowByLuidResponse getFlowByLuid(GetFlowByLuidRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FLOW_BY_LUID, getCallOptions(), request);
    }

    /**
     * Blocking setFlowName through METHOD_SET_FLOW_NAME.
     */
    public SetFlowNameResponse setFlowName(SetFlowNameRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_SET_FLOW_NAME, getCallOptions(), request);
    }

    /**
     * Blocking getTotalFlowCount through METHOD_GET_TOTAL_FLOW_COUNT.
     */
    public GetTotalFlowCountResponse getTotalFlowCount(GetTotalFlowCountRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_TOTAL_FLOW_COUNT, getCallOptions(), request);
    }

    /**
     * Blocking getFlowOutputSteps through METHOD_GET_FLOW_OUTPUT_STEPS.
     */
    public GetFlowOutputStepsResponse getFlowOutputSteps(GetFlowOutputStepsRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FLOW_OUTPUT_STEPS, getCallOptions(), request);
    }

    /**
     * Blocking getFlowConnectionsEmbedModeMetadata through its descriptor constant.
     */
    public GetFlowConnectionsEmbedModeMetadataResponse getFlowConnectionsEmbedModeMetadata(GetFlowConnectionsEmbedModeMetadataRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FLOW_CONNECTIONS_EMBED_MODE_METADATA, getCallOptions(), request);
    }

    /**
     * Blocking setFlowConnectionsEmbedMode through its descriptor constant.
     */
    public SetFlowConnectionsEmbedModeResponse setFlowConnectionsEmbedMode(SetFlowConnectionsEmbedModeRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_SET_FLOW_CONNECTIONS_EMBED_MODE, getCallOptions(), request);
    }

    /**
     * Blocking getFlowParameters through METHOD_GET_FLOW_PARAMETERS.
     */
    public GetFlowParametersResponse getFlowParameters(GetFlowParametersRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FLOW_PARAMETERS, getCallOptions(), request);
    }

    /**
     * Blocking getAllFlowRunAttachments through its descriptor constant.
     */
    public GetAllFlowRunAttachmentsResponse getAllFlowRunAttachments(GetAllFlowRunAttachmentsRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_ALL_FLOW_RUN_ATTACHMENTS, getCallOptions(), request);
    }

    /**
     * Blocking getFlowSchema through METHOD_GET_FLOW_SCHEMA.
     */
    public GetFlowSchemaResponse getFlowSchema(GetFlowSchemaRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FLOW_SCHEMA, getCallOptions(), request);
    }

    /**
     * Blocking copyFlow through METHOD_COPY_FLOW.
     */
    public CopyFlowResponse copyFlow(CopyFlowRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_COPY_FLOW, getCallOptions(), request);
    }

    /**
     * Blocking publishFlow through METHOD_PUBLISH_FLOW.
     */
    public PublishFlowResponse publishFlow(PublishFlowRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_PUBLISH_FLOW, getCallOptions(), request);
    }

    /**
     * Blocking deleteFlow through METHOD_DELETE_FLOW.
     */
    public DeleteFlowResponse deleteFlow(DeleteFlowRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_DELETE_FLOW, getCallOptions(), request);
    }

    /**
     * Blocking runFlow through METHOD_RUN_FLOW.
     */
    public RunFlowResponse runFlow(RunFlowRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_RUN_FLOW, getCallOptions(), request);
    }

    /**
     * Blocking getFlowRunStatus through METHOD_GET_FLOW_RUN_STATUS.
     */
    public GetFlowRunStatusResponse getFlowRunStatus(GetFlowRunStatusRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FLOW_RUN_STATUS, getCallOptions(), request);
    }

    /**
     * Blocking cancelFlowRunJob through METHOD_CANCEL_FLOW_RUN_JOB.
     */
    public CancelFlowRunJobResponse cancelFlowRunJob(CancelFlowRunJobRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_CANCEL_FLOW_RUN_JOB, getCallOptions(), request);
    }
  }

  /**
   * Future client stub: each method returns a Guava ListenableFuture that completes with the
   * response or fails with the call's status exception.
   */
  public static final class FlowServiceFutureStub extends io.grpc.stub.AbstractStub<FlowServiceFutureStub> {
    /**
     * Used by newFutureStub with default call options.
     */
    private FlowServiceFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    /**
     * Used only by build when a derived stub is made.
     */
    private FlowServiceFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Keeps the future-returning methods available on stubs derived through with... methods.
     */
    @java.lang.Override
    protected FlowServiceFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new FlowServiceFutureStub(channel, callOptions);
    }

    /**
     * futureUnaryCall sends the request on a new call and returns a future at once; cancelling the
     * future cancels the call, and a non-OK status completes it exceptionally.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetAllFlowDataIdsResponse> getAllFlowDataIds(
        GetAllFlowDataIdsRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_ALL_FLOW_DATA_IDS, getCallOptions()), request);
    }

    /**
     * Future getAllFlowDataDataIds; listeners added to the returned future run when the single
     * response or the failure arrives.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetAllFlowDataDataIdsResponse> getAllFlowDataDataIds(
        GetAllFlowDataDataIdsRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_ALL_FLOW_DATA_DATA_IDS, getCallOptions()), request);
    }

    /**
     * Future getAllFlowThumbnailDataIds through its descriptor constant.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetAllFlowThumbnailDataIdsResponse> getAllFlowThumbnailDataIds(
        GetAllFlowThumbnailDataIdsRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_ALL_FLOW_THUMBNAIL_DATA_IDS, getCallOptions()), request);
    }

    /**
     * Future getAllFlowGraphImageDataIds through its descriptor constant.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetAllFlowGraphImageDataIdsResponse> getAllFlowGraphImageDataIds(
        GetAllFlowGraphImageDataIdsRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_ALL_FLOW_GRAPH_IMAGE_DATA_IDS, getCallOptions()), request);
    }

    /**
     * Future getAllFlowIds through METHOD_GET_ALL_FLOW_IDS.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetAllFlowIdsResponse> getAllFlowIds(
        GetAllFlowIdsRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_ALL_FLOW_IDS, getCallOptions()), request);
    }

    /**
     * Future getAllFlowModelDataIds through its descriptor constant.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetAllFlowModelDataIdsResponse> getAllFlowModelDataIds(
        GetAllFlowModelDataIdsRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_ALL_FLOW_MODEL_DATA_IDS, getCallOptions()), request);
    }

    /**
     * Future getFlowEvents through METHOD_GET_FLOW_EVENTS.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetFlowEventsResponse> getFlowEvents(
        GetFlowEventsRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_EVENTS, getCallOptions()), request);
    }

    /**
     * Future getFlowRunSpecContext; the future's value type is shared with getFlowRunContext
     * below.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetFlowRunSpecContextResponse> getFlowRunSpecContext(
        GetFlowRunSpecContextRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_RUN_SPEC_CONTEXT, getCallOptions()), request);
    }

    /**
     * Future getFlowRunContext, completing with GetFlowRunSpecContextResponse as fixed by
     * METHOD_GET_FLOW_RUN_CONTEXT.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetFlowRunSpecContextResponse> getFlowRunContext(
        GetFlowRunContextRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_RUN_CONTEXT, getCallOptions()), request);
    }

    /**
     * Future generateWorkgroupSessionTokenForFlowOwner through its descriptor constant.
     */
    public com.google.common.util.concurrent.ListenableFuture<GenerateWorkgroupSessionTokenForFlowOwnerResponse> generateWorkgroupSessionTokenForFlowOwner(
        GenerateWorkgroupSessionTokenForFlowOwnerRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GENERATE_WORKGROUP_SESSION_TOKEN_FOR_FLOW_OWNER, getCallOptions()), request);
    }

    /**
     * Future getFlowModel through METHOD_GET_FLOW_MODEL.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetFlowModelResponse> getFlowModel(
        GetFlowModelRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_MODEL, getCallOptions()), request);
    }

    /**
     * Future requestFlowModel through METHOD_REQUEST_FLOW_MODEL.
     */
    public com.google.common.util.concurrent.ListenableFuture<RequestFlowModelResponse> requestFlowModel(
        RequestFlowModelRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_REQUEST_FLOW_MODEL, getCallOptions()), request);
    }

    /**
     * Future getFlowByLuid through METHOD_GET_FLOW_BY_LUID.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetFlowByLuidResponse> getFlowByLuid(
        GetFlowByLuidRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_BY_LUID, getCallOptions()), request);
    }

    /**
     * Future setFlowName through METHOD_SET_FLOW_NAME.
     */
    public com.google.common.util.concurrent.ListenableFuture<SetFlowNameResponse> setFlowName(
        SetFlowNameRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_SET_FLOW_NAME, getCallOptions()), request);
    }

    /**
     * Future getTotalFlowCount through METHOD_GET_TOTAL_FLOW_COUNT.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetTotalFlowCountResponse> getTotalFlowCount(
        GetTotalFlowCountRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_TOTAL_FLOW_COUNT, getCallOptions()), request);
    }

    /**
     * Future getFlowOutputSteps through METHOD_GET_FLOW_OUTPUT_STEPS.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetFlowOutputStepsResponse> getFlowOutputSteps(
        GetFlowOutputStepsRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_OUTPUT_STEPS, getCallOptions()), request);
    }

    /**
     * Future getFlowConnectionsEmbedModeMetadata through its descriptor constant.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetFlowConnectionsEmbedModeMetadataResponse> getFlowConnectionsEmbedModeMetadata(
        GetFlowConnectionsEmbedModeMetadataRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_CONNECTIONS_EMBED_MODE_METADATA, getCallOptions()), request);
    }

    /**
     * Future setFlowConnectionsEmbedMode through its descriptor constant.
     */
    public com.google.common.util.concurrent.ListenableFuture<SetFlowConnectionsEmbedModeResponse> setFlowConnectionsEmbedMode(
        SetFlowConnectionsEmbedModeRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_SET_FLOW_CONNECTIONS_EMBED_MODE, getCallOptions()), request);
    }

    /**
     * Future getFlowParameters through METHOD_GET_FLOW_PARAMETERS.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetFlowParametersResponse> getFlowParameters(
        GetFlowParametersRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_PARAMETERS, getCallOptions()), request);
    }

    /**
     * Future getAllFlowRunAttachments through its descriptor constant.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetAllFlowRunAttachmentsResponse> getAllFlowRunAttachments(
        GetAllFlowRunAttachmentsRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_ALL_FLOW_RUN_ATTACHMENTS, getCallOptions()), request);
    }

    /**
     * Future getFlowSchema through METHOD_GET_FLOW_SCHEMA.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetFlowSchemaResponse> getFlowSchema(
        GetFlowSchemaRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_SCHEMA, getCallOptions()), request);
    }

    /**
     * Future copyFlow through METHOD_COPY_FLOW.
     */
    public com.google.common.util.concurrent.ListenableFuture<CopyFlowResponse> copyFlow(
        CopyFlowRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_COPY_FLOW, getCallOptions()), request);
    }

    /**
     * Future publishFlow through METHOD_PUBLISH_FLOW.
     */
    public com.google.common.util.concurrent.ListenableFuture<PublishFlowResponse> publishFlow(
        PublishFlowRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_PUBLISH_FLOW, getCallOptions()), request);
    }

    /**
     * Future deleteFlow through METHOD_DELETE_FLOW.
     */
    public com.google.common.util.concurrent.ListenableFuture<DeleteFlowResponse> deleteFlow(
        DeleteFlowRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_DELETE_FLOW, getCallOptions()), request);
    }

    /**
     * Future runFlow through METHOD_RUN_FLOW.
     */
    public com.google.common.util.concurrent.ListenableFuture<RunFlowResponse> runFlow(
        RunFlowRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_RUN_FLOW, getCallOptions()), request);
    }

    /**
     * Future getFlowRunStatus through METHOD_GET_FLOW_RUN_STATUS.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetFlowRunStatusResponse> getFlowRunStatus(
        GetFlowRunStatusRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_RUN_STATUS, getCallOptions()), request);
    }

    /**
     * Future cancelFlowRunJob through METHOD_CANCEL_FLOW_RUN_JOB.
     */
    public com.google.common.util.concurrent.ListenableFuture<CancelFlowRunJobResponse> cancelFlowRunJob(
        CancelFlowRunJobRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_CANCEL_FLOW_RUN_JOB, getCallOptions()), request);
    }
  }

  /**
   * Method ids 0 through 26, one per call, used only inside this class to pick a switch case in
   * MethodHandlers. They must be distinct, because Java rejects duplicate case labels at compile
   * time, and each one must be paired with its own descriptor in bindService.
   */
  private static final int METHODID_GET_ALL_FLOW_DATA_IDS = 0;
  private static final int METHODID_GET_ALL_FLOW_DATA_DATA_IDS = 1;
  private static final int METHODID_GET_ALL_FLOW_THUMBNAIL_DATA_IDS = 2;
  private static final int METHODID_GET_ALL_FLOW_GRAPH_IMAGE_DATA_IDS = 3;
  private static final int METHODID_GET_ALL_FLOW_IDS = 4;
  private static final int METHODID_GET_ALL_FLOW_MODEL_DATA_IDS = 5;
  private static final int METHODID_GET_FLOW_EVENTS = 6;
  private static final int METHODID_GET_FLOW_RUN_SPEC_CONTEXT = 7;
  /**
   * Id 8 belongs to getFlowRunContext, kept separate from id 7 for getFlowRunSpecContext even
   * though both calls share a response type.
   */
  private static final int METHODID_GET_FLOW_RUN_CONTEXT = 8;
  private static final int METHODID_GENERATE_WORKGROUP_SESSION_TOKEN_FOR_FLOW_OWNER = 9;
  private static final int METHODID_GET_FLOW_MODEL = 10;
  private static final int METHODID_REQUEST_FLOW_MODEL = 11;
  private static final int METHODID_GET_FLOW_BY_LUID = 12;
  /**
   * Ids continue in the same order as the descriptor constants; the numbers themselves are never
   * sent to clients, so renumbering only requires keeping bindService and the switch consistent.
   */
  private static final int METHODID_SET_FLOW_NAME = 13;
  private static final int METHODID_GET_TOTAL_FLOW_COUNT = 14;
  private static final int METHODID_GET_FLOW_OUTPUT_STEPS = 15;
  private static final int METHODID_GET_FLOW_CONNECTIONS_EMBED_MODE_METADATA = 16;
  private static final int METHODID_SET_FLOW_CONNECTIONS_EMBED_MODE = 17;
  private static final int METHODID_GET_FLOW_PARAMETERS = 18;
  private static final int METHODID_GET_ALL_FLOW_RUN_ATTACHMENTS = 19;
  private static final int METHODID_GET_FLOW_SCHEMA = 20;
  /**
   * Ids 21 to 26 cover copy, publish, delete, run, run status and cancel, closing the list at 26
   * for 27 calls in total.
   */
  private static final int METHODID_COPY_FLOW = 21;
  private static final int METHODID_PUBLISH_FLOW = 22;
  private static final int METHODID_DELETE_FLOW = 23;
  private static final int METHODID_RUN_FLOW = 24;
  private static final int METHODID_GET_FLOW_RUN_STATUS = 25;
  private static final int METHODID_CANCEL_FLOW_RUN_JOB = 26;

  /**
   * One instance is created per call in bindService, holding the service object and that call's
   * id. It implements all four server handler shapes, but bindService only passes it to
   * asyncUnaryCall, so the request-taking invoke is the one that runs.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The server's FlowServiceImplBase subclass; every dispatched request is handed to one of its
     * overridable methods.
     */
    private final FlowServiceImplBase serviceImpl;
    /**
     * Fixed at construction and compared against the METHODID constants on each request.
     */
    private final int methodId;

    /**
     * Package-private; bindService is the only place in the class that creates these.
     */
    MethodHandlers(FlowServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Called by gRPC once the single request of a unary call is decoded. The unchecked casts hold
     * because bindService pairs each id with the descriptor whose marshallers produce that exact
     * request type. Example: with methodId 14 the request is a GetTotalFlowCountRequest and it
     * goes to getTotalFlowCount.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // A switch on int constants compiles to a jump table, so choosing among the 27 cases costs
      // the same whichever method is called.
      switch (methodId) {
        // Id 0: the generic Req and Resp types are cast to the concrete message and observer types
        // of getAllFlowDataIds.
        case METHODID_GET_ALL_FLOW_DATA_IDS:
          serviceImpl.getAllFlowDataIds((GetAllFlowDataIdsRequest) request,
              (io.grpc.stub.StreamObserver<GetAllFlowDataIdsResponse>) responseObserver);
          break;
        case METHODID_GET_ALL_FLOW_DATA_DATA_IDS:
          serviceImpl.getAllFlowDataDataIds((GetAllFlowDataDataIdsRequest) request,
              (io.grpc.stub.StreamObserver<GetAllFlowDataDataIdsResponse>) responseObserver);
          break;
        case METHODID_GET_ALL_FLOW_THUMBNAIL_DATA_IDS:
          serviceImpl.getAllFlowThumbnailDataIds((GetAllFlowThumbnailDataIdsRequest) request,
              (io.grpc.stub.StreamObserver<GetAllFlowThumbnailDataIdsResponse>) responseObserver);
          break;
        case METHODID_GET_ALL_FLOW_GRAPH_IMAGE_DATA_IDS:
          serviceImpl.getAllFlowGraphImageDataIds((GetAllFlowGraphImageDataIdsRequest) request,
              (io.grpc.stub.StreamObserver<GetAllFlowGraphImageDataIdsResponse>) responseObserver);
          break;
        case METHODID_GET_ALL_FLOW_IDS:
          serviceImpl.getAllFlowIds((GetAllFlowIdsRequest) request,
              (io.grpc.stub.StreamObserver<GetAllFlowIdsResponse>) responseObserver);
          break;
        case METHODID_GET_ALL_FLOW_MODEL_DATA_IDS:
          serviceImpl.getAllFlowModelDataIds((GetAllFlowModelDataIdsRequest) request,
              (io.grpc.stub.StreamObserver<GetAllFlowModelDataIdsResponse>) responseObserver);
          break;
        // Id 6: routes to getFlowEvents; the same observer the server gave is passed on, so the
        // override answers the client directly.
        case METHODID_GET_FLOW_EVENTS:
          serviceImpl.getFlowEvents((GetFlowEventsRequest) request,
              (io.grpc.stub.StreamObserver<GetFlowEventsResponse>) responseObserver);
          break;
        case METHODID_GET_FLOW_RUN_SPEC_CONTEXT:
          serviceImpl.getFlowRunSpecContext((GetFlowRunSpecContextRequest) request,
              (io.grpc.stub.StreamObserver<GetFlowRunSpecContextResponse>) responseObserver);
          break;
        // Id 8 casts the observer to GetFlowRunSpecContextResponse, matching the response type of
        // METHOD_GET_FLOW_RUN_CONTEXT.
        case METHODID_GET_FLOW_RUN_CONTEXT:
          serviceImpl.getFlowRunContext((GetFlowRunContextRequest) request,
              (io.grpc.stub.StreamObserver<GetFlowRunSpecContextResponse>) responseObserver);
          break;
        case METHODID_GENERATE_WORKGROUP_SESSION_TOKEN_FOR_FLOW_OWNER:
          serviceImpl.generateWorkgroupSessionTokenForFlowOwner((GenerateWorkgroupSessionTokenForFlowOwnerRequest) request,
              (io.grpc.stub.StreamObserver<GenerateWorkgroupSessionTokenForFlowOwnerResponse>) responseObserver);
          break;
        // Id 10: routes to getFlowModel, which without an override replies UNIMPLEMENTED.
        case METHODID_GET_FLOW_MODEL:
          serviceImpl.getFlowModel((GetFlowModelRequest) request,
              (io.grpc.stub.StreamObserver<GetFlowModelResponse>) responseObserver);
          break;
        case METHODID_REQUEST_FLOW_MODEL:
          serviceImpl.requestFlowModel((RequestFlowModelRequest) request,
              (io.grpc.stub.StreamObserver<RequestFlowModelResponse>) responseObserver);
          break;
        case METHODID_GET_FLOW_BY_LUID:
          serviceImpl.getFlowByLuid((GetFlowByLuidRequest) request,
              (io.grpc.stub.StreamObserver<GetFlowByLuidResponse>) responseObserver);
          break;
        case METHODID_SET_FLOW_NAME:
          serviceImpl.setFlowName((SetFlowNameRequest) request,
              (io.grpc.stub.StreamObserver<SetFlowNameResponse>) responseObserver);
          break;
        case METHODID_GET_TOTAL_FLOW_COUNT:
          serviceImpl.getTotalFlowCount((GetTotalFlowCountRequest) request,
              (io.grpc.stub.StreamObserver<GetTotalFlowCountResponse>) responseObserver);
          break;
        case METHODID_GET_FLOW_OUTPUT_STEPS:
          serviceImpl.getFlowOutputSteps((GetFlowOutputStepsRequest) request,
              (io.grpc.stub.StreamObserver<GetFlowOutputStepsResponse>) responseObserver);
          break;
        // Id 16: routes to getFlowConnectionsEmbedModeMetadata.
        case METHODID_GET_FLOW_CONNECTIONS_EMBED_MODE_METADATA:
          serviceImpl.getFlowConnectionsEmbedModeMetadata((GetFlowConnectionsEmbedModeMetadataRequest) request,
              (io.grpc.stub.StreamObserver<GetFlowConnectionsEmbedModeMetadataResponse>) responseObserver);
          break;
        case METHODID_SET_FLOW_CONNECTIONS_EMBED_MODE:
          serviceImpl.setFlowConnectionsEmbedMode((SetFlowConnectionsEmbedModeRequest) request,
              (io.grpc.stub.StreamObserver<SetFlowConnectionsEmbedModeResponse>) responseObserver);
          break;
        case METHODID_GET_FLOW_PARAMETERS:
          serviceImpl.getFlowParameters((GetFlowParametersRequest) request,
              (io.grpc.stub.StreamObserver<GetFlowParametersResponse>) responseObserver);
          break;
        case METHODID_GET_ALL_FLOW_RUN_ATTACHMENTS:
          serviceImpl.getAllFlowRunAttachments((GetAllFlowRunAttachmentsRequest) request,
              (io.grpc.stub.StreamObserver<GetAllFlowRunAttachmentsResponse>) responseObserver);
          break;
        case METHODID_GET_FLOW_SCHEMA:
          serviceImpl.getFlowSchema((GetFlowSchemaRequest) request,
              (io.grpc.stub.StreamObserver<GetFlowSchemaResponse>) responseObserver);
          break;
        // Id 21: routes to copyFlow.
        case METHODID_COPY_FLOW:
          serviceImpl.copyFlow((CopyFlowRequest) request,
              (io.grpc.stub.StreamObserver<CopyFlowResponse>) responseObserver);
          break;
        case METHODID_PUBLISH_FLOW:
          serviceImpl.publishFlow((PublishFlowRequest) request,
              (io.grpc.stub.StreamObserver<PublishFlowResponse>) responseObserver);
          break;
        case METHODID_DELETE_FLOW:
          serviceImpl.deleteFlow((DeleteFlowRequest) request,
              (io.grpc.stub.StreamObserver<DeleteFlowResponse>) responseObserver);
          break;
        // Id 24: routes to runFlow.
        case METHODID_RUN_FLOW:
          serviceImpl.runFlow((RunFlowRequest) request,
              (io.grpc.stub.StreamObserver<RunFlowResponse>) responseObserver);
          break;
        case METHODID_GET_FLOW_RUN_STATUS:
          serviceImpl.getFlowRunStatus((GetFlowRunStatusRequest) request,
              (io.grpc.stub.StreamObserver<GetFlowRunStatusResponse>) responseObserver);
          break;
        // Id 26: the last valid id, routing to cancelFlowRunJob.
        case METHODID_CANCEL_FLOW_RUN_JOB:
          serviceImpl.cancelFlowRunJob((CancelFlowRunJobRequest) request,
              (io.grpc.stub.StreamObserver<CancelFlowRunJobResponse>) responseObserver);
          break;
        // Reached only for an id outside 0 to 26, which bindService never passes; the
        // AssertionError makes such a mismatch fail loudly instead of leaving the call unanswered.
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Shared base for the schema suppliers: it resolves the protobuf file descriptor and, within it,
   * the service descriptor. These suppliers let tools such as server reflection find the proto
   * definitions behind the gRPC descriptors.
   */
  private static abstract class FlowServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    FlowServiceBaseDescriptorSupplier() {}

    /**
     * Returns the file descriptor from FlowServiceOuterClass, the protobuf outer class that
     * defines this package's messages and service.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return FlowServiceOuterClass.getDescriptor();
    }

    /**
     * Looks up the service by its short name "FlowService" in the file; the protobuf lookup
     * returns null if no service of that name exists there.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("FlowService");
    }
  }

  /**
   * Supplier attached to the whole service in getServiceDescriptor; it adds nothing to the base
   * and exists as its own type so that the service-level and method-level suppliers differ in
   * type.
   */
  private static final class FlowServiceFileDescriptorSupplier
      extends FlowServiceBaseDescriptorSupplier {
    FlowServiceFileDescriptorSupplier() {}
  }

  /**
   * Supplier attached to each method descriptor constant above, carrying the bare method name to
   * look up.
   */
  private static final class FlowServiceMethodDescriptorSupplier
      extends FlowServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Bare method name such as "getFlowModel", without the service prefix that the full name
     * carries.
     */
    private final String methodName;

    FlowServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    /**
     * Resolves the service first through the base class, then finds this method by name; a name
     * not present in the proto yields null.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached service descriptor, null until the first getServiceDescriptor call; volatile so that a
   * thread reading it without the lock sees a fully built object.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds the service descriptor once and returns the cached value afterwards. bindService calls
   * this too, so its builder sees the same 27 methods that are listed here.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Reads the volatile field once into a local, so the common path after initialization costs a
    // single volatile read and no locking.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // Double-checked locking: only threads that saw null take the class lock, and the second
      // read inside stops two threads from each building a descriptor.
      synchronized (FlowServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Registers every call's descriptor under SERVICE_NAME. The builder rejects a method
          // whose service part differs from SERVICE_NAME or a name added twice, so adding a call
          // means adding it here as well as in bindService.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new FlowServiceFileDescriptorSupplier())
              .addMethod(METHOD_GET_ALL_FLOW_DATA_IDS)
              .addMethod(METHOD_GET_ALL_FLOW_DATA_DATA_IDS)
              .addMethod(METHOD_GET_ALL_FLOW_THUMBNAIL_DATA_IDS)
              .addMethod(METHOD_GET_ALL_FLOW_GRAPH_IMAGE_DATA_IDS)
              .addMethod(METHOD_GET_ALL_FLOW_IDS)
              .addMethod(METHOD_GET_ALL_FLOW_MODEL_DATA_IDS)
              .addMethod(METHOD_GET_FLOW_EVENTS)
              .addMethod(METHOD_GET_FLOW_RUN_SPEC_CONTEXT)
              .addMethod(METHOD_GET_FLOW_RUN_CONTEXT)
              .addMethod(METHOD_GENERATE_WORKGROUP_SESSION_TOKEN_FOR_FLOW_OWNER)
              .addMethod(METHOD_GET_FLOW_MODEL)
              .addMethod(METHOD_REQUEST_FLOW_MODEL)
              .addMethod(METHOD_GET_FLOW_BY_LUID)
              .addMethod(METHOD_SET_FLOW_NAME)
              .addMethod(METHOD_GET_TOTAL_FLOW_COUNT)
              .addMethod(METHOD_GET_FLOW_OUTPUT_STEPS)
              .addMethod(METHOD_GET_FLOW_CONNECTIONS_EMBED_MODE_METADATA)
              .addMethod(METHOD_SET_FLOW_CONNECTIONS_EMBED_MODE)
              .addMethod(METHOD_GET_FLOW_PARAMETERS)
              .addMethod(METHOD_GET_ALL_FLOW_RUN_ATTACHMENTS)
              .addMethod(METHOD_GET_FLOW_SCHEMA)
              .addMethod(METHOD_COPY_FLOW)
              .addMethod(METHOD_PUBLISH_FLOW)
              .addMethod(METHOD_DELETE_FLOW)
              .addMethod(METHOD_RUN_FLOW)
              .addMethod(METHOD_GET_FLOW_RUN_STATUS)
              .addMethod(METHOD_CANCEL_FLOW_RUN_JOB)
              .build();
        }
      }
    }
    // Returns the local copy, which after initialization always holds the same instance every
    // caller shares.
    return result;
  }
}
