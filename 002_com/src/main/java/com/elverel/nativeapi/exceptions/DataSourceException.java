package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A data source failure reported by the native engine: its kind, the data source it concerns and
 * the connection attributes the engine attached.
 */
public class DataSourceException extends TableauException {
    private static final long serialVersionUID = 1L;

    private final DataSourceExceptionType m_type;
    private final String m_typeName;
    private final String m_dataSourceName;
    private final Map<String, String> m_attributes;
    private final List<String> m_messages = new ArrayList<>();

    public DataSourceException(String message, DataSourceExceptionType type) {
        this(message, null, type, null, null, null);
    }

    /**
     * @param typeName the engine's name of the failure kind; the type's own name when null
     * @param attributes connection attributes; copied
     */
    public DataSourceException(String message, IErrorInfo errorInfo, DataSourceExceptionType type, String typeName,
                               String dataSourceName, Map<String, String> attributes) {
        super(message, errorInfo);
        m_type = (type == null) ? DataSourceExceptionType.UnknownErrorType : type;
        m_typeName = (typeName == null) ? m_type.name() : typeName;
        m_dataSourceName = dataSourceName;
        m_attributes = (attributes == null) ? new LinkedHashMap<>() : new LinkedHashMap<>(attributes);
        if (message != null) {
            m_messages.add(message);
        }
    }

    /**
     * Adds a further message of the engine's error chain.
     */
    public void addMessage(String message) {
        m_messages.add(message);
    }

    /**
     * The engine's messages for this failure, outermost first.
     */
    @Override
    public List<String> getMessagesVector() {
        return Collections.unmodifiableList(m_messages);
    }

    /**
     * The messages of the engine's chain in one line, outermost first.
     */
    public String getConcatenatedMessages() {
        return String.join("; ", m_messages);
    }

    public DataSourceExceptionType getType() {
        return m_type;
    }

    public DataSourceExceptionType getDataSourceExceptionType() {
        return m_type;
    }

    public String getTypeName() {
        return m_typeName;
    }

    public String getDataSourceName() {
        return m_dataSourceName;
    }

    /**
     * The name the data source is shown under; the engine reports it as the data source's name.
     */
    public String getDataSourceCaption() {
        return m_dataSourceName;
    }

    /**
     * The named attribute, "" when the engine attached none of that name.
     */
    public String getAttribute(String key) {
        String value = m_attributes.get(key);
        return (value == null) ? "" : value;
    }

    public Set<String> getAttributeKeys() {
        return Collections.unmodifiableSet(m_attributes.keySet());
    }
}
