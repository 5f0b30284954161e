package com.vallalor.loom.doc.exceptions;

/**
 * A value was given for a parameter that the flow document does not define.
 */
public class UnknownParameterException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String m_parameterId;

    public UnknownParameterException(String parameterId) {
        super("The flow document has no parameter " + parameterId);
        m_parameterId = parameterId;
    }

    public String getParameterId() {
        return m_parameterId;
    }
}
