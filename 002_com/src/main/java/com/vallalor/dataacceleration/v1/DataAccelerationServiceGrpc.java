/*
 * Declares the gRPC client and server bindings for a service with two unary calls, one taking a
 * SaveRefreshedAtRequest and one taking a PrefetchMaterializedViewCatalogEntriesRequest. Each
 * method descriptor is built lazily under the class lock and cached in a volatile field. The
 * stubs, the server base class and the service descriptor all fetch descriptors through those
 * getters, so every caller shares one instance per method. Clients choose an async, blocking or
 * future stub over a Channel. Servers subclass the base class, override the handlers, and register
 * it through bindService, which routes each incoming call by an integer method id to the matching
 * override.
 */
package com.vallalor.dataacceleration.v1;

@SuppressWarnings("all")
public final class DataAccelerationServiceGrpc {

  private DataAccelerationServiceGrpc() {}

  /**
   * Prefix of every full method name, joined as "service/Method"; client and server must agree on
   * it exactly or calls will not be routed to a handler.
   */
  public static final String SERVICE_NAME = "tableau.dataacceleration.v1.DataAccelerationService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.vallalor.dataacceleration.v1.SaveRefreshedAtRequest,
      com.vallalor.dataacceleration.v1.SaveRefreshedAtResponse> getSaveRefreshedAtMethod;

  /**
   * Returns the shared descriptor for the refresh-time call using double-checked locking: the
   * unlocked read serves the common case, and the lock is taken only while the cache is still
   * null.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveRefreshedAt",
      requestType = com.vallalor.dataacceleration.v1.SaveRefreshedAtRequest.class,
      responseType = com.vallalor.dataacceleration.v1.SaveRefreshedAtResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.vallalor.dataacceleration.v1.SaveRefreshedAtRequest,
      com.vallalor.dataacceleration.v1.SaveRefreshedAtResponse> getSaveRefreshedAtMethod() {
    // The volatile field is copied into this local so the fast path does one volatile read and
    // returns the exact reference it checked.
    io.grpc.MethodDescriptor<com.vallalor.dataacceleration.v1.SaveRefreshedAtRequest, com.vallalor.dataacceleration.v1.SaveRefreshedAtResponse> getSaveRefreshedAtMethod;
    if ((getSaveRefreshedAtMethod = DataAccelerationServiceGrpc.getSaveRefreshedAtMethod) == null) {
      // Locks the class object, the same lock used by the other descriptor getter and by
      // getServiceDescriptor, so only one thread builds a descriptor at a time.
      synchronized (DataAccelerationServiceGrpc.class) {
        // Checks again under the lock because another thread may have finished building while this
        // one waited; skipping this would publish a second, different descriptor instance.
        if ((getSaveRefreshedAtMethod = DataAccelerationServiceGrpc.getSaveRefreshedAtMethod) == null) {
          // Writes both the cache and the local. The builder marks the call unary, uses protobuf
          // marshallers derived from each message's default instance, and attaches a supplier that
          // resolves the schema by the method name "SaveRefreshedAt".
          DataAccelerationServiceGrpc.getSaveRefreshedAtMethod = getSaveRefreshedAtMethod =
              io.grpc.MethodDescriptor.<com.vallalor.dataacceleration.v1.SaveRefreshedAtRequest, com.vallalor.dataacceleration.v1.SaveRefreshedAtResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "SaveRefreshedAt"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.vallalor.dataacceleration.v1.SaveRefreshedAtRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.vallalor.dataacceleration.v1.SaveRefreshedAtResponse.getDefaultInstance()))
              .setSchemaDescriptor(new DataAccelerationServiceMethodDescriptorSupplier("SaveRefreshedAt"))
              .build();
        }
      }
    }
    return getSaveRefreshedAtMethod;
  }

  /**
   * Cache for the prefetch call's descriptor; it starts null, is filled once by its getter, and is
   * volatile so other threads see the fully built object.
   */
  private static volatile io.grpc.MethodDescriptor<com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesRequest,
      com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesResponse> getPrefetchMaterializedViewCatalogEntriesMethod;

  /**
   * Same lazy, locked construction as the refresh-time getter; the annotation's fullMethodName and
   * the name built below both come to "<SERVICE_NAME>/PrefetchMaterializedViewCatalogEntries" and
   * must stay identical.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "PrefetchMaterializedViewCatalogEntries",
      requestType = com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesRequest.class,
      responseType = com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesRequest,
      com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesResponse> getPrefetchMaterializedViewCatalogEntriesMethod() {
    io.grpc.MethodDescriptor<com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesRequest, com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesResponse> getPrefetchMaterializedViewCatalogEntriesMethod;
    if ((getPrefetchMaterializedViewCatalogEntriesMethod = DataAccelerationServiceGrpc.getPrefetchMaterializedViewCatalogEntriesMethod) == null) {
      synchronized (DataAccelerationServiceGrpc.class) {
        if ((getPrefetchMaterializedViewCatalogEntriesMethod = DataAccelerationServiceGrpc.getPrefetchMaterializedViewCatalogEntriesMethod) == null) {
          // The schema supplier receives the bare method name, which must match the service
          // definition for reflection lookups to find it.
          DataAccelerationServiceGrpc.getPrefetchMaterializedViewCatalogEntriesMethod = getPrefetchMaterializedViewCatalogEntriesMethod =
              io.grpc.MethodDescriptor.<com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesRequest, com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "PrefetchMaterializedViewCatalogEntries"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new DataAccelerationServiceMethodDescriptorSupplier("PrefetchMaterializedViewCatalogEntries"))
              .build();
        }
      }
    }
    return getPrefetchMaterializedViewCatalogEntriesMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static DataAccelerationServiceStub newStub(io.grpc.Channel channel) {
    // The anonymous factory only forwards channel and options to the private constructor;
    // AbstractStub.newStub invokes it with default CallOptions.
    io.grpc.stub.AbstractStub.StubFactory<DataAccelerationServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<DataAccelerationServiceStub>() {
        @java.lang.Override
        public DataAccelerationServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new DataAccelerationServiceStub(channel, callOptions);
        }
      };
    return DataAccelerationServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static DataAccelerationServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern for the blocking variant, whose calls hold the calling thread until the
    // response or an error arrives.
    io.grpc.stub.AbstractStub.StubFactory<DataAccelerationServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<DataAccelerationServiceBlockingStub>() {
        @java.lang.Override
        public DataAccelerationServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new DataAccelerationServiceBlockingStub(channel, callOptions);
        }
      };
    return DataAccelerationServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static DataAccelerationServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern for the future variant, which returns a ListenableFuture per call.
    io.grpc.stub.AbstractStub.StubFactory<DataAccelerationServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<DataAccelerationServiceFutureStub>() {
        @java.lang.Override
        public DataAccelerationServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new DataAccelerationServiceFutureStub(channel, callOptions);
        }
      };
    return DataAccelerationServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side base: each handler answers with an UNIMPLEMENTED status unless a subclass
   * overrides it, so a server that overrides only one call still answers the other with a defined
   * error.
   */
  public static abstract class DataAccelerationServiceImplBase implements io.grpc.BindableService {

    public void saveRefreshedAt(com.vallalor.dataacceleration.v1.SaveRefreshedAtRequest request,
        io.grpc.stub.StreamObserver<com.vallalor.dataacceleration.v1.SaveRefreshedAtResponse> responseObserver) {
      // Completes the call through the observer with UNIMPLEMENTED and never reads the request.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSaveRefreshedAtMethod(), responseObserver);
    }

    public void prefetchMaterializedViewCatalogEntries(com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesRequest request,
        io.grpc.stub.StreamObserver<com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getPrefetchMaterializedViewCatalogEntriesMethod(), responseObserver);
    }

    /**
     * Final so every subclass registers the same pairs: each descriptor is matched with a
     * MethodHandlers holding this instance and a method id, and that id picks the override in
     * MethodHandlers.invoke.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getSaveRefreshedAtMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.vallalor.dataacceleration.v1.SaveRefreshedAtRequest,
                com.vallalor.dataacceleration.v1.SaveRefreshedAtResponse>(
                  this, METHODID_SAVE_REFRESHED_AT)))
          .addMethod(
            getPrefetchMaterializedViewCatalogEntriesMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesRequest,
                com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesResponse>(
                  this, METHODID_PREFETCH_MATERIALIZED_VIEW_CATALOG_ENTRIES)))
          .build();
    }
  }

  /**
   * Async stub: each call returns at once and delivers its single response or error to the
   * supplied StreamObserver.
   */
  public static final class DataAccelerationServiceStub extends io.grpc.stub.AbstractAsyncStub<DataAccelerationServiceStub> {
    private DataAccelerationServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Invoked by AbstractStub when a with* method (deadline, interceptors and so on) derives a
     * copy carrying new CallOptions.
     */
    @java.lang.Override
    protected DataAccelerationServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new DataAccelerationServiceStub(channel, callOptions);
    }

    public void saveRefreshedAt(com.vallalor.dataacceleration.v1.SaveRefreshedAtRequest request,
        io.grpc.stub.StreamObserver<com.vallalor.dataacceleration.v1.SaveRefreshedAtResponse> responseObserver) {
      // Opens a fresh ClientCall for each invocation, using this stub's current call options.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSaveRefreshedAtMethod(), getCallOptions()), request, responseObserver);
    }

    public void prefetchMaterializedViewCatalogEntries(com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesRequest request,
        io.grpc.stub.StreamObserver<com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getPrefetchMaterializedViewCatalogEntriesMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking stub: methods return the response directly and surface a non-OK status as a
   * StatusRuntimeException.
   */
  public static final class DataAccelerationServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<DataAccelerationServiceBlockingStub> {
    private DataAccelerationServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected DataAccelerationServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new DataAccelerationServiceBlockingStub(channel, callOptions);
    }

    public com.vallalor.dataacceleration.v1.SaveRefreshedAtResponse saveRefreshedAt(com.vallalor.dataacceleration.v1.SaveRefreshedAtRequest request) {
      // Sends the request and waits on the caller's thread until the single response comes back.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSaveRefreshedAtMethod(), getCallOptions(), request);
    }

    public com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesResponse prefetchMaterializedViewCatalogEntries(com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getPrefetchMaterializedViewCatalogEntriesMethod(), getCallOptions(), request);
    }
  }

  /**
   * Future stub: each call returns a ListenableFuture that completes with the response or fails
   * with the call's status.
   */
  public static final class DataAccelerationServiceFutureStub extends io.grpc.stub.AbstractFutureStub<DataAccelerationServiceFutureStub> {
    private DataAccelerationServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected DataAccelerationServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new DataAccelerationServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.vallalor.dataacceleration.v1.SaveRefreshedAtResponse> saveRefreshedAt(
        com.vallalor.dataacceleration.v1.SaveRefreshedAtRequest request) {
      // The returned future may be cancelled by the caller, which cancels the underlying call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSaveRefreshedAtMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesResponse> prefetchMaterializedViewCatalogEntries(
        com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getPrefetchMaterializedViewCatalogEntriesMethod(), getCallOptions()), request);
    }
  }

  /**
   * Ids that bindService stores in each MethodHandlers and invoke switches on; the two values must
   * stay distinct and match the case labels.
   */
  private static final int METHODID_SAVE_REFRESHED_AT = 0;
  private static final int METHODID_PREFETCH_MATERIALIZED_VIEW_CATALOG_ENTRIES = 1;

  /**
   * One handler class implements all four gRPC handler shapes so a single type can serve any call
   * kind; here only the unary shape is registered.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final DataAccelerationServiceImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(DataAccelerationServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Unary entry point: casts the generic request and observer to the concrete types for the id.
     * The casts hold because bindService pairs each id with its own descriptor.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_SAVE_REFRESHED_AT:
          serviceImpl.saveRefreshedAt((com.vallalor.dataacceleration.v1.SaveRefreshedAtRequest) request,
              (io.grpc.stub.StreamObserver<com.vallalor.dataacceleration.v1.SaveRefreshedAtResponse>) responseObserver);
          break;
        case METHODID_PREFETCH_MATERIALIZED_VIEW_CATALOG_ENTRIES:
          serviceImpl.prefetchMaterializedViewCatalogEntries((com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesRequest) request,
              (io.grpc.stub.StreamObserver<com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesResponse>) responseObserver);
          break;
        // An id with no case fails loudly with AssertionError instead of leaving the call
        // unanswered.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Streaming entry point; no streaming call is declared, so every id reaches the default branch
     * and throws AssertionError.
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
   * Gives reflection-based tools the proto file and service descriptors by delegating to the outer
   * class's file descriptor.
   */
  private static abstract class DataAccelerationServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    DataAccelerationServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return com.vallalor.dataacceleration.v1.DataAccelerationServiceOuterClass.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks the service up by its short name; a name missing from the file yields null.
      return getFileDescriptor().findServiceByName("DataAccelerationService");
    }
  }

  /**
   * File-level supplier attached to the service descriptor; it adds nothing beyond the base
   * lookups.
   */
  private static final class DataAccelerationServiceFileDescriptorSupplier
      extends DataAccelerationServiceBaseDescriptorSupplier {
    DataAccelerationServiceFileDescriptorSupplier() {}
  }

  /**
   * Per-method supplier; each descriptor getter creates one carrying its method name.
   */
  private static final class DataAccelerationServiceMethodDescriptorSupplier
      extends DataAccelerationServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    DataAccelerationServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolves the method lazily by name inside the service, so the stored name must match the
      // service definition.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cache for the whole-service descriptor, filled once by getServiceDescriptor.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Built with the same double-checked locking as the method getters. Building it calls those
   * getters while the class lock is held, and since Java monitors are reentrant this does not
   * deadlock.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (DataAccelerationServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Lists both method descriptors so the service descriptor exposes exactly the two
          // registered calls.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new DataAccelerationServiceFileDescriptorSupplier())
              .addMethod(getSaveRefreshedAtMethod())
              .addMethod(getPrefetchMaterializedViewCatalogEntriesMethod())
              .build();
        }
      }
    }
    return result;
  }
}
