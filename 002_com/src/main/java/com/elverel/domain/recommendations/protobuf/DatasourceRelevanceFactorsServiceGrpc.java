/*
 * Describes and binds a remote service with three unary calls: getUserFactors,
 * getDatasourceFactors and getFactorizedDatasources, each taking one protobuf request message and
 * returning one protobuf response message. Each call is fixed once by a static MethodDescriptor
 * that sets its wire path and marshallers. The client stubs (callback, blocking and future style)
 * open calls on a Channel from these descriptors, and the server base class registers them in
 * bindService. On the server, MethodHandlers uses an integer method id to route each incoming
 * request to the matching overridable method. The schema suppliers expose the protobuf
 * descriptors, and getServiceDescriptor builds the combined service descriptor once and caches it.
 */
package com.elverel.domain.recommendations.protobuf;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

/**
 * Holds the service's wire description together with its client and server bindings; every member
 * is static or nested, so callers use the factory methods and the base class rather than an
 * instance of this type.
 */
public final class DatasourceRelevanceFactorsServiceGrpc {

  /**
   * Private so the class serves only as a namespace for its static members and nested types.
   */
  private DatasourceRelevanceFactorsServiceGrpc() {}

  /**
   * Used by getServiceDescriptor; the service part of every full method name below must equal it,
   * because gRPC routes by the path "service/method", for example
   * ".../DatasourceRelevanceFactorsService/getUserFactors", and ServiceDescriptor rejects methods
   * whose service name differs.
   */
  public static final String SERVICE_NAME = "com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsService";

  // Static method descriptors that strictly reflect the proto.
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsRequest,
      com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsResponse> METHOD_GET_USER_FACTORS =
      io.grpc.MethodDescriptor.<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsRequest, com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsService", "getUserFactors"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsResponse.getDefaultInstance()))
          .setSchemaDescriptor(new DatasourceRelevanceFactorsServiceMethodDescriptorSupplier("getUserFactors"))
          .build();
  /**
   * Same shape as the getUserFactors descriptor: UNARY means exactly one request and one response
   * message, and each marshaller takes a default instance as the prototype it uses to parse
   * incoming bytes into the right message type.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsRequest,
      com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsResponse> METHOD_GET_DATASOURCE_FACTORS =
      io.grpc.MethodDescriptor.<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsRequest, com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsService", "getDatasourceFactors"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsResponse.getDefaultInstance()))
          .setSchemaDescriptor(new DatasourceRelevanceFactorsServiceMethodDescriptorSupplier("getDatasourceFactors"))
          .build();
  /**
   * The name given to the schema supplier must match the method name in the proto file exactly,
   * because getMethodDescriptor looks it up by that string and gets null otherwise.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesRequest,
      com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesResponse> METHOD_GET_FACTORIZED_DATASOURCES =
      io.grpc.MethodDescriptor.<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesRequest, com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsService", "getFactorizedDatasources"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesResponse.getDefaultInstance()))
          .setSchemaDescriptor(new DatasourceRelevanceFactorsServiceMethodDescriptorSupplier("getFactorizedDatasources"))
          .build();

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static DatasourceRelevanceFactorsServiceStub newStub(io.grpc.Channel channel) {
    // The stub starts with default CallOptions; deadlines and other options are added through
    // AbstractStub's with methods, which create new stubs via build.
    return new DatasourceRelevanceFactorsServiceStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static DatasourceRelevanceFactorsServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // On failure, a call on this stub throws a StatusRuntimeException instead of returning a
    // response.
    return new DatasourceRelevanceFactorsServiceBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static DatasourceRelevanceFactorsServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Each call returns at once with a future that later completes with the response or fails with
    // the call's status.
    return new DatasourceRelevanceFactorsServiceFutureStub(channel);
  }

  /**
   * To serve the calls, subclass this class, override the three methods and register the instance
   * with a server; bindService wires each descriptor to this instance, and any method that is not
   * overridden answers with UNIMPLEMENTED.
   */
  public static abstract class DatasourceRelevanceFactorsServiceImplBase implements io.grpc.BindableService {

    public void getUserFactors(com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsRequest request,
        io.grpc.stub.StreamObserver<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsResponse> responseObserver) {
      // The default closes the call with UNIMPLEMENTED status, so the client gets an error instead
      // of waiting. An override must call onNext once and then onCompleted, or call onError.
      asyncUnimplementedUnaryCall(METHOD_GET_USER_FACTORS, responseObserver);
    }

    public void getDatasourceFactors(com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsRequest request,
        io.grpc.stub.StreamObserver<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsResponse> responseObserver) {
      // Same default as getUserFactors; the request is not read.
      asyncUnimplementedUnaryCall(METHOD_GET_DATASOURCE_FACTORS, responseObserver);
    }

    public void getFactorizedDatasources(com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesRequest request,
        io.grpc.stub.StreamObserver<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesResponse> responseObserver) {
      // Same default; overriding only the other two methods leaves this call answering
      // UNIMPLEMENTED.
      asyncUnimplementedUnaryCall(METHOD_GET_FACTORIZED_DATASOURCES, responseObserver);
    }

    /**
     * Final, so subclasses cannot change the routing. Each addMethod pairs a descriptor with a
     * MethodHandlers keyed by the matching METHODID constant; a mismatched pair would cast
     * requests to the wrong message type at runtime.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // Starts from the cached service descriptor, so the methods added here must be the same
      // three that getServiceDescriptor lists; the builder rejects a definition whose methods
      // differ from the descriptor's.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            METHOD_GET_USER_FACTORS,
            asyncUnaryCall(
              new MethodHandlers<
                com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsRequest,
                com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsResponse>(
                  this, METHODID_GET_USER_FACTORS)))
          .addMethod(
            METHOD_GET_DATASOURCE_FACTORS,
            asyncUnaryCall(
              new MethodHandlers<
                com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsRequest,
                com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsResponse>(
                  this, METHODID_GET_DATASOURCE_FACTORS)))
          .addMethod(
            METHOD_GET_FACTORIZED_DATASOURCES,
            asyncUnaryCall(
              new MethodHandlers<
                com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesRequest,
                com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesResponse>(
                  this, METHODID_GET_FACTORIZED_DATASOURCES)))
          .build();
    }
  }

  /**
   * Callback-style client stub; its constructors are private, so instances come only from newStub
   * or from build.
   */
  public static final class DatasourceRelevanceFactorsServiceStub extends io.grpc.stub.AbstractStub<DatasourceRelevanceFactorsServiceStub> {
    private DatasourceRelevanceFactorsServiceStub(io.grpc.Channel channel) {
      super(channel);
    }

    private DatasourceRelevanceFactorsServiceStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build whenever an option changes, for example through withDeadlineAfter,
     * so each change yields a fresh stub on the same channel and leaves this one unchanged.
     */
    @java.lang.Override
    protected DatasourceRelevanceFactorsServiceStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new DatasourceRelevanceFactorsServiceStub(channel, callOptions);
    }

    /**
     * Returns without waiting; the single response, or the failure status, reaches
     * responseObserver later through onNext and onCompleted, or through onError.
     */
    public void getUserFactors(com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsRequest request,
        io.grpc.stub.StreamObserver<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsResponse> responseObserver) {
      // A new ClientCall is created for each invocation and carries the options this stub holds at
      // that moment.
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_USER_FACTORS, getCallOptions()), request, responseObserver);
    }

    public void getDatasourceFactors(com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsRequest request,
        io.grpc.stub.StreamObserver<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsResponse> responseObserver) {
      // Same pattern as getUserFactors, using the getDatasourceFactors descriptor and message
      // types.
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_DATASOURCE_FACTORS, getCallOptions()), request, responseObserver);
    }

    public void getFactorizedDatasources(com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesRequest request,
        io.grpc.stub.StreamObserver<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesResponse> responseObserver) {
      // Same pattern, using the getFactorizedDatasources descriptor and message types.
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FACTORIZED_DATASOURCES, getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking client stub; like the callback stub, it is created only by newBlockingStub or build.
   */
  public static final class DatasourceRelevanceFactorsServiceBlockingStub extends io.grpc.stub.AbstractStub<DatasourceRelevanceFactorsServiceBlockingStub> {
    private DatasourceRelevanceFactorsServiceBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    private DatasourceRelevanceFactorsServiceBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected DatasourceRelevanceFactorsServiceBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new DatasourceRelevanceFactorsServiceBlockingStub(channel, callOptions);
    }

    public com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsResponse getUserFactors(com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsRequest request) {
      // Waits for the single response. A non-OK status, including an expired deadline set through
      // withDeadlineAfter, is thrown as a StatusRuntimeException and never returned as null.
      return blockingUnaryCall(
          getChannel(), METHOD_GET_USER_FACTORS, getCallOptions(), request);
    }

    public com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsResponse getDatasourceFactors(com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_DATASOURCE_FACTORS, getCallOptions(), request);
    }

    public com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesResponse getFactorizedDatasources(com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FACTORIZED_DATASOURCES, getCallOptions(), request);
    }
  }

  /**
   * Future-style client stub; option changes again go through build.
   */
  public static final class DatasourceRelevanceFactorsServiceFutureStub extends io.grpc.stub.AbstractStub<DatasourceRelevanceFactorsServiceFutureStub> {
    private DatasourceRelevanceFactorsServiceFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    private DatasourceRelevanceFactorsServiceFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected DatasourceRelevanceFactorsServiceFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new DatasourceRelevanceFactorsServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsResponse> getUserFactors(
        com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsRequest request) {
      // Cancelling the returned future cancels the underlying call.
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_USER_FACTORS, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsResponse> getDatasourceFactors(
        com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_DATASOURCE_FACTORS, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesResponse> getFactorizedDatasources(
        com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FACTORIZED_DATASOURCES, getCallOptions()), request);
    }
  }

  /**
   * These ids link the registrations in bindService to the cases in MethodHandlers.invoke. Each id
   * must be distinct, and adding a method needs a new id and a case for it in both places.
   */
  private static final int METHODID_GET_USER_FACTORS = 0;
  private static final int METHODID_GET_DATASOURCE_FACTORS = 1;
  private static final int METHODID_GET_FACTORIZED_DATASOURCES = 2;

  /**
   * A single adapter type serves all three methods. It implements all four ServerCalls method
   * shapes, so the same type can be passed to any server call helper, but here only the unary
   * invoke is reached, because every method is registered as unary.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The implementation that receives the requests; it is shared by all three handlers that
     * bindService creates for it.
     */
    private final DatasourceRelevanceFactorsServiceImplBase serviceImpl;
    /**
     * Chooses the case in invoke; it is set once in the constructor.
     */
    private final int methodId;

    MethodHandlers(DatasourceRelevanceFactorsServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Example: a getDatasourceFactors call arrives on the handler built with id 1, so the second
      // case is taken and the request is cast to GetDatasourceFactorsRequest. The unchecked casts
      // hold only because bindService paired that id with that descriptor.
      switch (methodId) {
        case METHODID_GET_USER_FACTORS:
          serviceImpl.getUserFactors((com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsRequest) request,
              (io.grpc.stub.StreamObserver<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsResponse>) responseObserver);
          break;
        case METHODID_GET_DATASOURCE_FACTORS:
          serviceImpl.getDatasourceFactors((com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsRequest) request,
              (io.grpc.stub.StreamObserver<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsResponse>) responseObserver);
          break;
        case METHODID_GET_FACTORIZED_DATASOURCES:
          serviceImpl.getFactorizedDatasources((com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesRequest) request,
              (io.grpc.stub.StreamObserver<com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesResponse>) responseObserver);
          break;
        // An id without a case means registration and dispatch disagree, so it is treated as an
        // impossible state.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Entry point for the streaming shapes. No method is registered that way, so the switch has
     * only a default and reaching it throws.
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
   * Gives reflection-style lookups the protobuf file descriptor from the outer message class and
   * finds the service in it by its short name.
   */
  private static abstract class DatasourceRelevanceFactorsServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    DatasourceRelevanceFactorsServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Uses the short proto name rather than SERVICE_NAME; findServiceByName returns null if the
      // name in the proto file differs.
      return getFileDescriptor().findServiceByName("DatasourceRelevanceFactorsService");
    }
  }

  /**
   * Attached to the whole-service descriptor in getServiceDescriptor; it adds nothing beyond the
   * base lookups.
   */
  private static final class DatasourceRelevanceFactorsServiceFileDescriptorSupplier
      extends DatasourceRelevanceFactorsServiceBaseDescriptorSupplier {
    DatasourceRelevanceFactorsServiceFileDescriptorSupplier() {}
  }

  /**
   * Attached to each MethodDescriptor through setSchemaDescriptor, so each method can be resolved
   * to its own protobuf method descriptor.
   */
  private static final class DatasourceRelevanceFactorsServiceMethodDescriptorSupplier
      extends DatasourceRelevanceFactorsServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Must match a method name declared in the proto service.
     */
    private final String methodName;

    DatasourceRelevanceFactorsServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolved on every call rather than cached; the result is null if methodName is not in the
      // service.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Volatile, so a thread that reads a non-null value also sees the fully built descriptor it
   * points to.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds the descriptor lazily and at most once, using double-checked locking; bindService and
   * the reflection suppliers all see this same instance.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    // Fast path: after the first build, callers return without taking the lock.
    if (result == null) {
      synchronized (DatasourceRelevanceFactorsServiceGrpc.class) {
        // Read again inside the lock, because another thread may have built the descriptor between
        // the first check and getting the lock; without this second check a second descriptor
        // could be built and replace the first.
        result = serviceDescriptor;
        if (result == null) {
          // The field is assigned only after build() returns, so other threads never see a partly
          // built value. ServiceDescriptor checks that each added method belongs to SERVICE_NAME
          // and that no name repeats.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new DatasourceRelevanceFactorsServiceFileDescriptorSupplier())
              .addMethod(METHOD_GET_USER_FACTORS)
              .addMethod(METHOD_GET_DATASOURCE_FACTORS)
              .addMethod(METHOD_GET_FACTORIZED_DATASOURCES)
              .build();
        }
      }
    }
    // Returns the local copy, so the volatile field is read only once on the fast path.
    return result;
  }
}
