package com.vallalor.loom.doc.fileformat.parameters;

import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.exceptions.UnknownParameterException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a flow document, by id, with their current values. {@link #EMPTY} has none
 * and cannot be changed.
 */
public class ParameterScope {

    public static final ParameterScope EMPTY = new ParameterScope(Collections.emptyMap(), false);

    private final Map<String, ParameterDefinition> m_parameters;
    private final boolean m_modifiable;

    public ParameterScope() {
        this(new LinkedHashMap<>(), true);
    }

    public ParameterScope(Map<String, ParameterDefinition> parameters) {
        this(new LinkedHashMap<>(parameters), true);
    }

    private ParameterScope(Map<String, ParameterDefinition> parameters, boolean modifiable) {
        m_parameters = parameters;
        m_modifiable = modifiable;
    }

    /** The parameters by id; changes to the map change the scope (unless it is {@link #EMPTY}). */
    public Map<String, ParameterDefinition> getParameters() {
        return m_modifiable ? m_parameters : Collections.unmodifiableMap(m_parameters);
    }

    /**
     * Checks that the parameter's current value is one of its type and in its domain, and that a
     * parameter a flow run needs has a value.
     */
    public void validateParameterDefinition(ParameterDefinition definition) throws InvalidMaestroDocumentException {
        final String value = definition.getCurrentValue();
        if (value == null || value.isEmpty()) {
            if (definition.isRequiredForFlowRun() && !"string".equals(definition.getType())) {
                throw invalid(definition, "has no value");
            }
            return;
        }
        if (!ParameterValues.isValid(definition.getType(), value)) {
            throw invalid(definition, "has a value that is not of type " + definition.getType());
        }
        if (!definition.getDomain().contains(definition.getType(), value)) {
            throw invalid(definition, "has a value outside its domain");
        }
    }

    /**
     * Sets the current values of the parameters of the given ids, each checked as
     * {@link #validateParameterDefinition(ParameterDefinition)} does. Nothing is changed if one
     * fails.
     */
    public void setCurrentValues(Map<String, String> values)
            throws InvalidMaestroDocumentException, UnknownParameterException {
        if (values == null || values.isEmpty()) {
            return;
        }
        final Map<String, ParameterDefinition> updated = new LinkedHashMap<>();
        for (Map.Entry<String, String> value : values.entrySet()) {
            final ParameterDefinition definition = m_parameters.get(value.getKey());
            if (definition == null) {
                throw new UnknownParameterException(value.getKey());
            }
            final ParameterDefinition withValue = definition.withCurrentValue(value.getValue());
            validateParameterDefinition(withValue);
            updated.put(value.getKey(), withValue);
        }
        if (!m_modifiable) {
            throw new UnsupportedOperationException("The empty parameter scope cannot be changed");
        }
        m_parameters.putAll(updated);
    }

    private static InvalidMaestroDocumentException invalid(ParameterDefinition definition, String problem) {
        return new InvalidMaestroDocumentException(
                new ServerStatusInfo(new TableauErrorCode(1113567912), TableauErrorSource.Content,
                        TableauStatusCode.INVALID_ARGUMENT),
                "InvalidMaestroDocumentExceptionMsg", "Parameter " + definition.getName() + " " + problem);
    }
}
