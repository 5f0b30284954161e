package com.vallalor.loom.doc.fileformat.parameters;

/**
 * One of two values: {@code true} or {@code false}.
 */
public class ParameterBinaryDomain extends ParameterDomain {

    @Override
    public boolean contains(String type, String value) {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    @Override
    protected String getTypeName() {
        return "binary";
    }
}
