package com.elverel.samlauthentication.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A logout response is posted in the SAMLResponse form field, not in SAMLRequest. */
class SAMLPostBindingHttpResponseBuilderTest {

    @Test
    void aSAMLResponseIsPostedInTheSAMLResponseField() {
        String html = new SAMLPostBindingHttpResponseBuilder()
            .withDestination("https://idp.example.com/slo")
            .withSAMLResponse("UmVzcG9uc2U=")
            .build();

        assertTrue(html.contains("name=\"SAMLResponse\" value=\"UmVzcG9uc2U=\""));
        assertFalse(html.contains("SAMLRequest"));
    }
}
