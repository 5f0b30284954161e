package com.vallalor.loom.doc.fileformat.parameters;

import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text of a flow document that may use parameters: each {@code ${id}} in it stands for the
 * current value of the parameter of that id. The text as written is its native parameter.
 */
public final class StringParameter {

    private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)}");

    private final String m_nativeParameter;

    public StringParameter(String nativeParameter) {
        m_nativeParameter = nativeParameter;
    }

    /** The text as written, with its parameter references. */
    public String getNativeParameter() {
        return m_nativeParameter;
    }

    /** Whether the text uses a parameter. */
    public boolean hasParameters() {
        return m_nativeParameter != null && REFERENCE.matcher(m_nativeParameter).find();
    }

    /**
     * The text with each parameter reference replaced by the parameter's current value (empty if
     * it has none). A reference to a parameter the scope does not define makes the document
     * invalid.
     */
    public String getValue(ParameterScope scope) throws InvalidMaestroDocumentException {
        if (m_nativeParameter == null) {
            return null;
        }
        final Matcher matcher = REFERENCE.matcher(m_nativeParameter);
        final StringBuilder value = new StringBuilder();
        while (matcher.find()) {
            final String id = matcher.group(1);
            final ParameterDefinition definition = scope == null ? null : scope.getParameters().get(id);
            if (definition == null) {
                throw new InvalidMaestroDocumentException(
                        new ServerStatusInfo(new TableauErrorCode(1113567911), TableauErrorSource.Content,
                                TableauStatusCode.INVALID_ARGUMENT),
                        "InvalidMaestroDocumentExceptionMsg", "Unknown parameter " + id + " in " + m_nativeParameter);
            }
            final String current = definition.getCurrentValue();
            matcher.appendReplacement(value, Matcher.quoteReplacement(current == null ? "" : current));
        }
        matcher.appendTail(value);
        return value.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StringParameter
                && Objects.equals(m_nativeParameter, ((StringParameter) other).m_nativeParameter);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_nativeParameter);
    }

    @Override
    public String toString() {
        return m_nativeParameter;
    }
}
