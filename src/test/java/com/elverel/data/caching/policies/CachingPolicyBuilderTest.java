package com.elverel.data.caching.policies;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CachingPolicyBuilderTest {

    /** Stored JSON of a known version but without a policy type parses to no policy. */
    @Test
    void jsonWithoutAPolicyTypeGivesNoPolicy() {
        assertNull(CachingPolicyBuilder.instance().withJson("{\"version\":\"V_1_0\"}").build());
    }
}
