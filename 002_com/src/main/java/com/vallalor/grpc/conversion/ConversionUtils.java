/*
 * Maps Java objects to protobuf messages and back by reflection. Each annotated Java field is
 * matched by name to a field of the message descriptor. Values are converted by field kind (map,
 * repeated or singular), and nested messages and enums are handled by recursion into the public
 * conversion methods. Lookups from message to Java depend on a class map that is built lazily,
 * once, from a class path scan under com and shared by all threads. Enum pairs are found by a
 * package naming convention and cached, misses included. Reflection failures surface as
 * IllegalStateException, and unmatched names when building a message surface as
 * IllegalArgumentException.
 */
package com.vallalor.grpc.conversion;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.ProtocolMessageEnum;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * Converts between Java objects and protobuf messages:
 * <ul>
 * <li>an object of a {@link ProtoBufClass} class and its message, field by {@link ProtoBufField}
 * field (collections, maps, enums and nested objects converted likewise);</li>
 * <li>a Java enum {@code p.E} and the protobuf enum {@code p.protobuf.EOuterClass.E}, by the names
 * of their constants (or the same name in another case, as the protobuf enums name them in upper case).</li>
 * </ul>
 * Which class a message converts to is found once, on first use, among the {@link ProtoBufClass}
 * classes of the class path under {@code com}.
 */
public final class ConversionUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConversionUtils.class);
    /**
     * Root package for the scan. A ProtoBufClass class outside it is never found, so its messages
     * come back unconverted from convertProtoBufToJava.
     */
    private static final String SCANNED_PACKAGE = "com";

    /**
     * Maps each message class to its Java class and is built by scan on first use. It is volatile
     * so the double-checked read in javaClassByMessageClass sees a fully built map. It stays null
     * until a scan returns, so a scan that throws is tried again on the next call.
     */
    private static volatile Map<Class<?>, Class<?>> s_javaClassByMessageClass;
    /**
     * Maps an enum class to its counterpart in either direction. Void.class marks a class looked
     * up with no counterpart, because ConcurrentHashMap cannot hold null values; this way misses
     * are cached too.
     */
    private static final Map<Class<?>, Class<?>> s_enumCounterparts = new ConcurrentHashMap<>();

    private ConversionUtils() {
    }

    /** Whether {@link #convertProtoBufToJava(Object)} converts the value to a Java object of its own. */
    public static boolean isConvertibleToJava(Object value) {
        if (value instanceof Message) {
            // Keyed by the exact runtime class, so only messages whose own class is named in a
            // ProtoBufClass annotation count.
            return javaClassByMessageClass().containsKey(value.getClass());
        }
        if (value instanceof ProtocolMessageEnum && value instanceof Enum) {
            return enumCounterpart(value.getClass(), false) != null;
        }
        // Still builds the class map, so the one-time scan happens on the first call whatever the
        // value is.
        javaClassByMessageClass();
        return false;
    }

    /** The Java object of the protobuf message or enum; other values as they are. */
    public static Object convertProtoBufToJava(Object value) {
        if (value instanceof Message) {
            final Class<?> javaClass = javaClassByMessageClass().get(value.getClass());
            // A message with no registered Java class is returned unchanged rather than failing.
            return javaClass == null ? value : toJavaObject((Message) value, javaClass);
        }
        if (value instanceof ProtocolMessageEnum && value instanceof Enum) {
            final Class<?> javaEnum = enumCounterpart(value.getClass(), false);
            // The constant is picked by name: an exact match first, then one ignoring case. For
            // example, protobuf RED gives Java Red when there is no Java RED.
            return javaEnum == null ? value : enumConstant(javaEnum, ((Enum<?>) value).name());
        }
        return value;
    }

    /** The protobuf message or enum of the Java object; other values as they are. */
    public static Object convertJavaToProtoBuf(Object value) {
        // Null and values already in protobuf form pass through, which lets toProtoValue hand
        // nested messages here without checking them first.
        if (value == null || value instanceof Message || value instanceof ProtocolMessageEnum) {
            return value;
        }
        if (value instanceof Enum) {
            final Class<?> protoEnum = enumCounterpart(((Enum<?>) value).getDeclaringClass(), true);
            if (protoEnum == null) {
                // Unlike convertProtoBufToJava, which returns an unmatched enum as it is, this
                // direction rejects a Java enum that has no counterpart.
                throw new IllegalArgumentException("No protobuf enum for " + value.getClass().getName());
            }
            return enumConstant(protoEnum, ((Enum<?>) value).name());
        }
        final ProtoBufClass protoBufClass = value.getClass().getAnnotation(ProtoBufClass.class);
        if (protoBufClass == null) {
            // Objects of unannotated classes, such as strings and numbers, are returned as they
            // are.
            return value;
        }
        return toMessage(value, protoBufClass.value());
    }

    private static Message toMessage(Object value, Class<? extends Message> messageClass) {
        try {
            // The builder comes from the generated static newBuilder, because the Message
            // interface offers no such factory on the class. A missing method surfaces as
            // IllegalStateException below.
            final Message.Builder builder = (Message.Builder) messageClass.getMethod("newBuilder").invoke(null);
            final Descriptors.Descriptor descriptor = builder.getDescriptorForType();
            // Fields of superclasses are included. Each must name a field of the message,
            // otherwise the whole conversion fails.
            for (Field field : protoBufFields(value.getClass())) {
                final String name = field.getAnnotation(ProtoBufField.class).value();
                final Descriptors.FieldDescriptor fd = descriptor.findFieldByName(name);
                if (fd == null) {
                    throw new IllegalArgumentException(descriptor.getFullName() + " has no field " + name);
                }
                final Object fieldValue = field.get(value);
                // A null Java field leaves the message field unset, so it reads back as the
                // protobuf default.
                if (fieldValue == null) {
                    continue;
                }
                // A map field is a repeated field of entry messages with fields named key and
                // value, so each Java entry becomes one entry message added to the repeated field.
                if (fd.isMapField()) {
                    final Descriptors.Descriptor entryType = fd.getMessageType();
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) fieldValue).entrySet()) {
                        // Entries with a null key or a null value are dropped without notice.
                        if (entry.getKey() == null || entry.getValue() == null) {
                            continue;
                        }
                        final Message.Builder entryBuilder = builder.newBuilderForField(fd);
                        final Descriptors.FieldDescriptor keyFd = entryType.findFieldByName("key");
                        final Descriptors.FieldDescriptor valueFd = entryType.findFieldByName("value");
                        entryBuilder.setField(keyFd, toProtoValue(keyFd, entry.getKey()));
                        entryBuilder.setField(valueFd, toProtoValue(valueFd, entry.getValue()));
                        builder.addRepeatedField(fd, entryBuilder.build());
                    }
                } else if (fd.isRepeated()) {
                    // Any Iterable is accepted, such as a List or a Set. Null elements are
                    // skipped.
                    for (Object element : (Iterable<?>) fieldValue) {
                        if (element != null) {
                            builder.addRepeatedField(fd, toProtoValue(fd, element));
                        }
                    }
                } else {
                    builder.setField(fd, toProtoValue(fd, fieldValue));
                }
            }
            return builder.build();
        } catch (ReflectiveOperationException e) {
            // Reflective failures, such as a missing newBuilder, are wrapped here. An
            // IllegalArgumentException from a name mismatch passes through unwrapped.
            throw new IllegalStateException("Cannot convert " + value.getClass().getName() + " to " + messageClass.getName(), e);
        }
    }

    /**
     * Brings one Java value into the form setField expects for the field's Java type, recursing
     * for nested messages.
     */
    private static Object toProtoValue(Descriptors.FieldDescriptor fd, Object value) {
        switch (fd.getJavaType()) {
            case ENUM:
                // A protobuf enum value already fits. A Java enum is mapped by constant name,
                // exact first and then ignoring case, so Java Red fills protobuf RED.
                if (value instanceof ProtocolMessageEnum) {
                    return ((ProtocolMessageEnum) value).getValueDescriptor();
                }
                final Descriptors.EnumValueDescriptor enumValue = enumValueByName(fd.getEnumType(), ((Enum<?>) value).name());
                if (enumValue == null) {
                    throw new IllegalArgumentException(fd.getEnumType().getFullName() + " has no value " + value);
                }
                return enumValue;
            case MESSAGE:
                // Nested objects go through the public converter, so they must carry ProtoBufClass
                // or already be messages.
                return convertJavaToProtoBuf(value);
            case INT:
                // Numbers are narrowed or widened by the Number methods. An Integer fills a long
                // field, and a Long of 5000000000 put into an int field becomes 705032704.
                return ((Number) value).intValue();
            case LONG:
                return ((Number) value).longValue();
            case FLOAT:
                return ((Number) value).floatValue();
            case DOUBLE:
                return ((Number) value).doubleValue();
            case STRING:
                // Any object is accepted for a string field, through its toString.
                return value.toString();
            case BYTE_STRING:
                // A byte array is copied into a ByteString, and a ByteString passes through.
                return value instanceof byte[] ? ByteString.copyFrom((byte[]) value) : value;
            default:
                // Booleans and any other values reach setField as they are.
                return value;
        }
    }

    /**
     * Fills a new instance, made with the no-argument constructor even when it is private, from
     * the message. It reverses toMessage but is lenient: Java fields that name no message field
     * are skipped.
     */
    private static Object toJavaObject(Message message, Class<?> javaClass) {
        try {
            final Constructor<?> constructor = javaClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            final Object result = constructor.newInstance();
            final Descriptors.Descriptor descriptor = message.getDescriptorForType();
            for (Field field : protoBufFields(javaClass)) {
                final Descriptors.FieldDescriptor fd = descriptor.findFieldByName(field.getAnnotation(ProtoBufField.class).value());
                if (fd == null) {
                    continue;
                }
                if (fd.isMapField()) {
                    final Map<Object, Object> map = new HashMap<>();
                    final Type valueType = typeArgument(field.getGenericType(), 1);
                    // Entry keys are stored as protobuf gives them. Only the values are converted,
                    // toward the raw class of the map field's second type argument.
                    for (Object entry : (List<?>) message.getField(fd)) {
                        final Message entryMessage = (Message) entry;
                        final Descriptors.Descriptor entryType = entryMessage.getDescriptorForType();
                        map.put(entryMessage.getField(entryType.findFieldByName("key")),
                                toJavaValue(entryMessage.getField(entryType.findFieldByName("value")), rawClass(valueType)));
                    }
                    field.set(result, map);
                } else if (fd.isRepeated()) {
                    final Class<?> elementClass = rawClass(typeArgument(field.getGenericType(), 0));
                    // Set-typed fields get a HashSet and every other repeated field an ArrayList.
                    // The element class comes from the first type argument, so List<Color> turns
                    // enum values into Color constants.
                    final Collection<Object> collection = Set.class.isAssignableFrom(field.getType()) ? new HashSet<>() : new ArrayList<>();
                    for (Object element : (List<?>) message.getField(fd)) {
                        collection.add(toJavaValue(element, elementClass));
                    }
                    field.set(result, collection);
                } else if (fd.getJavaType() != Descriptors.FieldDescriptor.JavaType.MESSAGE || message.hasField(fd)) {
                    field.set(result, toJavaValue(message.getField(fd), field.getType()));
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot convert " + message.getClass().getName() + " to " + javaClass.getName(), e);
        }
    }

    /**
     * Turns one value read from a message into the target Java type. An enum value becomes the
     * target enum's constant, or the value's name as a string when the target is not an enum, such
     * as a raw List element or a String field.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toJavaValue(Object protoValue, Class<?> targetType) {
        if (protoValue instanceof Descriptors.EnumValueDescriptor) {
            final String name = ((Descriptors.EnumValueDescriptor) protoValue).getName();
            return targetType != null && targetType.isEnum() ? enumConstant(targetType, name) : name;
        }
        if (protoValue instanceof Message) {
            // A message is kept as it is when the Java field is typed as that message class.
            // Otherwise it is converted if a Java class is registered for it.
            return targetType != null && targetType.isInstance(protoValue) ? protoValue : convertProtoBufToJava(protoValue);
        }
        // A ByteString is unwrapped only for byte[] targets, so a field typed as ByteString keeps
        // it.
        if (protoValue instanceof ByteString && targetType == byte[].class) {
            return ((ByteString) protoValue).toByteArray();
        }
        return protoValue;
    }

    /**
     * Uses the same exact-then-ignoring-case matching as enumConstant, but on descriptors. It
     * returns null when nothing matches.
     */
    private static Descriptors.EnumValueDescriptor enumValueByName(Descriptors.EnumDescriptor enumType, String name) {
        final Descriptors.EnumValueDescriptor exact = enumType.findValueByName(name);
        if (exact != null) {
            return exact;
        }
        for (Descriptors.EnumValueDescriptor candidate : enumType.getValues()) {
            if (candidate.getName().equalsIgnoreCase(name)) {
                return candidate;
            }
        }
        return null;
    }

    private static Type typeArgument(Type type, int index) {
        // A raw or non-generic type yields Object.class. Enum values then become name strings, and
        // messages are converted only through their registered class.
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : Object.class;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        // Wildcards and type variables, such as List<? extends Foo>, also give Object.class.
        return Object.class;
    }

    private static List<Field> protoBufFields(Class<?> type) {
        final List<Field> fields = new ArrayList<>();
        // Walks from the class up towards Object, so subclass fields come first and annotated
        // inherited fields are converted too.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields are excluded even when annotated.
                if (field.isAnnotationPresent(ProtoBufField.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumConstant(Class<?> enumClass, String name) {
        for (Object constant : enumClass.getEnumConstants()) {
            if (((Enum<?>) constant).name().equals(name)) {
                return constant;
            }
        }
        for (Object constant : enumClass.getEnumConstants()) {
            if (((Enum<?>) constant).name().equalsIgnoreCase(name)) {
                return constant;
            }
        }
        // Reached only when no constant matches at all, so Enum.valueOf throws
        // IllegalArgumentException naming the class and the missing name.
        return Enum.valueOf((Class) enumClass, name);
    }

    /**
     * The protobuf enum of a Java enum ({@code toProto}), or the Java enum of a protobuf enum;
     * null if there is none.
     */
    private static Class<?> enumCounterpart(Class<?> enumClass, boolean toProto) {
        // Both hits and cached misses return here without loading any class.
        final Class<?> known = s_enumCounterparts.get(enumClass);
        if (known != null) {
            return known == Void.class ? null : known;
        }
        final String name = enumClass.getSimpleName();
        final String counterpart;
        if (toProto) {
            // For example, the Java enum com.x.Color maps to com.x.protobuf.ColorOuterClass$Color.
            counterpart = enumClass.getPackage().getName() + ".protobuf." + name + "OuterClass$" + name;
        } else {
            // This is the reverse mapping. A protobuf enum nested in a class of package
            // com.x.protobuf maps to com.x.Color. A top-level enum, or one outside a package
            // ending in .protobuf, has no counterpart.
            final String outerPackage = enumClass.getEnclosingClass() == null ? "" : enumClass.getEnclosingClass().getPackage().getName();
            counterpart = outerPackage.endsWith(".protobuf")
                    ? outerPackage.substring(0, outerPackage.length() - ".protobuf".length()) + "." + name : null;
        }
        Class<?> found = null;
        if (counterpart != null) {
            try {
                // Loads and initializes the class with the enum's own class loader. A class of
                // that name that is not an enum counts as none.
                found = Class.forName(counterpart, true, enumClass.getClassLoader());
                if (!found.isEnum()) {
                    found = null;
                }
            } catch (ClassNotFoundException e) {
                found = null;
            }
        }
        s_enumCounterparts.put(enumClass, found == null ? Void.class : found);
        return found;
    }

    private static Map<Class<?>, Class<?>> javaClassByMessageClass() {
        Map<Class<?>, Class<?>> map = s_javaClassByMessageClass;
        if (map == null) {
            // Double-checked locking: only the first caller runs the scan, and later callers read
            // the volatile field without locking.
            synchronized (ConversionUtils.class) {
                map = s_javaClassByMessageClass;
                if (map == null) {
                    map = scan();
                    s_javaClassByMessageClass = map;
                }
            }
        }
        return map;
    }

    private static Map<Class<?>, Class<?>> scan() {
        final ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(ProtoBufClass.class));
        final Map<Class<?>, Class<?>> map = new HashMap<>();
        // Takes each class annotated ProtoBufClass under com, loaded without initializing it. If
        // two classes name the same message, the one put later replaces the earlier one.
        for (BeanDefinition candidate : scanner.findCandidateComponents(SCANNED_PACKAGE)) {
            try {
                final Class<?> javaClass = Class.forName(candidate.getBeanClassName(), false, ConversionUtils.class.getClassLoader());
                map.put(javaClass.getAnnotation(ProtoBufClass.class).value(), javaClass);
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.warn("Cannot load {} for protobuf conversion", candidate.getBeanClassName(), e);
            }
        }
        LOGGER.info("Found {} classes convertible to protobuf messages", map.size());
        return map;
    }
}
