/*
 * Converts a service extractable resource type into its protobuf counterpart; only
 * PUBLISHED_CONNECTION has a match, and every other type becomes the protobuf UNRECOGNIZED value.
 */
package com.elverel.domain.extractdata.model;

import com.vallalor.extract.extractservice.v2.ExtractServiceProtobuf;

import java.util.Objects;

/**
 * Class to translate between protobuf extractable item types and service types.
 */
public class ExtractableResourceTypeTranslator {

    public static ExtractServiceProtobuf.ExtractableResourceType translateToProtobufResourceType(
            final ExtractableResourceType serviceExtractType) {

        // A null type fails here with a NullPointerException carrying this message instead of
        // mapping to UNRECOGNIZED.
        Objects.requireNonNull(serviceExtractType, "Extractable resource type is mandatory");

        if(ExtractableResourceType.PUBLISHED_CONNECTION == serviceExtractType) {
            return ExtractServiceProtobuf.ExtractableResourceType.PUBLISHED_CONNECTION;
        }

        return ExtractServiceProtobuf.ExtractableResourceType.UNRECOGNIZED;
    }
}
