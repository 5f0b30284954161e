package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Makes the nodes, connections and node properties of a flow document from their JSON objects.
 * The type a document gives an object ({@code nodeType}, {@code connectionType},
 * {@code propertyType}, e.g. {@code .v1.WriteToCsv}) names its class in this package
 * ({@code com.vallalor.loom.doc.fileformat.v1.WriteToCsv}). An object of a type with no class is
 * read as the general kind: a node as an input, output or other node after its base type.
 */
public final class FileFormatTypes {

    private static final String PACKAGE = FileFormatTypes.class.getPackage().getName();

    private FileFormatTypes() {
    }

    public static Node node(ObjectNode json) {
        final Node typed = create(json.path("nodeType").asText(null), Node.class, json);
        if (typed != null) {
            return typed;
        }
        final String baseType = json.path("baseType").asText("");
        if (NodeBaseType.input.name().equalsIgnoreCase(baseType)) {
            return new InputNode<Object>(json);
        }
        if (NodeBaseType.output.name().equalsIgnoreCase(baseType)) {
            return new OutputNode(json);
        }
        return new Node(json);
    }

    @SuppressWarnings("rawtypes")
    public static DataConnection connection(ObjectNode json) {
        final DataConnection typed = create(json.path("connectionType").asText(null), DataConnection.class, json);
        return typed != null ? typed : new DataConnection<Object>(json);
    }

    public static NodeProperty property(ObjectNode json) {
        final NodeProperty typed = create(json.path("propertyType").asText(null), NodeProperty.class, json);
        return typed != null ? typed : new NodeProperty(json);
    }

    private static <T> T create(String type, Class<T> base, ObjectNode json) {
        if (type == null || !type.matches("(\\.v[0-9_]+)?\\.[A-Z][A-Za-z0-9]*")) {
            return null;
        }
        try {
            final Class<?> typeClass = Class.forName(PACKAGE + type, false, FileFormatTypes.class.getClassLoader());
            if (!base.isAssignableFrom(typeClass) || java.lang.reflect.Modifier.isAbstract(typeClass.getModifiers())) {
                return null;
            }
            final Constructor<?> constructor = typeClass.getConstructor(ObjectNode.class);
            return base.cast(constructor.newInstance(json));
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return null;
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Cannot read the " + type + " of the flow document", e);
        }
    }
}
