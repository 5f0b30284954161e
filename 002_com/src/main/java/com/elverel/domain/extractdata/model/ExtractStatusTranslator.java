/*
 * Converts a protobuf extract command state into the service's ExtractStatus by matching constant
 * names, and falls back to UNRECOGNIZED when no service constant has the same name.
 */
package com.elverel.domain.extractdata.model;

import com.google.protobuf.Descriptors;
import com.vallalor.extract.extractservice.v2.ExtractServiceProtobuf;

/**
 * Class to translate between protobuf status and the service status expectations.
 */
public class ExtractStatusTranslator {

    public static ExtractStatus translateToExtractStatus(ExtractServiceProtobuf.ExtractCommandState statusProtobuf) {
        // This check comes first because protobuf enums give no value descriptor for UNRECOGNIZED.
        if (statusProtobuf == ExtractServiceProtobuf.ExtractCommandState.UNRECOGNIZED) {
            return ExtractStatus.UNRECOGNIZED;
        }
        Descriptors.EnumValueDescriptor enumValue = statusProtobuf.getValueDescriptor();
        String statusName = enumValue.getName();

        try {
            // valueOf needs an exact, case-sensitive name match; any mismatch throws, and control
            // drops to the fallback below.
            return ExtractStatus.valueOf(statusName);
        } catch (IllegalArgumentException ignored) {}

        return ExtractStatus.UNRECOGNIZED;
    }
}
