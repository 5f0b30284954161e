/*
 * Client and server wiring for one unary RPC, CreateAttachment, whose request and response are
 * protobuf messages. A MethodDescriptor carrying the full method name and protobuf marshallers is
 * built once on first use and cached, and so is a ServiceDescriptor that contains it; both use
 * double-checked locking on the class object. Clients turn a Channel into an async, blocking or
 * future stub, and every stub sends its call through that cached MethodDescriptor. Servers
 * subclass the ImplBase and override createAttachment; bindService hands incoming calls to
 * MethodHandlers, which picks the override by a numeric method id.
 */
package com.vallalor.usernotifications.api;

public final class UserNotificationsAttachmentServiceGrpc {

  /**
   * Private constructor so the class only serves as a holder of static members.
   */
  private UserNotificationsAttachmentServiceGrpc() {}

  /**
   * Fully qualified service name, used as the prefix of the full method name
   * "SERVICE_NAME/CreateAttachment" and as the name of the ServiceDescriptor; client and server
   * must agree on it exactly or the server cannot find the method.
   */
  public static final String SERVICE_NAME = "tableau.usernotifications.api.UserNotificationsAttachmentService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentRequest,
      com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentResponse> getCreateAttachmentMethod;

  /**
   * The annotation repeats the method name, types and call type for tools that read it, so it must
   * stay in step with the builder below.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "CreateAttachment",
      requestType = com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentRequest.class,
      responseType = com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentRequest,
      com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentResponse> getCreateAttachmentMethod() {
    // A local copy lets the volatile field be read only once on the fast path.
    io.grpc.MethodDescriptor<com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentRequest, com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentResponse> getCreateAttachmentMethod;
    // Unlocked first check: once the descriptor exists, callers return it without taking the lock.
    if ((getCreateAttachmentMethod = UserNotificationsAttachmentServiceGrpc.getCreateAttachmentMethod) == null) {
      synchronized (UserNotificationsAttachmentServiceGrpc.class) {
        // Second check under the lock: a thread that waited while another built the descriptor
        // finds it here and does not build a second one.
        if ((getCreateAttachmentMethod = UserNotificationsAttachmentServiceGrpc.getCreateAttachmentMethod) == null) {
          // The descriptor is stored in the volatile field only after build() finishes, so other
          // threads see a complete object; the marshallers use each message's default instance to
          // know which type to parse bytes into.
          UserNotificationsAttachmentServiceGrpc.getCreateAttachmentMethod = getCreateAttachmentMethod =
              io.grpc.MethodDescriptor.<com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentRequest, com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "CreateAttachment"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentResponse.getDefaultInstance()))
              .setSchemaDescriptor(new UserNotificationsAttachmentServiceMethodDescriptorSupplier("CreateAttachment"))
              .build();
        }
      }
    }
    return getCreateAttachmentMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static UserNotificationsAttachmentServiceStub newStub(io.grpc.Channel channel) {
    // The factory lets AbstractStub.newStub create the stub with default CallOptions; the stub's
    // own build method is what derives copies when options change.
    io.grpc.stub.AbstractStub.StubFactory<UserNotificationsAttachmentServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<UserNotificationsAttachmentServiceStub>() {
        @java.lang.Override
        public UserNotificationsAttachmentServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new UserNotificationsAttachmentServiceStub(channel, callOptions);
        }
      };
    return UserNotificationsAttachmentServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static UserNotificationsAttachmentServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same pattern as newStub, producing a stub whose calls block the calling thread.
    io.grpc.stub.AbstractStub.StubFactory<UserNotificationsAttachmentServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<UserNotificationsAttachmentServiceBlockingStub>() {
        @java.lang.Override
        public UserNotificationsAttachmentServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new UserNotificationsAttachmentServiceBlockingStub(channel, callOptions);
        }
      };
    return UserNotificationsAttachmentServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static UserNotificationsAttachmentServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same pattern as newStub, producing a stub whose unary calls return a ListenableFuture.
    io.grpc.stub.AbstractStub.StubFactory<UserNotificationsAttachmentServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<UserNotificationsAttachmentServiceFutureStub>() {
        @java.lang.Override
        public UserNotificationsAttachmentServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new UserNotificationsAttachmentServiceFutureStub(channel, callOptions);
        }
      };
    return UserNotificationsAttachmentServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server base class: subclass it and override createAttachment; if it is not overridden, the
   * call ends with status UNIMPLEMENTED for the client.
   */
  public static abstract class UserNotificationsAttachmentServiceImplBase implements io.grpc.BindableService {

    public void createAttachment(com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentRequest request,
        io.grpc.stub.StreamObserver<com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCreateAttachmentMethod(), responseObserver);
    }

    /**
     * Final, so each server is registered one way: the cached method descriptor is paired with a
     * handler that holds this instance and METHODID_CREATE_ATTACHMENT, inside the cached
     * ServiceDescriptor.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getCreateAttachmentMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentRequest,
                com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentResponse>(
                  this, METHODID_CREATE_ATTACHMENT)))
          .build();
    }
  }

  /**
   * Async stub: calls return at once and the result is delivered to a StreamObserver; options are
   * changed by deriving new stub instances through build.
   */
  public static final class UserNotificationsAttachmentServiceStub extends io.grpc.stub.AbstractAsyncStub<UserNotificationsAttachmentServiceStub> {
    private UserNotificationsAttachmentServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected UserNotificationsAttachmentServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new UserNotificationsAttachmentServiceStub(channel, callOptions);
    }

    /**
     * Starts the call with this stub's channel and call options; the response, or the failing
     * status, arrives later through responseObserver.
     */
    public void createAttachment(com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentRequest request,
        io.grpc.stub.StreamObserver<com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCreateAttachmentMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking stub: each call holds the calling thread until the server replies.
   */
  public static final class UserNotificationsAttachmentServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<UserNotificationsAttachmentServiceBlockingStub> {
    private UserNotificationsAttachmentServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected UserNotificationsAttachmentServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new UserNotificationsAttachmentServiceBlockingStub(channel, callOptions);
    }

    public com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentResponse createAttachment(com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentRequest request) {
      // Waits for the single response and returns it; a non-OK status is thrown as a
      // StatusRuntimeException instead of being returned.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCreateAttachmentMethod(), getCallOptions(), request);
    }
  }

  /**
   * Future stub: only unary calls are offered, and each returns a Guava ListenableFuture.
   */
  public static final class UserNotificationsAttachmentServiceFutureStub extends io.grpc.stub.AbstractFutureStub<UserNotificationsAttachmentServiceFutureStub> {
    private UserNotificationsAttachmentServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected UserNotificationsAttachmentServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new UserNotificationsAttachmentServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentResponse> createAttachment(
        com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentRequest request) {
      // The future completes with the response, or fails with the call's status.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCreateAttachmentMethod(), getCallOptions()), request);
    }
  }

  /**
   * Id 0 links bindService to the case in MethodHandlers.invoke; any further method would need its
   * own distinct id and its own case.
   */
  private static final int METHODID_CREATE_ATTACHMENT = 0;

  /**
   * One handler class implements all four call shapes so it can be passed to any ServerCalls
   * adapter, though only the unary shape is handled here.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The service object that receives the dispatched calls.
     */
    private final UserNotificationsAttachmentServiceImplBase serviceImpl;
    /**
     * Chooses which service method invoke calls.
     */
    private final int methodId;

    MethodHandlers(UserNotificationsAttachmentServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts hold because bindService only pairs this id with the CreateAttachment
      // descriptor, whose marshallers produce exactly these message types.
      switch (methodId) {
        case METHODID_CREATE_ATTACHMENT:
          serviceImpl.createAttachment((com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentRequest) request,
              (io.grpc.stub.StreamObserver<com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentResponse>) responseObserver);
          break;
        default:
          // An id with no case means the ids and the bindService registrations have drifted apart.
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // No streaming method exists, so the streaming form of invoke reaches only the default and
      // throws.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Links the gRPC descriptors back to the protobuf file descriptor, so tools such as server
   * reflection can look up the schema.
   */
  private static abstract class UserNotificationsAttachmentServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    UserNotificationsAttachmentServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks the service up by its short name within the file descriptor; the name must match the
      // service's declared name in that file.
      return getFileDescriptor().findServiceByName("UserNotificationsAttachmentService");
    }
  }

  /**
   * File-level supplier, attached to the ServiceDescriptor.
   */
  private static final class UserNotificationsAttachmentServiceFileDescriptorSupplier
      extends UserNotificationsAttachmentServiceBaseDescriptorSupplier {
    UserNotificationsAttachmentServiceFileDescriptorSupplier() {}
  }

  /**
   * Method-level supplier, created per method name and attached to that MethodDescriptor.
   */
  private static final class UserNotificationsAttachmentServiceMethodDescriptorSupplier
      extends UserNotificationsAttachmentServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    UserNotificationsAttachmentServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolved by name on each call, for example "CreateAttachment" as passed in when the method
      // descriptor was built.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached ServiceDescriptor; volatile so the unlocked read in getServiceDescriptor sees a fully
   * built object.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Same double-checked lazy initialization as getCreateAttachmentMethod; it adds the cached
   * method descriptor, so the service and the stubs share one descriptor instance.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (UserNotificationsAttachmentServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new UserNotificationsAttachmentServiceFileDescriptorSupplier())
              .addMethod(getCreateAttachmentMethod())
              .build();
        }
      }
    }
    return result;
  }
}
