package com.elverel.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Links into the web client: parameters added to a link keep its encoded path as it is.
 */
class UrlHelperTest {

    @Test
    void aParameterAddedToAViewLinkKeepsItsEncodedSheetName() {
        assertEquals("/#/site/sales/views/Superstore/Sheet%201?showComments=t", UrlHelper.addQueryParamsToBaseUrl(
            UrlHelper.getViewUrl("", "sales", "Sheet 1", "Superstore"), Map.of("showComments", "t")));
    }
}
