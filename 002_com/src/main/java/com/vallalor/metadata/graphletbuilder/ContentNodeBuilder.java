package com.vallalor.metadata.graphletbuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds one node of a graphlet (the piece of the content graph that the data catalog gets for one
 * item): its id, its content type and its properties by name.
 *
 * @param <T> the builder itself, for chaining
 */
public abstract class ContentNodeBuilder<T extends ContentNodeBuilder<T>> {

    private final String m_nodeId;
    private final String m_type;
    private final Map<String, Object> m_properties = new LinkedHashMap<>();

    protected ContentNodeBuilder(String nodeId, String type) {
        m_nodeId = nodeId;
        m_type = type;
    }

    public String getNodeId() {
        return m_nodeId;
    }

    public String getType() {
        return m_type;
    }

    /** The properties set so far, in the order they were first set. */
    public Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(m_properties);
    }

    @SuppressWarnings("unchecked")
    protected T set(String name, Object value) {
        m_properties.put(name, value);
        return (T) this;
    }
}
