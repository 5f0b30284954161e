/*
 * Defines the client and server bindings for a gRPC service with three unary methods: getLens,
 * createLens and importLens. Each method's descriptor is built lazily, once, into a static
 * volatile field guarded by double-checked locking on the class monitor. That same descriptor is
 * shared by the three client stub styles (async, blocking and future) and by the server-side
 * bindService. On the server, each registered handler carries an integer id, and
 * MethodHandlers.invoke switches on it to call the matching overridable method of
 * LensServiceImplBase. getServiceDescriptor groups the three descriptors and links them to the
 * protobuf file descriptor for reflection.
 */
package com.vallalor.nlp.lens.publicrest.v1;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

import io.grpc.stub.annotations.RpcMethod;

public final class LensServiceGrpc {

  private LensServiceGrpc() {
  }

  /**
   * The wire path of each call is this name, a '/', and the method name, for example SERVICE_NAME
   * + "/getLens". Client and server must build identical paths for a request to reach a handler.
   */
  public static final String SERVICE_NAME = "tableau.nlp.lens.publicrest.v1.LensService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<GetLensRequest,
      GetLensResponse> getGetLensMethod;

  /**
   * The fullMethodName in this annotation must equal the name passed to generateFullMethodName
   * below, so change both together.
   */
  @RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "getLens",
      requestType = GetLensRequest.class,
      responseType = GetLensResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<GetLensRequest,
      GetLensResponse> getGetLensMethod() {
    // The volatile field is read once into this local, so the fast path costs a single volatile
    // read and returns exactly the instance it tested for null.
    io.grpc.MethodDescriptor<GetLensRequest, GetLensResponse> getGetLensMethod;
    if ((getGetLensMethod = LensServiceGrpc.getGetLensMethod) == null) {
      // The second null check inside the lock keeps two threads that both saw null from building
      // two descriptors. The volatile write then publishes the fully built descriptor to threads
      // that skip the lock.
      synchronized (LensServiceGrpc.class) {
        if ((getGetLensMethod = LensServiceGrpc.getGetLensMethod) == null) {
          // The marshallers take the default instances as prototypes for parsing and serializing
          // messages. The supplier is given "getLens" so reflection can find this method in the
          // proto by that exact name.
          LensServiceGrpc.getGetLensMethod = getGetLensMethod =
              io.grpc.MethodDescriptor.<GetLensRequest, GetLensResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "getLens"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GetLensRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GetLensResponse.getDefaultInstance()))
              .setSchemaDescriptor(new LensServiceMethodDescriptorSupplier("getLens"))
              .build();
        }
      }
    }
    return getGetLensMethod;
  }

  private static volatile io.grpc.MethodDescriptor<CreateLensRequest,
      CreateLensResponse> getCreateLensMethod;

  /**
   * Same lazy, once-only construction as getGetLensMethod, for the createLens path.
   */
  @RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "createLens",
      requestType = CreateLensRequest.class,
      responseType = CreateLensResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<CreateLensRequest,
      CreateLensResponse> getCreateLensMethod() {
    // Single volatile read into a local, as in getGetLensMethod.
    io.grpc.MethodDescriptor<CreateLensRequest, CreateLensResponse> getCreateLensMethod;
    if ((getCreateLensMethod = LensServiceGrpc.getCreateLensMethod) == null) {
      synchronized (LensServiceGrpc.class) {
        if ((getCreateLensMethod = LensServiceGrpc.getCreateLensMethod) == null) {
          // "createLens" appears both in the full method name and in the descriptor supplier, and
          // the two must stay identical.
          LensServiceGrpc.getCreateLensMethod = getCreateLensMethod =
              io.grpc.MethodDescriptor.<CreateLensRequest, CreateLensResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "createLens"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CreateLensRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CreateLensResponse.getDefaultInstance()))
              .setSchemaDescriptor(new LensServiceMethodDescriptorSupplier("createLens"))
              .build();
        }
      }
    }
    return getCreateLensMethod;
  }

  private static volatile io.grpc.MethodDescriptor<ImportLensRequest,
      ImportLensResponse> getImportLensMethod;

  /**
   * Same lazy construction again, for importLens; the annotation name must match the builder's
   * name.
   */
  @RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "importLens",
      requestType = ImportLensRequest.class,
      responseType = ImportLensResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ImportLensRequest,
      ImportLensResponse> getImportLensMethod() {
    // Single volatile read into a local, as in the other getters.
    io.grpc.MethodDescriptor<ImportLensRequest, ImportLensResponse> getImportLensMethod;
    if ((getImportLensMethod = LensServiceGrpc.getImportLensMethod) == null) {
      synchronized (LensServiceGrpc.class) {
        if ((getImportLensMethod = LensServiceGrpc.getImportLensMethod) == null) {
          // "importLens" is used both for the wire path and for the reflection lookup by
          // findMethodByName.
          LensServiceGrpc.getImportLensMethod = getImportLensMethod =
              io.grpc.MethodDescriptor.<ImportLensRequest, ImportLensResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "importLens"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ImportLensRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ImportLensResponse.getDefaultInstance()))
              .setSchemaDescriptor(new LensServiceMethodDescriptorSupplier("importLens"))
              .build();
        }
      }
    }
    return getImportLensMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static LensServiceStub newStub(io.grpc.Channel channel) {
    // The stub constructors are private, so creation goes through a StubFactory.
    // AbstractStub.newStub supplies default CallOptions, and later option changes produce new
    // instances via each stub's build method.
    io.grpc.stub.AbstractStub.StubFactory<LensServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<LensServiceStub>() {
        @java.lang.Override
        public LensServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new LensServiceStub(channel, callOptions);
        }
      };
    return LensServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static LensServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern; the resulting stub blocks the calling thread until the response or an
    // error arrives.
    io.grpc.stub.AbstractStub.StubFactory<LensServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<LensServiceBlockingStub>() {
        @java.lang.Override
        public LensServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new LensServiceBlockingStub(channel, callOptions);
        }
      };
    return LensServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static LensServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern; each call on the resulting stub returns a ListenableFuture instead of
    // blocking.
    io.grpc.stub.AbstractStub.StubFactory<LensServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<LensServiceFutureStub>() {
        @java.lang.Override
        public LensServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new LensServiceFutureStub(channel, callOptions);
        }
      };
    return LensServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Servers extend this class and override the methods they support. A method left unoverridden
   * answers its caller with an UNIMPLEMENTED status through asyncUnimplementedUnaryCall.
   */
  public static abstract class LensServiceImplBase implements io.grpc.BindableService {

    public void getLens(GetLensRequest request,
        io.grpc.stub.StreamObserver<GetLensResponse> responseObserver) {
      asyncUnimplementedUnaryCall(getGetLensMethod(), responseObserver);
    }

    public void createLens(CreateLensRequest request,
        io.grpc.stub.StreamObserver<CreateLensResponse> responseObserver) {
      asyncUnimplementedUnaryCall(getCreateLensMethod(), responseObserver);
    }

    public void importLens(ImportLensRequest request,
        io.grpc.stub.StreamObserver<ImportLensResponse> responseObserver) {
      asyncUnimplementedUnaryCall(getImportLensMethod(), responseObserver);
    }

    /**
     * Each descriptor is paired with a MethodHandlers tagged with a METHODID constant. A
     * mismatched pair would send requests to the wrong method and fail on its casts. A new method
     * needs a descriptor getter, an id, a case in invoke, an addMethod call here and an entry in
     * getServiceDescriptor.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getGetLensMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                GetLensRequest,
                GetLensResponse>(
                  this, METHODID_GET_LENS)))
          .addMethod(
            getCreateLensMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                CreateLensRequest,
                CreateLensResponse>(
                  this, METHODID_CREATE_LENS)))
          .addMethod(
            getImportLensMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                ImportLensRequest,
                ImportLensResponse>(
                  this, METHODID_IMPORT_LENS)))
          .build();
    }
  }

  /**
   * Responses and errors reach the caller through the StreamObserver passed in; build lets option
   * changes return a new stub and leave this one unchanged.
   */
  public static final class LensServiceStub extends io.grpc.stub.AbstractAsyncStub<LensServiceStub> {
    private LensServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected LensServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new LensServiceStub(channel, callOptions);
    }

    public void getLens(GetLensRequest request,
        io.grpc.stub.StreamObserver<GetLensResponse> responseObserver) {
      // Every call opens a fresh ClientCall from the channel with this stub's current CallOptions,
      // so deadlines or other options set on the stub apply per call.
      asyncUnaryCall(
          getChannel().newCall(getGetLensMethod(), getCallOptions()), request, responseObserver);
    }

    public void createLens(CreateLensRequest request,
        io.grpc.stub.StreamObserver<CreateLensResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getCreateLensMethod(), getCallOptions()), request, responseObserver);
    }

    public void importLens(ImportLensRequest request,
        io.grpc.stub.StreamObserver<ImportLensResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getImportLensMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Each method returns the response directly and reports a failed call by throwing instead of
   * returning.
   */
  public static final class LensServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<LensServiceBlockingStub> {
    private LensServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected LensServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new LensServiceBlockingStub(channel, callOptions);
    }

    /**
     * blockingUnaryCall takes the channel itself and creates and drives the call internally,
     * unlike the async and future stubs, which call newCall themselves.
     */
    public GetLensResponse getLens(GetLensRequest request) {
      return blockingUnaryCall(
          getChannel(), getGetLensMethod(), getCallOptions(), request);
    }

    public CreateLensResponse createLens(CreateLensRequest request) {
      return blockingUnaryCall(
          getChannel(), getCreateLensMethod(), getCallOptions(), request);
    }

    public ImportLensResponse importLens(ImportLensRequest request) {
      return blockingUnaryCall(
          getChannel(), getImportLensMethod(), getCallOptions(), request);
    }
  }

  /**
   * A future returned by these methods completes with the response or fails with the call's error
   * status.
   */
  public static final class LensServiceFutureStub extends io.grpc.stub.AbstractFutureStub<LensServiceFutureStub> {
    private LensServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected LensServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new LensServiceFutureStub(channel, callOptions);
    }

    /**
     * futureUnaryCall starts the call at once; the returned future is how its outcome is observed.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetLensResponse> getLens(
        GetLensRequest request) {
      return futureUnaryCall(
          getChannel().newCall(getGetLensMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CreateLensResponse> createLens(
        CreateLensRequest request) {
      return futureUnaryCall(
          getChannel().newCall(getCreateLensMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ImportLensResponse> importLens(
        ImportLensRequest request) {
      return futureUnaryCall(
          getChannel().newCall(getImportLensMethod(), getCallOptions()), request);
    }
  }

  /**
   * These ids are meaningful only in the MethodHandlers.invoke switch. Each must be distinct and
   * match its case there and its pairing in bindService.
   */
  private static final int METHODID_GET_LENS = 0;
  private static final int METHODID_CREATE_LENS = 1;
  private static final int METHODID_IMPORT_LENS = 2;

  /**
   * One object serves as a handler for every call shape. Only the unary invoke is reached here,
   * since bindService registers each instance through asyncUnaryCall.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final LensServiceImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(LensServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The casts are unchecked and hold only because bindService pairs each id with the
      // descriptor of the same request and response types.
      switch (methodId) {
        case METHODID_GET_LENS:
          serviceImpl.getLens((GetLensRequest) request,
              (io.grpc.stub.StreamObserver<GetLensResponse>) responseObserver);
          break;
        case METHODID_CREATE_LENS:
          serviceImpl.createLens((CreateLensRequest) request,
              (io.grpc.stub.StreamObserver<CreateLensResponse>) responseObserver);
          break;
        case METHODID_IMPORT_LENS:
          serviceImpl.importLens((ImportLensRequest) request,
              (io.grpc.stub.StreamObserver<ImportLensResponse>) responseObserver);
          break;
        // Any id without a case, such as 3, ends the call with an AssertionError rather than being
        // silently ignored.
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The service has no streaming methods, so every id reaches the default case and throws.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * These suppliers give tools such as server reflection the protobuf descriptors behind the
   * service. The service is looked up by its simple proto name, "LensService", which must match
   * the proto definition.
   */
  private static abstract class LensServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    LensServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return LensServiceV1Protobuf.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("LensService");
    }
  }

  /**
   * It adds nothing to its base and serves as the schema for the service-level descriptor, where
   * no single method applies.
   */
  private static final class LensServiceFileDescriptorSupplier
      extends LensServiceBaseDescriptorSupplier {
    LensServiceFileDescriptorSupplier() {}
  }

  /**
   * Each method descriptor gets its own instance that remembers the proto method name. The lookup
   * happens only when getMethodDescriptor is called, not when the descriptor is built.
   */
  private static final class LensServiceMethodDescriptorSupplier
      extends LensServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    LensServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached service descriptor, set once by getServiceDescriptor and read with the same volatile
   * double-checked pattern as the method descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Used by bindService, so every server binding of this class shares one service descriptor.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (LensServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // The three getters called here lock on the same class monitor that is already held.
          // Java monitors are reentrant, so this nesting cannot deadlock, and the method
          // descriptors are built here if no caller has built them yet.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new LensServiceFileDescriptorSupplier())
              .addMethod(getGetLensMethod())
              .addMethod(getCreateLensMethod())
              .addMethod(getImportLensMethod())
              .build();
        }
      }
    }
    return result;
  }
}
