/*
 * Describes a remote service of sixteen unary flow-draft methods and binds it to gRPC on both the
 * client and the server side of a channel. Each static MethodDescriptor pairs a slash-joined full
 * method name with protobuf marshallers for its request and response, and the client stubs, the
 * server binding and the ServiceDescriptor all use these same instances. Clients choose a
 * callback, blocking or future stub, and each stub method opens one call on the stub's Channel
 * with its CallOptions. Servers subclass FlowDraftServiceImplBase, and bindService maps each
 * descriptor to a MethodHandlers whose integer id selects the override to run.
 */
package com.elverel.domain.content.protobuf;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

import io.grpc.protobuf.ProtoUtils;

/**
 * Holds static members only, and the private constructor prevents instances, so every descriptor,
 * stub factory and the service descriptor are reached through the class itself.
 */
public final class FlowDraftServiceGrpc {

  private FlowDraftServiceGrpc() {}

  /**
   * The same text is repeated as a literal in each descriptor's full method name, and the server
   * matches calls by that full name, so changing the service name means changing this constant and
   * every literal together.
   */
  public static final String SERVICE_NAME = "com.elverel.domain.content.protobuf.FlowDraftService";

  // Static method descriptors that strictly reflect the proto.
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<DeleteFlowDraftRequest,
      DeleteFlowDraftResponse> METHOD_DELETE_FLOW_DRAFT =
      io.grpc.MethodDescriptor.<DeleteFlowDraftRequest, DeleteFlowDraftResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "deleteFlowDraft"))
          .setRequestMarshaller(ProtoUtils.marshaller(DeleteFlowDraftRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(DeleteFlowDraftResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("deleteFlowDraft"))
          .build();
  /**
   * generateFullMethodName joins the service name and the method name with a slash, giving the
   * service name followed by /findDraftForFlow; the server matches on this path, not on the Java
   * field name.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<FindDraftForFlowRequest,
      FindDraftForFlowResponse> METHOD_FIND_DRAFT_FOR_FLOW =
      io.grpc.MethodDescriptor.<FindDraftForFlowRequest, FindDraftForFlowResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "findDraftForFlow"))
          .setRequestMarshaller(ProtoUtils.marshaller(FindDraftForFlowRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(FindDraftForFlowResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("findDraftForFlow"))
          .build();
  /**
   * ProtoUtils.marshaller uses the default instance only to find the message's parser, serializing
   * outgoing messages to protobuf bytes and parsing incoming bytes into new messages of that type.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetFlowConnectionKeychainsRequest,
      GetFlowConnectionKeychainsResponse> METHOD_GET_FLOW_CONNECTION_KEYCHAINS =
      io.grpc.MethodDescriptor.<GetFlowConnectionKeychainsRequest, GetFlowConnectionKeychainsResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "getFlowConnectionKeychains"))
          .setRequestMarshaller(ProtoUtils.marshaller(GetFlowConnectionKeychainsRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(GetFlowConnectionKeychainsResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("getFlowConnectionKeychains"))
          .build();
  /**
   * The name passed to the schema supplier must equal the method name in the protobuf service
   * descriptor, because getMethodDescriptor looks it up by that string and protobuf's
   * findMethodByName returns null when nothing matches.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetFlowDraftRequest,
      GetFlowDraftResponse> METHOD_GET_FLOW_DRAFT =
      io.grpc.MethodDescriptor.<GetFlowDraftRequest, GetFlowDraftResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "getFlowDraft"))
          .setRequestMarshaller(ProtoUtils.marshaller(GetFlowDraftRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(GetFlowDraftResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("getFlowDraft"))
          .build();
  /**
   * UNARY declares exactly one request and one response per call; the stubs below use only the
   * unary call helpers and bindService uses only asyncUnaryCall, so all three agree with this
   * type.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetFlowKeychainConnectionRequest,
      GetFlowKeychainConnectionResponse> METHOD_GET_FLOW_KEYCHAIN_CONNECTION =
      io.grpc.MethodDescriptor.<GetFlowKeychainConnectionRequest, GetFlowKeychainConnectionResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "getFlowKeychainConnection"))
          .setRequestMarshaller(ProtoUtils.marshaller(GetFlowKeychainConnectionRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(GetFlowKeychainConnectionResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("getFlowKeychainConnection"))
          .build();
  /**
   * Descriptors are static final and built once during class initialization, and the same instance
   * goes to the stubs, bindService and getServiceDescriptor, so a change to a name or marshaller
   * here reaches all three at once.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetOrCreateFlowDraftRequest,
      GetOrCreateFlowDraftResponse> METHOD_GET_OR_CREATE_FLOW_DRAFT =
      io.grpc.MethodDescriptor.<GetOrCreateFlowDraftRequest, GetOrCreateFlowDraftResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "getOrCreateFlowDraft"))
          .setRequestMarshaller(ProtoUtils.marshaller(GetOrCreateFlowDraftRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(GetOrCreateFlowDraftResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("getOrCreateFlowDraft"))
          .build();
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<PublishFlowDraftRequest,
      PublishFlowDraftResponse> METHOD_PUBLISH_FLOW_DRAFT =
      io.grpc.MethodDescriptor.<PublishFlowDraftRequest, PublishFlowDraftResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "publishFlowDraft"))
          .setRequestMarshaller(ProtoUtils.marshaller(PublishFlowDraftRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(PublishFlowDraftResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("publishFlowDraft"))
          .build();
  /**
   * The field and the handler are named renameDraft while the message types are named
   * RenameFlowDraft, and the full name uses renameDraft, so callers written against the wire name
   * must use exactly that.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<RenameFlowDraftRequest,
      RenameFlowDraftResponse> METHOD_RENAME_DRAFT =
      io.grpc.MethodDescriptor.<RenameFlowDraftRequest, RenameFlowDraftResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "renameDraft"))
          .setRequestMarshaller(ProtoUtils.marshaller(RenameFlowDraftRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(RenameFlowDraftResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("renameDraft"))
          .build();
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<SaveFlowDraftRequest,
      SaveFlowDraftResponse> METHOD_SAVE_FLOW_DRAFT =
      io.grpc.MethodDescriptor.<SaveFlowDraftRequest, SaveFlowDraftResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "saveFlowDraft"))
          .setRequestMarshaller(ProtoUtils.marshaller(SaveFlowDraftRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(SaveFlowDraftResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("saveFlowDraft"))
          .build();
  /**
   * Only the method name and the message types set this descriptor apart; the URL-producing
   * behaviour described on the handler lives in whatever server override is bound to it.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetDownloadUrlRequest,
      GetDownloadUrlResponse> METHOD_GET_DOWNLOAD_URL =
      io.grpc.MethodDescriptor.<GetDownloadUrlRequest, GetDownloadUrlResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "getDownloadUrl"))
          .setRequestMarshaller(ProtoUtils.marshaller(GetDownloadUrlRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(GetDownloadUrlResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("getDownloadUrl"))
          .build();
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<SessionCreatedForDraftRequest,
      SessionCreatedForDraftResponse> METHOD_SESSION_CREATED_FOR_DRAFT =
      io.grpc.MethodDescriptor.<SessionCreatedForDraftRequest, SessionCreatedForDraftResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "sessionCreatedForDraft"))
          .setRequestMarshaller(ProtoUtils.marshaller(SessionCreatedForDraftRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(SessionCreatedForDraftResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("sessionCreatedForDraft"))
          .build();
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetEncryptionKeyRequest,
      GetEncryptionKeyResponse> METHOD_GET_ENCRYPTION_KEY =
      io.grpc.MethodDescriptor.<GetEncryptionKeyRequest, GetEncryptionKeyResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "getEncryptionKey"))
          .setRequestMarshaller(ProtoUtils.marshaller(GetEncryptionKeyRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(GetEncryptionKeyResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("getEncryptionKey"))
          .build();
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<EncryptHyperFileRequest,
      EncryptHyperFileResponse> METHOD_ENCRYPT_HYPER_FILE =
      io.grpc.MethodDescriptor.<EncryptHyperFileRequest, EncryptHyperFileResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "encryptHyperFile"))
          .setRequestMarshaller(ProtoUtils.marshaller(EncryptHyperFileRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(EncryptHyperFileResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("encryptHyperFile"))
          .build();
  /**
   * Apart from its name, this descriptor carries nothing different from the others: it fixes only
   * the full name, the call type and the message formats.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<SessionRemovedForDraftRequest,
      SessionRemovedForDraftResponse> METHOD_SESSION_REMOVED_FOR_DRAFT_ADMIN =
      io.grpc.MethodDescriptor.<SessionRemovedForDraftRequest, SessionRemovedForDraftResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "sessionRemovedForDraftAdmin"))
          .setRequestMarshaller(ProtoUtils.marshaller(SessionRemovedForDraftRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(SessionRemovedForDraftResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("sessionRemovedForDraftAdmin"))
          .build();
  /**
   * Reuses GetFlowDraftRequest and GetFlowDraftResponse from METHOD_GET_FLOW_DRAFT; the two are
   * told apart only by their full method names, getFlowDraft and getFlowDraftAdmin, so the server
   * routes them to different overrides even with identical payloads.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GetFlowDraftRequest,
      GetFlowDraftResponse> METHOD_GET_FLOW_DRAFT_ADMIN =
      io.grpc.MethodDescriptor.<GetFlowDraftRequest, GetFlowDraftResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "getFlowDraftAdmin"))
          .setRequestMarshaller(ProtoUtils.marshaller(GetFlowDraftRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(GetFlowDraftResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("getFlowDraftAdmin"))
          .build();
  /**
   * Last of the sixteen descriptors; adding an RPC takes a descriptor here, an ImplBase method, a
   * method in each of the three stubs, a METHODID constant, a case in MethodHandlers.invoke, and
   * an addMethod entry in both bindService and getServiceDescriptor.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<DeletePackagedFilesRequest,
      DeletePackagedFilesResponse> METHOD_DELETE_PACKAGED_FILES_ADMIN =
      io.grpc.MethodDescriptor.<DeletePackagedFilesRequest, DeletePackagedFilesResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.content.protobuf.FlowDraftService", "deletePackagedFilesAdmin"))
          .setRequestMarshaller(ProtoUtils.marshaller(DeletePackagedFilesRequest.getDefaultInstance()))
          .setResponseMarshaller(ProtoUtils.marshaller(DeletePackagedFilesResponse.getDefaultInstance()))
          .setSchemaDescriptor(new FlowDraftServiceMethodDescriptorSupplier("deletePackagedFilesAdmin"))
          .build();

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static FlowDraftServiceStub newStub(io.grpc.Channel channel) {
    // The new stub holds the channel with default CallOptions; deadlines and other options come
    // from AbstractStub's with methods, which call build to return a new stub rather than changing
    // this one.
    return new FlowDraftServiceStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static FlowDraftServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Blocking calls hold the calling thread until the call ends and report failure by throwing
    // StatusRuntimeException, so they suit threads that are allowed to wait.
    return new FlowDraftServiceBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static FlowDraftServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Each call returns a ListenableFuture that completes with the response or fails with the
    // call's status, and cancelling the future cancels the underlying call.
    return new FlowDraftServiceFutureStub(channel);
  }

  /**
   * A subclass overrides the RPCs it supports, and bindService wires all sixteen into a
   * ServerServiceDefinition; any method left alone answers through asyncUnimplementedUnaryCall,
   * which ends the call with UNIMPLEMENTED status, so a partial implementation still serves the
   * methods it does override.
   */
  public static abstract class FlowDraftServiceImplBase implements io.grpc.BindableService {

    /**
     * An override must end the call with one onNext followed by onCompleted, or with onError
     * carrying a status; the unary client waits for one of these, so returning without either
     * leaves the client waiting until its deadline or cancellation.
     */
    public void deleteFlowDraft(DeleteFlowDraftRequest request,
        io.grpc.stub.StreamObserver<DeleteFlowDraftResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_DELETE_FLOW_DRAFT, responseObserver);
    }

    public void findDraftForFlow(FindDraftForFlowRequest request,
        io.grpc.stub.StreamObserver<FindDraftForFlowResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_FIND_DRAFT_FOR_FLOW, responseObserver);
    }

    public void getFlowConnectionKeychains(GetFlowConnectionKeychainsRequest request,
        io.grpc.stub.StreamObserver<GetFlowConnectionKeychainsResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FLOW_CONNECTION_KEYCHAINS, responseObserver);
    }

    /**
     * The default body ignores the request; the parameter exists so an override matches the
     * signature that MethodHandlers.invoke calls after casting.
     */
    public void getFlowDraft(GetFlowDraftRequest request,
        io.grpc.stub.StreamObserver<GetFlowDraftResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FLOW_DRAFT, responseObserver);
    }

    public void getFlowKeychainConnection(GetFlowKeychainConnectionRequest request,
        io.grpc.stub.StreamObserver<GetFlowKeychainConnectionResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FLOW_KEYCHAIN_CONNECTION, responseObserver);
    }

    /**
     * Like every default here, this does not throw; it reports UNIMPLEMENTED through the observer,
     * so the client sees a status rather than a server-side exception.
     */
    public void getOrCreateFlowDraft(GetOrCreateFlowDraftRequest request,
        io.grpc.stub.StreamObserver<GetOrCreateFlowDraftResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_OR_CREATE_FLOW_DRAFT, responseObserver);
    }

    public void publishFlowDraft(PublishFlowDraftRequest request,
        io.grpc.stub.StreamObserver<PublishFlowDraftResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_PUBLISH_FLOW_DRAFT, responseObserver);
    }

    public void renameDraft(RenameFlowDraftRequest request,
        io.grpc.stub.StreamObserver<RenameFlowDraftResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_RENAME_DRAFT, responseObserver);
    }

    /**
     * Overrides run on a server thread for the duration of the call, and a long save can keep that
     * thread busy unless the override hands the work off and completes the observer later.
     */
    public void saveFlowDraft(SaveFlowDraftRequest request,
        io.grpc.stub.StreamObserver<SaveFlowDraftResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_SAVE_FLOW_DRAFT, responseObserver);
    }

    /**
     * <pre>
     * Provide a URL for the client to download the file.
     * </pre>
     */
    public void getDownloadUrl(GetDownloadUrlRequest request,
        io.grpc.stub.StreamObserver<GetDownloadUrlResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_DOWNLOAD_URL, responseObserver);
    }

    public void sessionCreatedForDraft(SessionCreatedForDraftRequest request,
        io.grpc.stub.StreamObserver<SessionCreatedForDraftResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_SESSION_CREATED_FOR_DRAFT, responseObserver);
    }

    public void getEncryptionKey(GetEncryptionKeyRequest request,
        io.grpc.stub.StreamObserver<GetEncryptionKeyResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_ENCRYPTION_KEY, responseObserver);
    }

    public void encryptHyperFile(EncryptHyperFileRequest request,
        io.grpc.stub.StreamObserver<EncryptHyperFileResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_ENCRYPT_HYPER_FILE, responseObserver);
    }

    public void sessionRemovedForDraftAdmin(SessionRemovedForDraftRequest request,
        io.grpc.stub.StreamObserver<SessionRemovedForDraftResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_SESSION_REMOVED_FOR_DRAFT_ADMIN, responseObserver);
    }

    /**
     * Has the same message types as getFlowDraft but is a separate override, so implementing only
     * getFlowDraft leaves getFlowDraftAdmin answering UNIMPLEMENTED.
     */
    public void getFlowDraftAdmin(GetFlowDraftRequest request,
        io.grpc.stub.StreamObserver<GetFlowDraftResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FLOW_DRAFT_ADMIN, responseObserver);
    }

    public void deletePackagedFilesAdmin(DeletePackagedFilesRequest request,
        io.grpc.stub.StreamObserver<DeletePackagedFilesResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_DELETE_PACKAGED_FILES_ADMIN, responseObserver);
    }

    /**
     * Declared final so subclasses cannot change which descriptors are served; each addMethod
     * pairs a descriptor with a handler that wraps this instance and the matching METHODID, and
     * asyncUnaryCall adapts that handler to the server's call handling.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // The builder starts from getServiceDescriptor, and build checks the bound methods against
      // it, throwing IllegalStateException if either side has a method the other lacks or if a
      // bound descriptor is not the same instance, so both lists must stay in step.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            METHOD_DELETE_FLOW_DRAFT,
            asyncUnaryCall(
              new MethodHandlers<
                DeleteFlowDraftRequest,
                DeleteFlowDraftResponse>(
                  this, METHODID_DELETE_FLOW_DRAFT)))
          .addMethod(
            METHOD_FIND_DRAFT_FOR_FLOW,
            asyncUnaryCall(
              new MethodHandlers<
                FindDraftForFlowRequest,
                FindDraftForFlowResponse>(
                  this, METHODID_FIND_DRAFT_FOR_FLOW)))
          .addMethod(
            METHOD_GET_FLOW_CONNECTION_KEYCHAINS,
            asyncUnaryCall(
              new MethodHandlers<
                GetFlowConnectionKeychainsRequest,
                GetFlowConnectionKeychainsResponse>(
                  this, METHODID_GET_FLOW_CONNECTION_KEYCHAINS)))
          .addMethod(
            METHOD_GET_FLOW_DRAFT,
            asyncUnaryCall(
              new MethodHandlers<
                GetFlowDraftRequest,
                GetFlowDraftResponse>(
                  this, METHODID_GET_FLOW_DRAFT)))
          .addMethod(
            METHOD_GET_FLOW_KEYCHAIN_CONNECTION,
            asyncUnaryCall(
              new MethodHandlers<
                GetFlowKeychainConnectionRequest,
                GetFlowKeychainConnectionResponse>(
                  this, METHODID_GET_FLOW_KEYCHAIN_CONNECTION)))
          .addMethod(
            METHOD_GET_OR_CREATE_FLOW_DRAFT,
            asyncUnaryCall(
              new MethodHandlers<
                GetOrCreateFlowDraftRequest,
                GetOrCreateFlowDraftResponse>(
                  this, METHODID_GET_OR_CREATE_FLOW_DRAFT)))
          .addMethod(
            METHOD_PUBLISH_FLOW_DRAFT,
            asyncUnaryCall(
              new MethodHandlers<
                PublishFlowDraftRequest,
                PublishFlowDraftResponse>(
                  this, METHODID_PUBLISH_FLOW_DRAFT)))
          .addMethod(
            METHOD_RENAME_DRAFT,
            asyncUnaryCall(
              new MethodHandlers<
                RenameFlowDraftRequest,
                RenameFlowDraftResponse>(
                  this, METHODID_RENAME_DRAFT)))
          .addMethod(
            METHOD_SAVE_FLOW_DRAFT,
            asyncUnaryCall(
              new MethodHandlers<
                SaveFlowDraftRequest,
                SaveFlowDraftResponse>(
                  this, METHODID_SAVE_FLOW_DRAFT)))
          .addMethod(
            METHOD_GET_DOWNLOAD_URL,
            asyncUnaryCall(
              new MethodHandlers<
                GetDownloadUrlRequest,
                GetDownloadUrlResponse>(
                  this, METHODID_GET_DOWNLOAD_URL)))
          .addMethod(
            METHOD_SESSION_CREATED_FOR_DRAFT,
            asyncUnaryCall(
              new MethodHandlers<
                SessionCreatedForDraftRequest,
                SessionCreatedForDraftResponse>(
                  this, METHODID_SESSION_CREATED_FOR_DRAFT)))
          .addMethod(
            METHOD_GET_ENCRYPTION_KEY,
            asyncUnaryCall(
              new MethodHandlers<
                GetEncryptionKeyRequest,
                GetEncryptionKeyResponse>(
                  this, METHODID_GET_ENCRYPTION_KEY)))
          .addMethod(
            METHOD_ENCRYPT_HYPER_FILE,
            asyncUnaryCall(
              new MethodHandlers<
                EncryptHyperFileRequest,
                EncryptHyperFileResponse>(
                  this, METHODID_ENCRYPT_HYPER_FILE)))
          .addMethod(
            METHOD_SESSION_REMOVED_FOR_DRAFT_ADMIN,
            asyncUnaryCall(
              new MethodHandlers<
                SessionRemovedForDraftRequest,
                SessionRemovedForDraftResponse>(
                  this, METHODID_SESSION_REMOVED_FOR_DRAFT_ADMIN)))
          .addMethod(
            METHOD_GET_FLOW_DRAFT_ADMIN,
            asyncUnaryCall(
              new MethodHandlers<
                GetFlowDraftRequest,
                GetFlowDraftResponse>(
                  this, METHODID_GET_FLOW_DRAFT_ADMIN)))
          .addMethod(
            METHOD_DELETE_PACKAGED_FILES_ADMIN,
            asyncUnaryCall(
              new MethodHandlers<
                DeletePackagedFilesRequest,
                DeletePackagedFilesResponse>(
                  this, METHODID_DELETE_PACKAGED_FILES_ADMIN)))
          .build();
    }
  }

  /**
   * Each method starts the call and returns at once; the response or error arrives later on the
   * given StreamObserver instead of being returned.
   */
  public static final class FlowDraftServiceStub extends io.grpc.stub.AbstractStub<FlowDraftServiceStub> {
    /**
     * The constructors are private, so stubs come only from newStub or from build when options
     * change.
     */
    private FlowDraftServiceStub(io.grpc.Channel channel) {
      super(channel);
    }

    private FlowDraftServiceStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this from its with methods to copy the stub onto the same channel with
     * new CallOptions; returning a new instance leaves existing stubs unchanged.
     */
    @java.lang.Override
    protected FlowDraftServiceStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new FlowDraftServiceStub(channel, callOptions);
    }

    /**
     * Opens a new ClientCall from the channel with this stub's CallOptions on each invocation,
     * sends the single request and half-closes; the observer then gets onNext with the response
     * and onCompleted, or onError with the failing status.
     */
    public void deleteFlowDraft(DeleteFlowDraftRequest request,
        io.grpc.stub.StreamObserver<DeleteFlowDraftResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_DELETE_FLOW_DRAFT, getCallOptions()), request, responseObserver);
    }

    public void findDraftForFlow(FindDraftForFlowRequest request,
        io.grpc.stub.StreamObserver<FindDraftForFlowResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_FIND_DRAFT_FOR_FLOW, getCallOptions()), request, responseObserver);
    }

    public void getFlowConnectionKeychains(GetFlowConnectionKeychainsRequest request,
        io.grpc.stub.StreamObserver<GetFlowConnectionKeychainsResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_CONNECTION_KEYCHAINS, getCallOptions()), request, responseObserver);
    }

    /**
     * Nothing is cached between invocations, so two invocations with the same request make two
     * separate round trips to the server.
     */
    public void getFlowDraft(GetFlowDraftRequest request,
        io.grpc.stub.StreamObserver<GetFlowDraftResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_DRAFT, getCallOptions()), request, responseObserver);
    }

    public void getFlowKeychainConnection(GetFlowKeychainConnectionRequest request,
        io.grpc.stub.StreamObserver<GetFlowKeychainConnectionResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_KEYCHAIN_CONNECTION, getCallOptions()), request, responseObserver);
    }

    public void getOrCreateFlowDraft(GetOrCreateFlowDraftRequest request,
        io.grpc.stub.StreamObserver<GetOrCreateFlowDraftResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_OR_CREATE_FLOW_DRAFT, getCallOptions()), request, responseObserver);
    }

    public void publishFlowDraft(PublishFlowDraftRequest request,
        io.grpc.stub.StreamObserver<PublishFlowDraftResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_PUBLISH_FLOW_DRAFT, getCallOptions()), request, responseObserver);
    }

    public void renameDraft(RenameFlowDraftRequest request,
        io.grpc.stub.StreamObserver<RenameFlowDraftResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_RENAME_DRAFT, getCallOptions()), request, responseObserver);
    }

    public void saveFlowDraft(SaveFlowDraftRequest request,
        io.grpc.stub.StreamObserver<SaveFlowDraftResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_SAVE_FLOW_DRAFT, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Provide a URL for the client to download the file.
     * </pre>
     */
    public void getDownloadUrl(GetDownloadUrlRequest request,
        io.grpc.stub.StreamObserver<GetDownloadUrlResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_DOWNLOAD_URL, getCallOptions()), request, responseObserver);
    }

    public void sessionCreatedForDraft(SessionCreatedForDraftRequest request,
        io.grpc.stub.StreamObserver<SessionCreatedForDraftResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_SESSION_CREATED_FOR_DRAFT, getCallOptions()), request, responseObserver);
    }

    public void getEncryptionKey(GetEncryptionKeyRequest request,
        io.grpc.stub.StreamObserver<GetEncryptionKeyResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_ENCRYPTION_KEY, getCallOptions()), request, responseObserver);
    }

    public void encryptHyperFile(EncryptHyperFileRequest request,
        io.grpc.stub.StreamObserver<EncryptHyperFileResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_ENCRYPT_HYPER_FILE, getCallOptions()), request, responseObserver);
    }

    public void sessionRemovedForDraftAdmin(SessionRemovedForDraftRequest request,
        io.grpc.stub.StreamObserver<SessionRemovedForDraftResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_SESSION_REMOVED_FOR_DRAFT_ADMIN, getCallOptions()), request, responseObserver);
    }

    /**
     * Sends the same GetFlowDraftRequest type as getFlowDraft but over
     * METHOD_GET_FLOW_DRAFT_ADMIN, so the server runs its getFlowDraftAdmin override, not
     * getFlowDraft.
     */
    public void getFlowDraftAdmin(GetFlowDraftRequest request,
        io.grpc.stub.StreamObserver<GetFlowDraftResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_DRAFT_ADMIN, getCallOptions()), request, responseObserver);
    }

    public void deletePackagedFilesAdmin(DeletePackagedFilesRequest request,
        io.grpc.stub.StreamObserver<DeletePackagedFilesResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_DELETE_PACKAGED_FILES_ADMIN, getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Returns responses directly and throws on failure; with no streaming methods in this service,
   * every method is a plain request and response.
   */
  public static final class FlowDraftServiceBlockingStub extends io.grpc.stub.AbstractStub<FlowDraftServiceBlockingStub> {
    private FlowDraftServiceBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    private FlowDraftServiceBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Same copy-on-change contract as the async stub: withDeadlineAfter and similar methods
     * produce a new blocking stub through this method.
     */
    @java.lang.Override
    protected FlowDraftServiceBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new FlowDraftServiceBlockingStub(channel, callOptions);
    }

    /**
     * blockingUnaryCall opens the call, waits for it to end and returns the single response, or
     * throws StatusRuntimeException carrying the status when the call fails, times out or is
     * cancelled.
     */
    public DeleteFlowDraftResponse deleteFlowDraft(DeleteFlowDraftRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_DELETE_FLOW_DRAFT, getCallOptions(), request);
    }

    public FindDraftForFlowResponse findDraftForFlow(FindDraftForFlowRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_FIND_DRAFT_FOR_FLOW, getCallOptions(), request);
    }

    public GetFlowConnectionKeychainsResponse getFlowConnectionKeychains(GetFlowConnectionKeychainsRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FLOW_CONNECTION_KEYCHAINS, getCallOptions(), request);
    }

    public GetFlowDraftResponse getFlowDraft(GetFlowDraftRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FLOW_DRAFT, getCallOptions(), request);
    }

    public GetFlowKeychainConnectionResponse getFlowKeychainConnection(GetFlowKeychainConnectionRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FLOW_KEYCHAIN_CONNECTION, getCallOptions(), request);
    }

    public GetOrCreateFlowDraftResponse getOrCreateFlowDraft(GetOrCreateFlowDraftRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_OR_CREATE_FLOW_DRAFT, getCallOptions(), request);
    }

    public PublishFlowDraftResponse publishFlowDraft(PublishFlowDraftRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_PUBLISH_FLOW_DRAFT, getCallOptions(), request);
    }

    public RenameFlowDraftResponse renameDraft(RenameFlowDraftRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_RENAME_DRAFT, getCallOptions(), request);
    }

    public SaveFlowDraftResponse saveFlowDraft(SaveFlowDraftRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_SAVE_FLOW_DRAFT, getCallOptions(), request);
    }

    /**
     * <pre>
     * Provide a URL for the client to download the file.
     * </pre>
     */
    public GetDownloadUrlResponse getDownloadUrl(GetDownloadUrlRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_DOWNLOAD_URL, getCallOptions(), request);
    }

    public SessionCreatedForDraftResponse sessionCreatedForDraft(SessionCreatedForDraftRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_SESSION_CREATED_FOR_DRAFT, getCallOptions(), request);
    }

    public GetEncryptionKeyResponse getEncryptionKey(GetEncryptionKeyRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_ENCRYPTION_KEY, getCallOptions(), request);
    }

    public EncryptHyperFileResponse encryptHyperFile(EncryptHyperFileRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_ENCRYPT_HYPER_FILE, getCallOptions(), request);
    }

    public SessionRemovedForDraftResponse sessionRemovedForDraftAdmin(SessionRemovedForDraftRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_SESSION_REMOVED_FOR_DRAFT_ADMIN, getCallOptions(), request);
    }

    /**
     * Blocks exactly like getFlowDraft but targets the getFlowDraftAdmin full method name.
     */
    public GetFlowDraftResponse getFlowDraftAdmin(GetFlowDraftRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FLOW_DRAFT_ADMIN, getCallOptions(), request);
    }

    public DeletePackagedFilesResponse deletePackagedFilesAdmin(DeletePackagedFilesRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_DELETE_PACKAGED_FILES_ADMIN, getCallOptions(), request);
    }
  }

  /**
   * Each method returns right away with a future, so callers can combine several calls or attach
   * callbacks without holding a thread.
   */
  public static final class FlowDraftServiceFutureStub extends io.grpc.stub.AbstractStub<FlowDraftServiceFutureStub> {
    private FlowDraftServiceFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    private FlowDraftServiceFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Creates a future stub that differs from this one only in its CallOptions, sharing the same
     * channel.
     */
    @java.lang.Override
    protected FlowDraftServiceFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new FlowDraftServiceFutureStub(channel, callOptions);
    }

    /**
     * futureUnaryCall starts the call immediately; get on the returned future yields the response,
     * or throws ExecutionException whose cause carries the status when the call fails.
     */
    public com.google.common.util.concurrent.ListenableFuture<DeleteFlowDraftResponse> deleteFlowDraft(
        DeleteFlowDraftRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_DELETE_FLOW_DRAFT, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<FindDraftForFlowResponse> findDraftForFlow(
        FindDraftForFlowRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_FIND_DRAFT_FOR_FLOW, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GetFlowConnectionKeychainsResponse> getFlowConnectionKeychains(
        GetFlowConnectionKeychainsRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_CONNECTION_KEYCHAINS, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GetFlowDraftResponse> getFlowDraft(
        GetFlowDraftRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_DRAFT, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GetFlowKeychainConnectionResponse> getFlowKeychainConnection(
        GetFlowKeychainConnectionRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_KEYCHAIN_CONNECTION, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GetOrCreateFlowDraftResponse> getOrCreateFlowDraft(
        GetOrCreateFlowDraftRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_OR_CREATE_FLOW_DRAFT, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<PublishFlowDraftResponse> publishFlowDraft(
        PublishFlowDraftRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_PUBLISH_FLOW_DRAFT, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<RenameFlowDraftResponse> renameDraft(
        RenameFlowDraftRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_RENAME_DRAFT, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<SaveFlowDraftResponse> saveFlowDraft(
        SaveFlowDraftRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_SAVE_FLOW_DRAFT, getCallOptions()), request);
    }

    /**
     * <pre>
     * Provide a URL for the client to download the file.
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<GetDownloadUrlResponse> getDownloadUrl(
        GetDownloadUrlRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_DOWNLOAD_URL, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<SessionCreatedForDraftResponse> sessionCreatedForDraft(
        SessionCreatedForDraftRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_SESSION_CREATED_FOR_DRAFT, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GetEncryptionKeyResponse> getEncryptionKey(
        GetEncryptionKeyRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_ENCRYPTION_KEY, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<EncryptHyperFileResponse> encryptHyperFile(
        EncryptHyperFileRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_ENCRYPT_HYPER_FILE, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<SessionRemovedForDraftResponse> sessionRemovedForDraftAdmin(
        SessionRemovedForDraftRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_SESSION_REMOVED_FOR_DRAFT_ADMIN, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GetFlowDraftResponse> getFlowDraftAdmin(
        GetFlowDraftRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FLOW_DRAFT_ADMIN, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<DeletePackagedFilesResponse> deletePackagedFilesAdmin(
        DeletePackagedFilesRequest request) {
      // Ends the sixteenth future method; each future method here maps one to one onto a
      // descriptor declared at the top of the class.
      return futureUnaryCall(
          getChannel().newCall(METHOD_DELETE_PACKAGED_FILES_ADMIN, getCallOptions()), request);
    }
  }

  /**
   * Ids are private and used only to route bindService handlers to ImplBase overrides through the
   * switch in MethodHandlers.invoke; they never go on the wire, but they must be distinct.
   */
  private static final int METHODID_DELETE_FLOW_DRAFT = 0;
  private static final int METHODID_FIND_DRAFT_FOR_FLOW = 1;
  private static final int METHODID_GET_FLOW_CONNECTION_KEYCHAINS = 2;
  private static final int METHODID_GET_FLOW_DRAFT = 3;
  private static final int METHODID_GET_FLOW_KEYCHAIN_CONNECTION = 4;
  private static final int METHODID_GET_OR_CREATE_FLOW_DRAFT = 5;
  private static final int METHODID_PUBLISH_FLOW_DRAFT = 6;
  private static final int METHODID_RENAME_DRAFT = 7;
  private static final int METHODID_SAVE_FLOW_DRAFT = 8;
  private static final int METHODID_GET_DOWNLOAD_URL = 9;
  private static final int METHODID_SESSION_CREATED_FOR_DRAFT = 10;
  private static final int METHODID_GET_ENCRYPTION_KEY = 11;
  private static final int METHODID_ENCRYPT_HYPER_FILE = 12;
  private static final int METHODID_SESSION_REMOVED_FOR_DRAFT_ADMIN = 13;
  private static final int METHODID_GET_FLOW_DRAFT_ADMIN = 14;
  /**
   * Last id; the switch in invoke has a case for each of 0 through 15, and any other id reaches
   * its default and throws AssertionError.
   */
  private static final int METHODID_DELETE_PACKAGED_FILES_ADMIN = 15;

  /**
   * One class serves as the handler for every method by implementing all four ServerCalls method
   * interfaces, but bindService only ever passes it to asyncUnaryCall, so only the unary invoke is
   * reached through these bindings.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The instance whose overrides receive the calls; each bindService call creates sixteen
     * handlers that all share it.
     */
    private final FlowDraftServiceImplBase serviceImpl;
    /**
     * Chooses the override in invoke and is paired with a descriptor in bindService; swapping two
     * ids would route requests to the wrong method, and for METHODID_GET_FLOW_DRAFT and
     * METHODID_GET_FLOW_DRAFT_ADMIN, which share message types, no cast would fail to reveal the
     * swap.
     */
    private final int methodId;

    MethodHandlers(FlowDraftServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * The casts are unchecked at compile time but hold at runtime because each id is bound with
     * the descriptor whose marshaller makes that request type: id 3 comes with
     * METHOD_GET_FLOW_DRAFT, whose marshaller yields GetFlowDraftRequest, so the cast under
     * METHODID_GET_FLOW_DRAFT succeeds.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Each case casts both the request and the observer to the concrete types of its method and
      // then breaks, so exactly one override runs per call.
      switch (methodId) {
        case METHODID_DELETE_FLOW_DRAFT:
          serviceImpl.deleteFlowDraft((DeleteFlowDraftRequest) request,
              (io.grpc.stub.StreamObserver<DeleteFlowDraftResponse>) responseObserver);
          break;
        case METHODID_FIND_DRAFT_FOR_FLOW:
          serviceImpl.findDraftForFlow((FindDraftForFlowRequest) request,
              (io.grpc.stub.StreamObserver<FindDraftForFlowResponse>) responseObserver);
          break;
        case METHODID_GET_FLOW_CONNECTION_KEYCHAINS:
          serviceImpl.getFlowConnectionKeychains((GetFlowConnectionKeychainsRequest) request,
              (io.grpc.stub.StreamObserver<GetFlowConnectionKeychainsResponse>) responseObserver);
          break;
        case METHODID_GET_FLOW_DRAFT:
          serviceImpl.getFlowDraft((GetFlowDraftRequest) request,
              (io.grpc.stub.StreamObserver<GetFlowDraftResponse>) responseObserver);
          break;
        case METHODID_GET_FLOW_KEYCHAIN_CONNECTION:
          serviceImpl.getFlowKeychainConnection((GetFlowKeychainConnectionRequest) request,
              (io.grpc.stub.StreamObserver<GetFlowKeychainConnectionResponse>) responseObserver);
          break;
        case METHODID_GET_OR_CREATE_FLOW_DRAFT:
          serviceImpl.getOrCreateFlowDraft((GetOrCreateFlowDraftRequest) request,
              (io.grpc.stub.StreamObserver<GetOrCreateFlowDraftResponse>) responseObserver);
          break;
        case METHODID_PUBLISH_FLOW_DRAFT:
          serviceImpl.publishFlowDraft((PublishFlowDraftRequest) request,
              (io.grpc.stub.StreamObserver<PublishFlowDraftResponse>) responseObserver);
          break;
        case METHODID_RENAME_DRAFT:
          serviceImpl.renameDraft((RenameFlowDraftRequest) request,
              (io.grpc.stub.StreamObserver<RenameFlowDraftResponse>) responseObserver);
          break;
        case METHODID_SAVE_FLOW_DRAFT:
          serviceImpl.saveFlowDraft((SaveFlowDraftRequest) request,
              (io.grpc.stub.StreamObserver<SaveFlowDraftResponse>) responseObserver);
          break;
        case METHODID_GET_DOWNLOAD_URL:
          serviceImpl.getDownloadUrl((GetDownloadUrlRequest) request,
              (io.grpc.stub.StreamObserver<GetDownloadUrlResponse>) responseObserver);
          break;
        case METHODID_SESSION_CREATED_FOR_DRAFT:
          serviceImpl.sessionCreatedForDraft((SessionCreatedForDraftRequest) request,
              (io.grpc.stub.StreamObserver<SessionCreatedForDraftResponse>) responseObserver);
          break;
        case METHODID_GET_ENCRYPTION_KEY:
          serviceImpl.getEncryptionKey((GetEncryptionKeyRequest) request,
              (io.grpc.stub.StreamObserver<GetEncryptionKeyResponse>) responseObserver);
          break;
        case METHODID_ENCRYPT_HYPER_FILE:
          serviceImpl.encryptHyperFile((EncryptHyperFileRequest) request,
              (io.grpc.stub.StreamObserver<EncryptHyperFileResponse>) responseObserver);
          break;
        case METHODID_SESSION_REMOVED_FOR_DRAFT_ADMIN:
          serviceImpl.sessionRemovedForDraftAdmin((SessionRemovedForDraftRequest) request,
              (io.grpc.stub.StreamObserver<SessionRemovedForDraftResponse>) responseObserver);
          break;
        case METHODID_GET_FLOW_DRAFT_ADMIN:
          serviceImpl.getFlowDraftAdmin((GetFlowDraftRequest) request,
              (io.grpc.stub.StreamObserver<GetFlowDraftResponse>) responseObserver);
          break;
        case METHODID_DELETE_PACKAGED_FILES_ADMIN:
          serviceImpl.deletePackagedFilesAdmin((DeletePackagedFilesRequest) request,
              (io.grpc.stub.StreamObserver<DeletePackagedFilesResponse>) responseObserver);
          break;
        // Reached only if a handler is built with an id that has no case, which the ids used in
        // bindService never do.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Required by the streaming interfaces; with no streaming methods in this service the switch
     * has only its default, so any call throws AssertionError, and bindService never registers a
     * handler for streaming.
     */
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
   * Exposes the protobuf descriptors to tools that read a service's schema, such as the gRPC
   * reflection service: the file descriptor comes from FlowDraftServiceOuterClass and the service
   * is found in it by simple name.
   */
  private static abstract class FlowDraftServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    FlowDraftServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return FlowDraftServiceOuterClass.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks up the simple name FlowDraftService, not SERVICE_NAME; findServiceByName returns
      // null if the file declares no service of that name.
      return getFileDescriptor().findServiceByName("FlowDraftService");
    }
  }

  /**
   * Attached to the ServiceDescriptor as a whole and needs nothing beyond the base class's file
   * and service lookups.
   */
  private static final class FlowDraftServiceFileDescriptorSupplier
      extends FlowDraftServiceBaseDescriptorSupplier {
    FlowDraftServiceFileDescriptorSupplier() {}
  }

  /**
   * Attached to each MethodDescriptor so tools can resolve a method's protobuf schema from its
   * name.
   */
  private static final class FlowDraftServiceMethodDescriptorSupplier
      extends FlowDraftServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Protobuf method name such as findDraftForFlow; it must match the name in the service
     * descriptor exactly, including case.
     */
    private final String methodName;

    FlowDraftServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolves the service first and then the method, and repeats both lookups on every call
      // because nothing is cached here.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Holds the cached ServiceDescriptor; volatile so a thread that reads a non-null value also sees
   * the fully built object published by the thread that built it.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds the descriptor lazily with double-checked locking: the first read avoids the lock once
   * the value exists, and the second read inside the lock stops two threads that both saw null
   * from building it twice.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Reads the volatile field once into a local, so the method returns the same value it tested
    // and the fast path costs a single volatile read.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // Locks on the class object, so other code that synchronizes on FlowDraftServiceGrpc.class
      // contends with this block.
      synchronized (FlowDraftServiceGrpc.class) {
        // Reads again under the lock, because another thread may have built the descriptor between
        // the first check and taking the lock.
        result = serviceDescriptor;
        if (result == null) {
          // The field is assigned only after build returns, so readers never see a partly built
          // descriptor; this list of sixteen descriptors must match the addMethod entries in
          // bindService, which are checked against it.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new FlowDraftServiceFileDescriptorSupplier())
              .addMethod(METHOD_DELETE_FLOW_DRAFT)
              .addMethod(METHOD_FIND_DRAFT_FOR_FLOW)
              .addMethod(METHOD_GET_FLOW_CONNECTION_KEYCHAINS)
              .addMethod(METHOD_GET_FLOW_DRAFT)
              .addMethod(METHOD_GET_FLOW_KEYCHAIN_CONNECTION)
              .addMethod(METHOD_GET_OR_CREATE_FLOW_DRAFT)
              .addMethod(METHOD_PUBLISH_FLOW_DRAFT)
              .addMethod(METHOD_RENAME_DRAFT)
              .addMethod(METHOD_SAVE_FLOW_DRAFT)
              .addMethod(METHOD_GET_DOWNLOAD_URL)
              .addMethod(METHOD_SESSION_CREATED_FOR_DRAFT)
              .addMethod(METHOD_GET_ENCRYPTION_KEY)
              .addMethod(METHOD_ENCRYPT_HYPER_FILE)
              .addMethod(METHOD_SESSION_REMOVED_FOR_DRAFT_ADMIN)
              .addMethod(METHOD_GET_FLOW_DRAFT_ADMIN)
              .addMethod(METHOD_DELETE_PACKAGED_FILES_ADMIN)
              .build();
        }
      }
    }
    // The result is non-null on every path, and every later call returns the same instance.
    return result;
  }
}
