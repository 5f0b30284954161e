/*
 * Backs a JDK dynamic proxy for a @GrpcRemotableService interface. invoke answers Object methods
 * and default methods locally. For annotated methods it builds a request (makeRequest), sends it
 * through a blocking stub made on a channel from the shared ChannelCache (call, callOnce), and
 * turns the response into the return value (makeResult). Stub methods, converters and setters are
 * found by reflection on every call, matched by name and by whether the argument is an instance of
 * the parameter type. A call that fails with UNAVAILABLE is sent once more on a channel the cache
 * is told to create anew.
 */
package com.vallalor.grpc.clientbuilder;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.vallalor.grpc.channels.ChannelCache;
import com.vallalor.grpc.status.StatusClientFactory;

import io.grpc.Channel;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.AbstractStub;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of a {@link GrpcRemotableService} interface: each call of a
 * {@link GrpcRemotableMethod} becomes a call of the gRPC service on its blocking stub (see
 * {@link GrpcRemotableMethod} for how requests and results are made). A call that finds the service
 * unavailable is tried once more on a channel to a newly found instance. A gRPC error is thrown as
 * the {@code ClientException} that {@link StatusClientFactory} makes of it.
 */
public class ProxyClient<T> implements InvocationHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProxyClient.class);

    /** What a client is made for. */
    public static class Parameters<T> {
        private final Class<T> m_serviceInterface;

        public Parameters(Class<T> serviceInterface) {
            m_serviceInterface = Objects.requireNonNull(serviceInterface, "serviceInterface");
            // Checked up front so that createClient fails at once for a class that Proxy cannot
            // implement, or that lacks the annotation the handler reads its service name and stub
            // class from.
            if (!serviceInterface.isInterface() || serviceInterface.getAnnotation(GrpcRemotableService.class) == null) {
                throw new IllegalArgumentException(serviceInterface.getName() + " is no @GrpcRemotableService interface");
            }
        }

        public Class<T> getServiceInterface() {
            return m_serviceInterface;
        }
    }

    private final Class<T> m_serviceInterface;
    private final GrpcRemotableService m_service;
    private final ChannelCache m_channelCache;
    private final long m_timeoutSeconds;
    private final StatusClientFactory m_statusFactory;

    ProxyClient(Parameters<T> parameters, ChannelCache channelCache, long timeoutSeconds) {
        m_serviceInterface = parameters.getServiceInterface();
        m_service = m_serviceInterface.getAnnotation(GrpcRemotableService.class);
        m_channelCache = channelCache;
        m_timeoutSeconds = timeoutSeconds;
        // One status factory per client, labelled with the service name, converts every gRPC error
        // this client meets.
        m_statusFactory = new StatusClientFactory(m_service.serviceName());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // A proxy also routes equals, hashCode and toString here; they are answered by identity or
        // name and never reach the service. The default branch serves toString, giving text like
        // ISearch@search.
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return m_serviceInterface.getName() + "@" + m_service.serviceName();
            }
        }
        // A default method runs its own body on the proxy, so it can call the annotated methods of
        // the same interface.
        if (method.isDefault()) {
            return InvocationHandler.invokeDefault(proxy, method, args);
        }
        final GrpcRemotableMethod remotable = method.getAnnotation(GrpcRemotableMethod.class);
        if (remotable == null) {
            throw new UnsupportedOperationException(method + " is no @GrpcRemotableMethod");
        }
        // A proxy passes null rather than an empty array for a method without parameters.
        final Object[] arguments = args == null ? new Object[0] : args;
        final Object request = makeRequest(method, remotable, arguments);
        final Object response = call(rpcName(method, remotable), request);
        return makeResult(method, remotable, response);
    }

    private Object makeRequest(Method method, GrpcRemotableMethod remotable, Object[] args) throws Throwable {
        if (!remotable.requestConverterFunctionName().isEmpty()) {
            return invokeStatic(findStatic(remotable.requestConverterFunctionName(), args), args);
        }
        final Parameter[] annotated = method.getParameters();
        // Only the first parameter is checked to choose this path; once it is chosen, every
        // parameter must carry @GrpcRemotableParam or the call throws IllegalStateException.
        final boolean byParams = annotated.length > 0 && annotated[0].isAnnotationPresent(GrpcRemotableParam.class);
        if (remotable.requestMessageClass() != Void.class || byParams) {
            // Without requestMessageClass, the type is the parameter type of the stub method with
            // the rpc name, e.g. GetUserRequest for a stub method getUser(GetUserRequest).
            final Class<?> requestClass = remotable.requestMessageClass() != Void.class
                    ? remotable.requestMessageClass() : stubRequestClass(rpcName(method, remotable));
            // Calls the static newBuilder of the generated message class; the cast fails for a
            // class that is not a protobuf message.
            final Message.Builder builder = (Message.Builder) requestClass.getMethod("newBuilder").invoke(null);
            final Parameter[] parameters = method.getParameters();
            for (int i = 0; i < parameters.length; i++) {
                final GrpcRemotableParam param = parameters[i].getAnnotation(GrpcRemotableParam.class);
                if (param == null) {
                    throw new IllegalStateException(method + ": parameter " + i + " has no @GrpcRemotableParam");
                }
                // A null argument leaves its field at the proto default instead of reaching the
                // setter.
                if (args[i] != null) {
                    setField(builder, param.value(), args[i]);
                }
            }
            return builder.build();
        }
        // Fallback path: the single argument is sent as it is, and findStubMethod later requires
        // its type to fit a stub method parameter.
        if (args.length != 1) {
            throw new IllegalStateException(method + " must take the request message as its one argument");
        }
        return args[0];
    }

    /**
     * Only UNAVAILABLE is retried, and only once, with newChannel true so the cache replaces its
     * channel to the service. Any other status, or a second failure, becomes the exception the
     * status factory makes for this rpc name. Exceptions other than StatusRuntimeException pass
     * through unchanged.
     */
    private Object call(String requestName, Object request) throws Throwable {
        try {
            return callOnce(requestName, request, false);
        } catch (StatusRuntimeException e) {
            if (e.getStatus().getCode() != Status.Code.UNAVAILABLE) {
                throw m_statusFactory.getTableauException(e, requestName);
            }
            LOGGER.info("{} was unavailable for {}; trying a newly found instance", m_service.serviceName(), requestName);
            try {
                return callOnce(requestName, request, true);
            } catch (StatusRuntimeException retryError) {
                throw m_statusFactory.getTableauException(retryError, requestName);
            }
        }
    }

    private Object callOnce(String requestName, Object request, boolean newChannel) throws Throwable {
        final Channel channel = m_channelCache.getOrCreateChannel(m_service.serviceName(), newChannel);
        // newBlockingStub is the static factory on the generated service class; the stub is
        // rebuilt for each attempt so the retry uses the new channel.
        AbstractStub<?> stub = (AbstractStub<?>) m_service.grpcServiceClass().getMethod("newBlockingStub", Channel.class).invoke(null, channel);
        // withDeadlineAfter returns a new stub rather than changing this one, hence the
        // reassignment. The deadline counts from now, so the retry gets the full timeout again; a
        // timeout of 0 or less sets no deadline.
        if (m_timeoutSeconds > 0) {
            stub = stub.withDeadlineAfter(m_timeoutSeconds, TimeUnit.SECONDS);
        }
        final Method stubMethod = findStubMethod(stub.getClass(), requestName, request);
        try {
            return stubMethod.invoke(stub, request);
        } catch (InvocationTargetException e) {
            // Unwrapping lets the StatusRuntimeException thrown by the stub reach the catch in
            // call; left wrapped, it would get neither the retry nor the conversion.
            throw e.getCause();
        }
    }

    /** The stub method called: the annotation's request name, else the interface method's name. */
    private static String rpcName(Method method, GrpcRemotableMethod remotable) {
        return remotable.requestName().isEmpty() ? method.getName() : remotable.requestName();
    }

    /** The request message type of the named method of the service's blocking stub. */
    private Class<?> stubRequestClass(String requestName) throws NoSuchMethodException {
        // The stub class is read from newBlockingStub's return type, so no channel or stub
        // instance is needed. The first method with the rpc name and a single Message parameter
        // wins.
        final Class<?> stubClass = m_service.grpcServiceClass().getMethod("newBlockingStub", Channel.class).getReturnType();
        for (Method candidate : stubClass.getMethods()) {
            if (candidate.getName().equals(requestName) && candidate.getParameterCount() == 1
                    && Message.class.isAssignableFrom(candidate.getParameterTypes()[0])) {
                return candidate.getParameterTypes()[0];
            }
        }
        throw new IllegalStateException(stubClass.getName() + " has no method " + requestName);
    }

    private static Method findStubMethod(Class<?> stubClass, String name, Object request) {
        // Overloads are told apart by whether the request is an instance of the parameter type; a
        // null request matches none and throws.
        for (Method candidate : stubClass.getMethods()) {
            if (candidate.getName().equals(name) && candidate.getParameterCount() == 1
                    && candidate.getParameterTypes()[0].isInstance(request)) {
                return candidate;
            }
        }
        throw new IllegalStateException(stubClass.getName() + " has no method " + name + " taking "
                + (request == null ? "null" : request.getClass().getName()));
    }

    private Object makeResult(Method method, GrpcRemotableMethod remotable, Object response) throws Throwable {
        // A void method discards the response, even when a converter or responseClass is named.
        if (method.getReturnType() == void.class) {
            return null;
        }
        if (!remotable.responseConverterFunctionName().isEmpty()) {
            return invokeStatic(findStatic(remotable.responseConverterFunctionName(), new Object[] {response}), new Object[] {response});
        }
        if (remotable.responseClass() != Void.class) {
            // The first public one-argument constructor that accepts the response is used; when
            // several fit, the one that runs follows getConstructors' order.
            for (Constructor<?> constructor : remotable.responseClass().getConstructors()) {
                if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(response)) {
                    try {
                        return constructor.newInstance(response);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            }
            throw new IllegalStateException(remotable.responseClass().getName() + " cannot be made from "
                    + response.getClass().getName());
        }
        // Reached only when no converter or responseClass is named. A response that already fits
        // the return type, with primitives compared through their wrappers, is returned as it is.
        if (response != null && !wrap(method.getReturnType()).isInstance(response)) {
            // Otherwise a static "from<ResponseType>" of the interface converts the response.
            final String converter = "from" + response.getClass().getSimpleName();
            // For a GetUserResponse that does not fit the return type, the interface needs a
            // static fromGetUserResponse taking it, or findStatic throws IllegalStateException.
            return invokeStatic(findStatic(converter, new Object[] {response}), new Object[] {response});
        }
        return response;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        // Boxes a primitive by reading the default element of a one-element array: for int,
        // Array.get yields Integer 0, whose class is Integer. void never gets here, because
        // makeResult returns first for void methods.
        return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0).getClass();
    }

    private Method findStatic(String name, Object[] args) {
        // Public static methods are searched first; getMethods on the interface includes its own
        // public static methods.
        for (Method candidate : m_serviceInterface.getMethods()) {
            if (candidate.getName().equals(name) && Modifier.isStatic(candidate.getModifiers())
                    && accepts(candidate.getParameterTypes(), args)) {
                return candidate;
            }
        }
        // Then the declared methods are searched, including private static interface methods that
        // getMethods leaves out. The match is made accessible so that invoke can call it.
        for (Method candidate : m_serviceInterface.getDeclaredMethods()) {
            if (candidate.getName().equals(name) && Modifier.isStatic(candidate.getModifiers())
                    && accepts(candidate.getParameterTypes(), args)) {
                candidate.setAccessible(true);
                return candidate;
            }
        }
        throw new IllegalStateException(m_serviceInterface.getName() + " has no static " + name + " for these arguments");
    }

    private static Object invokeStatic(Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            // Unwraps so that the converter's own exception reaches the caller of the proxy
            // method.
            throw e.getCause();
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        // The number of parameters must match exactly. A null argument fits any parameter type,
        // and a primitive parameter accepts its wrapper, e.g. a Long for a long.
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /** Sets the field of the .proto name on the message builder, as its generated setter does. */
    static void setField(Message.Builder builder, String paramName, Object value) throws Throwable {
        // Parameter names are proto field names; stray blanks around them are ignored.
        final String fieldName = paramName.trim();
        // Looks the field up by its .proto name, e.g. resource_ids, not by the Java accessor name.
        final Descriptors.FieldDescriptor field = builder.getDescriptorForType().findFieldByName(fieldName);
        if (field == null) {
            throw new IllegalArgumentException(builder.getDescriptorForType().getFullName() + " has no field " + fieldName);
        }
        final String camel = camelCase(fieldName);
        // For a repeated field resource_ids the setter is addAllResourceIds, so the argument must
        // be an Iterable. A map field labels takes putAllLabels with a Map. Any other field takes
        // setResourceIds-style setters.
        final String setter = field.isMapField() ? "putAll" + camel : field.isRepeated() ? "addAll" + camel : "set" + camel;
        // Overloads, such as a message setter that also takes a builder, are told apart by the
        // value's runtime type; the first one that accepts it is invoked.
        for (Method candidate : builder.getClass().getMethods()) {
            if (candidate.getName().equals(setter) && candidate.getParameterCount() == 1
                    && box(candidate.getParameterTypes()[0]).isInstance(value)) {
                try {
                    candidate.invoke(builder, value);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        throw new IllegalArgumentException(builder.getClass().getName() + " has no " + setter + " taking "
                + value.getClass().getName());
    }

    /** The name protoc gives a field in its accessors: "resource_ids" is "ResourceIds". */
    static String camelCase(String fieldName) {
        final StringBuilder result = new StringBuilder(fieldName.length());
        // Starts true so the first letter is capitalised. An underscore is dropped and capitalises
        // what follows, and so does a digit: v1beta_id becomes V1BetaId.
        boolean upper = true;
        for (char c : fieldName.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else if (Character.isDigit(c)) {
                result.append(c);
                upper = true;
            } else {
                result.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return result.toString();
    }

    /**
     * Same mapping as wrap, done with an explicit table; void maps to Void.class, which no
     * argument can be an instance of.
     */
    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        }
        return Void.class;
    }
}
