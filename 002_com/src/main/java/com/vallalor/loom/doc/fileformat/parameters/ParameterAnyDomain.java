/*
 * Accepts every value, whatever its type or text, and is written to JSON with the type any.
 */
package com.vallalor.loom.doc.fileformat.parameters;

/**
 * Any value of the parameter's type.
 */
public class ParameterAnyDomain extends ParameterDomain {

    @Override
    public boolean contains(String type, String value) {
        return true;
    }

    @Override
    protected String getTypeName() {
        return "any";
    }
}
