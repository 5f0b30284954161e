/*
 * String constants for the kinds of content that can be shared, with a fixed set used to validate
 * incoming type names.
 */
package com.elverel.domain.content.sharing;

import com.google.common.collect.ImmutableSet;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.Set;

public class ShareContentType {
    public static final String VIEW = "view";
    public static final String CUSTOMIZEDVIEW = "customizedview";
    public static final String WORKBOOK = "workbook";
    public static final String PROJECT = "project";
    public static final String DATASOURCE = "datasource";
    public static final String FLOW = "flow";
    public static final String METRIC = "metric";
    public static final String VIRTUALCONNECTION = "virtualconnection";
    public static final String COLLECTION = "collection";

    private static final Set<String> KNOWN_SHARE_CONTENT_TYPES = ImmutableSet.of(
            VIEW, CUSTOMIZEDVIEW, WORKBOOK, PROJECT, DATASOURCE, FLOW, METRIC, VIRTUALCONNECTION, COLLECTION
    );

    public static void validate(String shareContentType) {
        // The name is lowercased before lookup, so "Workbook" passes while "workbooks" throws
        // InvalidParameterException. A null argument throws NullPointerException from toLowerCase.
        if (!KNOWN_SHARE_CONTENT_TYPES.contains(shareContentType.toLowerCase())) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Unknown ShareContentType value: " + shareContentType);
        }
    }

    /**
     * Returns the Guava immutable set itself, so any attempt to add or remove types throws
     * UnsupportedOperationException.
     */
    public static Set<String> getKnownShareContentTypes() {
        return KNOWN_SHARE_CONTENT_TYPES;
    }
}
