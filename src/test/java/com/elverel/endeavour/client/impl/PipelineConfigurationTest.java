package com.elverel.endeavour.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.endeavour.client.utils.EndeavourUtils;
import com.elverel.io.opentelemetry.common.AttributeValue;

import org.junit.jupiter.api.Test;

/**
 * What the scrubbing methods a server configuration names leave of an event attribute.
 */
class PipelineConfigurationTest {

    @Test
    void aMaskedAttributeIsSentAsItsHash() {
        AttributeValue masked = PipelineConfiguration.ScrubbingMethod.Mask.apply(AttributeValue.stringAttributeValue("jsmith"));

        assertEquals(EndeavourUtils.anonymizeString("jsmith"), masked.getStringValue());
    }
}
