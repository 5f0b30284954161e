package com.vallalor.loom.doc.fileformat.v2020_2_1;

/**
 * How an output is written: made anew, added to, or emptied and written.
 */
public enum OutputOperationType {
    unknown,
    outputOperationTypeCreate,
    outputOperationTypeAppend,
    outputOperationTypeTruncate;

    static OutputOperationType of(String name) {
        if (name == null) {
            return unknown;
        }
        for (OutputOperationType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return unknown;
    }
}
