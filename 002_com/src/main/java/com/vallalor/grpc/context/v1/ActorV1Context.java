package com.vallalor.grpc.context.v1;

import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.microservices.context.v1.IActor;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.ForwardingClientCall;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.Status;

/**
 * The actor of the current gRPC context. A client call made in a context that has an actor sends
 * it in a binary header ({@link #clientInterceptor()}); the server puts the actor of that header in
 * the context of the call ({@link #serverInterceptor()}), where {@link #get()} finds it.
 */
public final class ActorV1Context {

    public static final Context.Key<ProtobufActor> ACTOR_KEY = Context.key("actor-v1");

    /** Binary metadata keys must end in "-bin". */
    public static final Metadata.Key<byte[]> ACTOR_HEADER =
        Metadata.Key.of("actor-v1-bin", Metadata.BINARY_BYTE_MARSHALLER);

    private ActorV1Context() {
    }

    /** A context, derived from the current one, whose actor is the given one. */
    public static Context with(IActor actor) {
        return Context.current().withValue(ACTOR_KEY, ProtobufActor.from(actor));
    }

    /** The actor of the current context, or null. */
    public static ProtobufActor get() {
        return ACTOR_KEY.get();
    }

    /**
     * The actor on whose behalf the given request is being served: the actor of the current
     * context, which came with the call. Null when the call brought none.
     */
    public static ProtobufActor get(Object request) {
        return get();
    }

    public static ClientInterceptor clientInterceptor() {
        return new ClientInterceptor() {
            @Override
            public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method,
                                                                       CallOptions callOptions, Channel next) {
                return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(
                    next.newCall(method, callOptions)) {
                    @Override
                    public void start(Listener<RespT> responseListener, Metadata headers) {
                        ProtobufActor actor = get();
                        if (actor != null) {
                            headers.put(ACTOR_HEADER, actor.toProto().toByteArray());
                        }
                        super.start(responseListener, headers);
                    }
                };
            }
        };
    }

    public static ServerInterceptor serverInterceptor() {
        return new ServerInterceptor() {
            @Override
            public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call, Metadata headers,
                                                                         ServerCallHandler<ReqT, RespT> next) {
                byte[] serialized = headers.get(ACTOR_HEADER);
                if (serialized == null) {
                    return next.startCall(call, headers);
                }
                try {
                    Context context = Context.current().withValue(ACTOR_KEY, ProtobufActor.parseFrom(serialized));
                    return Contexts.interceptCall(context, call, headers, next);
                } catch (InvalidProtocolBufferException e) {
                    call.close(Status.INVALID_ARGUMENT.withDescription("Malformed actor header").withCause(e),
                               new Metadata());
                    return new ServerCall.Listener<ReqT>() { };
                }
            }
        };
    }
}
