package com.elverel.api.rest.vizexport.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.api.rest.vizexport.util.ExportTypeExtensionsHelper.RestApiExportType;

import org.junit.jupiter.api.Test;

/**
 * An export type's wrapped media type is the content type its export is sent with.
 */
class ExportTypeExtensionsHelperTest {

    @Test
    void eachExportTypeWrapsTheMediaTypeOfItsContentType() {
        // DATA is CSV, IMAGE a PNG
        for (RestApiExportType type : RestApiExportType.values()) {
            assertEquals(ExportTypeExtensionsHelper.getContentType(type),
                ExportTypeExtensionsHelper.getWrappedMediaType(type).getStringValue(), type.name());
        }
    }
}
