package com.elverel.domain.content.sos;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Names of the SOS types that hold workbook and data source files (as written to the versions'
 * sos_type), apart from the "revision" store they are moved to.
 */
public final class ContentTypes {

    public static final Set<String> WORKBOOK_TYPES = ImmutableSet.of("workbook", "workbook_reduced");

    public static final Set<String> DATASOURCE_TYPES = ImmutableSet.of("datasource", "datasource_reduced", "separated_datasource");

    private ContentTypes() {
    }
}
